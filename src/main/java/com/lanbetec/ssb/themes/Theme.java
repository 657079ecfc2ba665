/*
 * Maps each status icon to a drawable resource id through one overridable getter per icon, and
 * decodes a chosen id into a Bitmap using the shared static Resources. A subclass changes an icon
 * by overriding its getter; callers ask the theme for an id, then pass it to getBitmap. The class
 * is abstract though it declares no abstract method, so only subclasses are built. The resources
 * field must be set before any getBitmap call, which BarService does in onCreate.
 */
package com.lanbetec.ssb.themes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetec.ssb.R;

/**
 * The icons of a theme. Each get_stat_...() gives the drawable of one icon and getBitmap turns it
 * into the Bitmap the bar shows. The themes share one set of placeholder images.
 */
public abstract class Theme {
	
	/**
	 * The app's resources, set by BarService when it starts.
	 */
	public static Resources resources;
	
	/**
	 * Decodes the image again on every call and returns a new Bitmap, so a caller that draws often
	 * can keep the result instead of decoding each time; BitmapFactory returns null when the
	 * resource cannot be decoded.
	 */
	public Bitmap getBitmap(int drawable) {
		return BitmapFactory.decodeResource(resources, drawable);
	}
	
	/**
	 * Each getter returns a resource id from this app's R class, not an image; pass it to
	 * getBitmap to get pixels.
	 */
	public int get_stat_notify_alarm() { return R.drawable.stat_notify_alarm; }
	public int get_stat_notify_chat() { return R.drawable.stat_notify_chat; }
	public int get_stat_notify_mail() { return R.drawable.stat_notify_mail; }
	public int get_stat_notify_missed_call() { return R.drawable.stat_notify_missed_call; }
	public int get_stat_notify_more() { return R.drawable.stat_notify_more; }
	public int get_stat_sys_adb() { return R.drawable.stat_sys_adb; }
	/**
	 * Battery images come in steps of 20 from 0 to 100, plus one more for charging; which level
	 * maps to which image is decided by the caller.
	 */
	public int get_stat_sys_battery_0() { return R.drawable.stat_sys_battery_0; }
	public int get_stat_sys_battery_100() { return R.drawable.stat_sys_battery_100; }
	public int get_stat_sys_battery_20() { return R.drawable.stat_sys_battery_20; }
	public int get_stat_sys_battery_40() { return R.drawable.stat_sys_battery_40; }
	public int get_stat_sys_battery_60() { return R.drawable.stat_sys_battery_60; }
	public int get_stat_sys_battery_80() { return R.drawable.stat_sys_battery_80; }
	public int get_stat_sys_battery_charge_anim5() { return R.drawable.stat_sys_battery_charge_anim5; }
	public int get_stat_sys_data_bluetooth() { return R.drawable.stat_sys_data_bluetooth; }
	/**
	 * Data images cover each network type for connected, in, out and in-and-out traffic; only
	 * connected has a 1x variant.
	 */
	public int get_stat_sys_data_connected_1x() { return R.drawable.stat_sys_data_connected_1x; }
	public int get_stat_sys_data_connected_3g() { return R.drawable.stat_sys_data_connected_3g; }
	public int get_stat_sys_data_connected_4g() { return R.drawable.stat_sys_data_connected_4g; }
	public int get_stat_sys_data_connected_e() { return R.drawable.stat_sys_data_connected_e; }
	public int get_stat_sys_data_connected_g() { return R.drawable.stat_sys_data_connected_g; }
	public int get_stat_sys_data_connected_h() { return R.drawable.stat_sys_data_connected_h; }
	public int get_stat_sys_data_in_3g() { return R.drawable.stat_sys_data_in_3g; }
	public int get_stat_sys_data_in_4g() { return R.drawable.stat_sys_data_in_4g; }
	public int get_stat_sys_data_in_e() { return R.drawable.stat_sys_data_in_e; }
	public int get_stat_sys_data_in_g() { return R.drawable.stat_sys_data_in_g; }
	public int get_stat_sys_data_in_h() { return R.drawable.stat_sys_data_in_h; }
	public int get_stat_sys_data_inandout_3g() { return R.drawable.stat_sys_data_inandout_3g; }
	public int get_stat_sys_data_inandout_4g() { return R.drawable.stat_sys_data_inandout_4g; }
	public int get_stat_sys_data_inandout_e() { return R.drawable.stat_sys_data_inandout_e; }
	public int get_stat_sys_data_inandout_g() { return R.drawable.stat_sys_data_inandout_g; }
	public int get_stat_sys_data_inandout_h() { return R.drawable.stat_sys_data_inandout_h; }
	public int get_stat_sys_data_out_3g() { return R.drawable.stat_sys_data_out_3g; }
	public int get_stat_sys_data_out_4g() { return R.drawable.stat_sys_data_out_4g; }
	public int get_stat_sys_data_out_e() { return R.drawable.stat_sys_data_out_e; }
	public int get_stat_sys_data_out_g() { return R.drawable.stat_sys_data_out_g; }
	public int get_stat_sys_data_out_h() { return R.drawable.stat_sys_data_out_h; }
	/**
	 * USB, GPS, headset and the two ringer states each have a single image with no levels.
	 */
	public int get_stat_sys_data_usb() { return R.drawable.stat_sys_data_usb; }
	public int get_stat_sys_gps_on() { return R.drawable.stat_sys_gps_on; }
	public int get_stat_sys_headset() { return R.drawable.stat_sys_headset; }
	public int get_stat_sys_ringer_silent() { return R.drawable.stat_sys_ringer_silent; }
	public int get_stat_sys_ringer_vibrate() { return R.drawable.stat_sys_ringer_vibrate; }
	/**
	 * Signal images run from 1 to 4, plus separate flightmode and null images.
	 */
	public int get_stat_sys_signal_1() { return R.drawable.stat_sys_signal_1; }
	public int get_stat_sys_signal_2() { return R.drawable.stat_sys_signal_2; }
	public int get_stat_sys_signal_3() { return R.drawable.stat_sys_signal_3; }
	public int get_stat_sys_signal_4() { return R.drawable.stat_sys_signal_4; }
	public int get_stat_sys_signal_flightmode() { return R.drawable.stat_sys_signal_flightmode; }
	public int get_stat_sys_signal_null() { return R.drawable.stat_sys_signal_null; }
	/**
	 * Wi-Fi has four levels, 1 to 4, and these getters offer no zero-level image.
	 */
	public int get_stat_sys_wifi_signal_1() { return R.drawable.stat_sys_wifi_signal_1; }
	public int get_stat_sys_wifi_signal_2() { return R.drawable.stat_sys_wifi_signal_2; }
	public int get_stat_sys_wifi_signal_3() { return R.drawable.stat_sys_wifi_signal_3; }
	public int get_stat_sys_wifi_signal_4() { return R.drawable.stat_sys_wifi_signal_4; }
}
