package com.lanbetec.util;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the fullscreen list. Two Apps are equal when they have the same package.
 */
public class App {
	public String name;
	public Drawable icon;
	public String pack;
	public boolean selected = false;
	
	@Override
	public boolean equals(Object o) {
		return o instanceof App && pack != null && pack.equals(((App) o).pack);
	}
	
	@Override
	public int hashCode() {
		return pack == null ? 0 : pack.hashCode();
	}
}
