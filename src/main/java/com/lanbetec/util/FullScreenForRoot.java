package com.lanbetec.util;

import java.io.File;
import java.io.IOException;

/**
 * Fullscreen root mode: on a rooted phone the system status bar is hidden through a root shell, so
 * only the app's own bar is left.
 */
public class FullScreenForRoot {
	
	//Lugares donde Android instala su
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/system/sbin/su" };
	
	/**
	 * Enters root mode: stops the system UI, and with it the system status bar.
	 */
	public FullScreenForRoot() throws IOException, InterruptedException {
		runAsRoot("service call activity 79 s16 com.android.systemui");
	}
	
	/**
	 * Leaves root mode: starts the system UI again.
	 */
	public static void exitRootMode() {
		try {
			runAsRoot("am startservice -n com.android.systemui/.SystemUIService");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isPhoneRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMIUI() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
			return version != null && version.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
	
	private static void runAsRoot(String command) throws IOException, InterruptedException {
		Runtime.getRuntime().exec(new String[] { "su", "-c", command }).waitFor();
	}
}
