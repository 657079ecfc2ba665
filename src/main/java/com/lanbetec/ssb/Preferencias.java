/*
 * Wraps one private SharedPreferences file as typed getters and setters for the bar's settings:
 * theme and layout, clock and date, battery, notifications, coverage, carrier and purchased
 * themes. load() must run before any getter or setter, because it is the only place the settings
 * field is set. A getter falls back to its default when the key has never been written, so a fresh
 * install shows the defaults given below.
 */
package com.lanbetec.ssb;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences. Every setter saves at once, so a screen that
 * loads them again reads back what was set.
 */
public class Preferencias {
	/**
	 * Kept only so load() can open the preferences file.
	 */
	private Context context;
	/**
	 * Null until load(); any get or put before then throws a NullPointerException.
	 */
	private SharedPreferences settings;
	
	public Preferencias(Context context) {
		this.context = context;
	}
	
	public void load() {
		// MODE_PRIVATE limits the file to this app; calling load() again reopens the same file and
		// keeps every saved value.
		settings = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
	}
	
	/**
	 * The type of the default picks the overload, so a key must always be read with the type it
	 * was written with, or SharedPreferences throws ClassCastException.
	 */
	private boolean get(String key, boolean def) {
		return settings.getBoolean(key, def);
	}
	
	private int get(String key, int def) {
		return settings.getInt(key, def);
	}
	
	private void put(String key, boolean value) {
		// Each put opens its own editor and commits synchronously on the calling thread, so a
		// caller that sets several values writes the file once per value.
		settings.edit().putBoolean(key, value).commit();
	}
	
	private void put(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}
	
	//Tema y disposición
	public int getCurrentTheme() { return get("currentTheme", 0); }
	/**
	 * The key strings are the stored names: renaming one makes existing installs read the default
	 * again.
	 */
	public int getLayout() { return get("layout", 0); }
	public void setLayout(int layout) { put("layout", layout); }
	/**
	 * Of the theme and layout settings, only layout, root mode and mix have setters; the current
	 * theme has no setter in this class.
	 */
	public boolean isRootMode() { return get("rootMode", false); }
	public void setRootMode(boolean rootMode) { put("rootMode", rootMode); }
	public boolean isMix_my_bar() { return get("mix_my_bar", false); }
	public void setMix_my_bar(boolean mix) { put("mix_my_bar", mix); }
	
	//Reloj
	public boolean isClockVisible() { return get("clockVisible", true); }
	public boolean isClockAMPMVisible() { return get("clockAMPMVisible", true); }
	public int getClockFormat() { return get("clockFormat", 0); }
	public int getClockTextFont() { return get("clockTextFont", 0); }
	/**
	 * 0xFFFFFFFF is opaque white as an ARGB color int; every color setting in this class uses it
	 * as its default.
	 */
	public int getClockTextColor() { return get("clockTextColor", 0xFFFFFFFF); }
	public boolean isAlarmIcon() { return get("alarmIcon", true); }
	public boolean isDateVisible() { return get("dateVisible", true); }
	public int getDateFormat() { return get("dateFormat", 0); }
	
	//Batería
	public boolean isBatteryIconVisible() { return get("batteryIconVisible", true); }
	public boolean isBatteryTextVisible() { return get("batteryTextVisible", true); }
	public boolean isBatteryJuiceVisible() { return get("batteryJuiceVisible", true); }
	public boolean isBatteryPercentageVisible() { return get("batteryPercentageVisible", true); }
	public boolean isBatteryMiuiType() { return get("batteryMiuiType", true); }
	public int getBatteryMiuiColor() { return get("batteryMiuiColor", 0xFFFFFFFF); }
	public int getBatteryTextFont() { return get("batteryTextFont", 0); }
	public int getBatteryTextColor() { return get("batteryTextColor", 0xFFFFFFFF); }
	
	//Notificaciones
	public boolean isNotificationTextVisible() { return get("notificationTextVisible", true); }
	public boolean isNotificationIconVisible() { return get("notificationIconVisible", true); }
	public int getNotificationTextFont() { return get("notificationTextFont", 0); }
	public int getNotificationTextColor() { return get("notificationTextColor", 0xFFFFFFFF); }
	
	//Cobertura
	public boolean isCoverageSignalVisible() { return get("coverageSignalVisible", true); }
	public void setCoverageSignalVisible(boolean visible) { put("coverageSignalVisible", visible); }
	public boolean isCoverageTypeVisible() { return get("coverageTypeVisible", true); }
	public void setCoverageTypeVisible(boolean visible) { put("coverageTypeVisible", visible); }
	
	//Operadora
	public boolean isCarrierVisible() { return get("carrierVisible", true); }
	/**
	 * Read through settings directly, because get has no String overload.
	 */
	public String getCarrierText() { return settings.getString("carrierText", ""); }
	public int getCarrierTextFont() { return get("carrierTextFont", 0); }
	public int getCarrierTextColor() { return get("carrierTextColor", 0xFFFFFFFF); }
	
	//Compras
	public String isPremiumUser() { return settings.getString("premiumUser", ""); }
	/**
	 * Commits directly rather than through put, since put has no String overload.
	 */
	public void setPremiumUser(String premiumUser) { settings.edit().putString("premiumUser", premiumUser).commit(); }
	/**
	 * Each purchase flag defaults to false, so nothing counts as bought until its setter runs.
	 */
	public boolean isAdsPurchased() { return get("adsPurchased", false); }
	public void setAdsPurchased(boolean purchased) { put("adsPurchased", purchased); }
	public boolean isMiuiPurchased() { return get("miuiPurchased", false); }
	public void setMiuiPurchased(boolean purchased) { put("miuiPurchased", purchased); }
	public boolean isHoneycombPurchased() { return get("honeycombPurchased", false); }
	public void setHoneycombPurchased(boolean purchased) { put("honeycombPurchased", purchased); }
	public boolean isGingerbreadPurchased() { return get("gingerbreadPurchased", false); }
	public void setGingerbreadPurchased(boolean purchased) { put("gingerbreadPurchased", purchased); }
	public boolean isOptimusPurchased() { return get("optimusPurchased", false); }
	public void setOptimusPurchased(boolean purchased) { put("optimusPurchased", purchased); }
	public boolean isWp7Purchased() { return get("wp7Purchased", false); }
	public void setWp7Purchased(boolean purchased) { put("wp7Purchased", purchased); }
	public boolean isIcecreamPurchased() { return get("icecreamPurchased", false); }
	public void setIcecreamPurchased(boolean purchased) { put("icecreamPurchased", purchased); }
	public boolean isTouchwizPurchased() { return get("touchwizPurchased", false); }
	public void setTouchwizPurchased(boolean purchased) { put("touchwizPurchased", purchased); }
	public boolean isCirclePurchased() { return get("circlePurchased", false); }
	public void setCirclePurchased(boolean purchased) { put("circlePurchased", purchased); }
	public boolean isXarcPurchased() { return get("xarcPurchased", false); }
	public void setXarcPurchased(boolean purchased) { put("xarcPurchased", purchased); }
	public boolean isMblurPurchased() { return get("mblurPurchased", false); }
	public void setMblurPurchased(boolean purchased) { put("mblurPurchased", purchased); }
	public boolean isTronPurchased() { return get("tronPurchased", false); }
	public void setTronPurchased(boolean purchased) { put("tronPurchased", purchased); }
}
