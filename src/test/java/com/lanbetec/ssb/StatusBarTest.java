/*
 * Checks the bar BarService puts in its window against phone state pushed in through Robolectric
 * shadows. Each test first writes preferences into the "com.lanbetec.ssb" shared preferences, then
 * start() creates the service, drains the main looper and takes the first view of the static
 * BarService.mWM as the StatusBarView. State then arrives as battery, clock and wifi broadcasts,
 * telephony listener calls and connectivity infos, and is read back as view texts, visibilities
 * and icon pixels. BarService.IS_EXPANDED and the default time zone are static, so they are reset
 * around every test.
 */
package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.o.MiuiBar;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.themes.Ssb_meizu;
import com.lanbetec.ssb.themes.Ssb_tron;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The bar as BarService puts it on the screen, fed with the phone's state through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before localTime changes the default, so restoreZone
	 * can put the real zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by start(); a test that starts a second bar destroys this one first, so the window
	 * manager again holds only one view and index 0 is the new bar.
	 */
	private ServiceController<BarService> service;
	private StatusBarView bar;

	@Before
	public void reset() {
		// The tap test sets this static flag to true; without the reset the next test would start
		// with an expanded bar.
		BarService.IS_EXPANDED = false;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private void pref(String key, Object value) {
		// Integers, strings and anything else as a boolean; any other value type throws
		// ClassCastException at the cast. commit writes synchronously, so a service created right
		// after reads the value.
		SharedPreferences.Editor editor = app.getSharedPreferences("com.lanbetec.ssb", 0).edit();
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else if (value instanceof String) editor.putString(key, (String) value);
		else editor.putBoolean(key, (Boolean) value);
		editor.commit();
	}

	private static void idle() {
		// Runs the main-looper tasks that are due; delayed ones, such as animation steps, stay
		// queued until the clock is advanced with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() {
		// Only onCreate runs; no start command is sent.
		service = Robolectric.buildService(BarService.class).create();
		idle();
		ShadowWindowManagerImpl wm = Shadow.extract(BarService.mWM);
		bar = (StatusBarView) wm.getViews().get(0);
	}

	private <T extends View> T view(int id) {
		return bar.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void battery(int level, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("plugged", plugged));
		idle();
	}

	private boolean shows(Drawable drawable, int res) {
		// Compares pixels, not resource ids: the shown drawable's bitmap must equal the decoded
		// resource. A null drawable is false; a drawable that is not a BitmapDrawable throws
		// ClassCastException.
		return drawable != null && ((BitmapDrawable) drawable).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), res));
	}

	private boolean shows(int id, int res) {
		return shows(((ImageView) view(id)).getDrawable(), res);
	}

	private int miuiWidth() {
		// The MIUI line's length is its layout width in pixels.
		return view(R.id.miuiBat).getLayoutParams().width;
	}

	/** Sets the default zone so that the local time now is hour:minute. */
	private static void localTime(int hour, int minute) throws InterruptedException {
		while (new GregorianCalendar().get(Calendar.SECOND) >= 55) Thread.sleep(500); // not at a minute's end
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Difference in minutes between the wanted local time and UTC now; for 13:05 wanted at
		// 20:40 UTC this is 785 - 1240 = -455.
		int offset = (hour * 60 + minute) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// Brings any difference into 0..1439: -455 becomes 985.
		offset = ((offset % 1440) + 1440) % 1440;
		// Anything past twelve hours is taken the other way round, so 985 becomes -455 again and
		// the zone offset stays within plus or minus twelve hours.
		if (offset > 12 * 60) offset -= 1440;
		// Minutes to milliseconds; -455 gives a zone of UTC-7:35.
		TimeZone.setDefault(new java.util.SimpleTimeZone(offset * 60000, "test"));
	}

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private static SignalStrength strength(int gsmRssi, int cdmaDbm, int evdoDbm) {
		// CDMA takes dBm, Ec/Io -10, EV-DO dBm, EV-DO Ec/Io -10 and SNR 8; GSM takes the RSSI, bit
		// error rate 0 and Integer.MAX_VALUE as the timing advance. The other technologies keep
		// their default, empty readings.
		return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, -10, evdoDbm, -10, 8),
				new CellSignalStrengthGsm(gsmRssi, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	private void network(int type, NetworkInfo.State mobile, NetworkInfo.State wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network's subtype is the given network type; wifi gets subtype 0. Both infos
		// are marked available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, type, true, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// The same type is also reported by the telephony manager, so both sources agree.
		telephony().setNetworkType(type);
	}

	private void dataActivity(int direction) {
		// Calls the listener the service registered directly, as the phone would on a data
		// activity change.
		telephony().getListener().onDataActivity(direction);
	}

	private void rssi(int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The service only rereads the connection info when this broadcast arrives.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
	}

	@Test
	public void startPutsTheBarInAWindowWithTheChosenThemeAndReceivers() {
		// Theme 13 is the Tron theme.
		pref("currentTheme", 13);
		start();
		assertTrue(BarService.IS_VISIBLE);
		assertTrue(bar.getThemeClass() instanceof Ssb_tron);
		// Before any signal report the signal icon is the empty one.
		assertTrue(shows(R.id.devel, R.drawable.stat_sys_adb));
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_null));
		assertEquals(View.VISIBLE, view(R.id.tiempo).getVisibility());
		// One receiver each for battery, clock ticks and wifi RSSI must be registered by create().
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.RSSI_CHANGED_ACTION)).isEmpty());
	}

	@Test
	public void anUnknownThemeFallsBackToTheFirst() {
		// 14 is past the last theme, so the first theme, Meizu, is used.
		pref("currentTheme", 14);
		start();
		assertTrue(bar.getThemeClass() instanceof Ssb_meizu);
	}

	@Test
	public void clockShowsTheTimeAndRedrawsOnEachTick() throws Exception {
		// Opaque green in ARGB; the clock text must take exactly this color.
		pref("clockTextColor", 0xFF00FF00);
		localTime(13, 5);
		start();
		// The default form is 24-hour; the hour has no leading zero, as 9:07 shows below, but
		// minutes keep two digits. The A.M./P.M. label is shown even so.
		assertEquals("13:05", text(R.id.tiempo));
		assertEquals("P.M.", text(R.id.ampm));
		assertEquals(0xFF00FF00, ((TextView) view(R.id.tiempo)).getCurrentTextColor());
		localTime(9, 7);
		// A clock tick broadcast makes the bar read the new local time of 9:07.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals("9:07", text(R.id.tiempo));
		assertEquals("A.M.", text(R.id.ampm));
	}

	@Test
	public void twelveHourFormShowsTwelveForZero() throws Exception {
		// Form 1 is the 12-hour clock; hour 0 is shown as 12, so 0:30 reads "12:30", and 13:00
		// reads "1:00".
		pref("clockFormat", 1);
		pref("clockAMPMVisible", false);
		localTime(0, 30);
		start();
		assertEquals("12:30", text(R.id.tiempo));
		assertEquals(View.GONE, view(R.id.ampm).getVisibility());
		localTime(13, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals("1:00", text(R.id.tiempo));
	}

	@Test
	public void clockSwitchedOffIsGone() {
		pref("clockVisible", false);
		start();
		assertEquals(View.GONE, view(R.id.tiempo).getVisibility());
	}

	@Test
	public void batteryBroadcastSetsLevelIconPercentageAndSavesTheLevel() {
		start();
		// Level 50, unplugged: text "50", "50%" and the icon of the 46 to 60 bucket.
		battery(50, 0);
		assertEquals("50", text(R.id.battery_status));
		assertEquals("50%", text(R.id.batP));
		assertTrue(shows(view(R.id.battery_status).getBackground(), R.drawable.stat_sys_battery_60));
		// The level is also kept in the shared preferences under batteryState.
		assertEquals(50, app.getSharedPreferences("com.lanbetec.ssb", 0).getInt("batteryState", 0));
		service.destroy();

		// With the icon switched off the number stays visible but loses its background.
		pref("batteryIconVisible", false);
		start();
		battery(50, 0);
		assertEquals(View.VISIBLE, view(R.id.battery_status).getVisibility());
		assertEquals("50", text(R.id.battery_status));
		assertNull(view(R.id.battery_status).getBackground());
	}

	@Test
	public void batteryLevelBuckets() {
		start();
		// Both ends of each bucket are checked: 0 to 10, 11 to 30, 31 to 45, 46 to 60, 61 to 89
		// and 90 to 100, shown as the 0, 20, 40, 60, 80 and 100 icons.
		int[][] buckets = { { 0, R.drawable.stat_sys_battery_0 }, { 10, R.drawable.stat_sys_battery_0 },
				{ 11, R.drawable.stat_sys_battery_20 }, { 30, R.drawable.stat_sys_battery_20 },
				{ 31, R.drawable.stat_sys_battery_40 }, { 45, R.drawable.stat_sys_battery_40 },
				{ 46, R.drawable.stat_sys_battery_60 }, { 60, R.drawable.stat_sys_battery_60 },
				{ 61, R.drawable.stat_sys_battery_80 }, { 89, R.drawable.stat_sys_battery_80 },
				{ 90, R.drawable.stat_sys_battery_100 }, { 100, R.drawable.stat_sys_battery_100 } };
		for (int[] bucket : buckets) {
			battery(bucket[0], 0);
			assertTrue("level " + bucket[0], shows(view(R.id.battery_status).getBackground(), bucket[1]));
		}
	}

	@Test
	public void chargingBranches() {
		// The bar's developer icon follows this setting.
		Settings.System.putString(app.getContentResolver(), Settings.System.ADB_ENABLED, "1");
		start();
		// Any plugged value other than 0, wireless here, shows "Ch" instead of the level.
		battery(40, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertEquals("Ch", text(R.id.battery_status));
		// 2 is BATTERY_PLUGGED_USB: besides "Ch" it shows the charging icon and the USB icon.
		battery(40, 2);
		assertEquals("Ch", text(R.id.battery_status));
		assertTrue(shows(view(R.id.battery_status).getBackground(), R.drawable.stat_sys_battery_charge_anim5));
		assertEquals(View.VISIBLE, view(R.id.usb).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.devel).getVisibility());

		Settings.System.putString(app.getContentResolver(), Settings.System.ADB_ENABLED, "0");
		// The setting is read again on every battery broadcast, so turning it off hides the
		// developer icon at the next one.
		battery(40, 2);
		assertEquals(View.GONE, view(R.id.devel).getVisibility());

		// 1 is BATTERY_PLUGGED_AC: still "Ch", but the USB icon is hidden.
		battery(40, 1);
		assertEquals("Ch", text(R.id.battery_status));
		assertEquals(View.GONE, view(R.id.usb).getVisibility());

		// With this switched off, a charging battery shows the empty battery icon instead of the
		// charging one.
		pref("batteryJuiceVisible", false);
		battery(40, 1);
		assertTrue(shows(view(R.id.battery_status).getBackground(), R.drawable.stat_sys_battery_0));
	}

	@Test
	public void miuiLineFollowsTheLevelGrowsWhileChargingAndResizesOnRotation() {
		start();
		int width = BarService.mWM.getDefaultDisplay().getWidth();
		battery(50, 0);
		// The width is taken in whole hundredths, so for a 320-pixel display level 50 gives 50 * 3
		// = 150 pixels, not 160.
		assertEquals(50 * (width / 100), miuiWidth());

		// A charging report starts the line growing; the second report 50 ms later comes while it
		// is already growing.
		battery(50, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		battery(50, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After about 1.05 seconds one growth step per 100 ms gives at most 11 pixels; a second,
		// parallel growth started by the repeated report would go past that bound.
		int grown = miuiWidth() - 50 * (width / 100);
		assertTrue("grown " + grown, grown > 0 && grown <= 11); // 1 px each 100 ms, however many broadcasts

		battery(50, 0);
		// Landscape qualifiers change the display width, which the assertion next checks.
		RuntimeEnvironment.setQualifiers("+land");
		int rotated = BarService.mWM.getDefaultDisplay().getWidth();
		assertNotEquals(width, rotated);
		// The bar must recompute the line from the new width when told of the configuration
		// change.
		bar.dispatchConfigurationChanged(app.getResources().getConfiguration());
		idle();
		assertEquals(50 * (rotated / 100), miuiWidth());
	}

	@Test
	public void aBarAttachedWhileNotVisibleSurvivesRotation() {
		start();
		// With this flag false the service takes the new view as not its own bar.
		BarService.IS_VISIBLE = false;
		View hidden = LayoutInflater.from(app).inflate(R.layout.status_bar, null);
		BarService.mWM.addView(hidden, new WindowManager.LayoutParams());
		hidden.dispatchConfigurationChanged(app.getResources().getConfiguration()); // no battery view was looked up
		idle();
		// Removed again so the window manager holds only the service's bar.
		BarService.mWM.removeView(hidden);
	}

	@Test
	public void miuiBarWidgetShowsTheLevelOnceLaidOutAndLetsGoOfItsReceiver() {
		// Loads the stored preferences into the static Options.preferencias; MiuiBar reads
		// BarService.preferencias, so it is pointed at the same object.
		Options.prefs2APP(app);
		BarService.preferencias = Options.preferencias;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MiuiBar miui = new MiuiBar(activity);
		// A plain, not sticky, broadcast sent while the widget has no size yet; the assertion
		// below shows the level 75 is kept and applied once layout gives it a width.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle();
		activity.setContentView(miui);
		idle();
		assertTrue(miui.getWidth() > 0);
		// The child line takes width * 75 / 100 pixels.
		assertEquals(miui.getWidth() * 75 / 100, miui.getChildAt(0).getLayoutParams().width);
		((ViewGroup) miui.getParent()).removeView(miui);
		// Taking the widget out of its parent must also unregister its battery receiver.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void notificationIndicatorTextIconAndHiding() {
		pref("notificationTextColor", 0xFFFF0000);
		start();
		// With no notifications the counter reads "0" on the more-notifications icon.
		assertEquals("0", text(R.id.notify));
		assertEquals(0xFFFF0000, ((TextView) view(R.id.notify)).getCurrentTextColor());
		assertTrue(shows(view(R.id.notify).getBackground(), R.drawable.stat_notify_more));
		service.destroy();

		// Only with both text and icon off is the indicator gone altogether.
		pref("notificationTextVisible", false);
		pref("notificationIconVisible", false);
		start();
		assertEquals(View.GONE, view(R.id.notify).getVisibility());
	}

	@Test
	public void coverageShowsSignalTypeAndWifi() {
		start();
		// RSSI -93 is ASU 10, which scales to 50 and shows two bars.
		telephony().setSignalStrength(strength(-93, -120, -120));
		idle();
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_2));

		network(TelephonyManager.NETWORK_TYPE_HSDPA, NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		// An HSDPA connection receiving data shows the H icon with the incoming arrow.
		dataActivity(TelephonyManager.DATA_ACTIVITY_IN);
		assertTrue(shows(R.id.type, R.drawable.stat_sys_data_in_h));

		// A wifi RSSI report replaces the data icon with the wifi level, here level 3 for -45.
		rssi(-45);
		assertTrue(shows(R.id.type, R.drawable.stat_sys_wifi_signal_3));
	}

	@Test
	public void gsmCdmaAndEvdoSignalThresholds() {
		start();
		// GSM: ASU = (rssi + 113) / 2, scaled so that ASU 20 is 100
		int[][] gsm = { { -103, R.drawable.stat_sys_signal_1 }, { -101, R.drawable.stat_sys_signal_2 },
				{ -93, R.drawable.stat_sys_signal_2 }, { -91, R.drawable.stat_sys_signal_3 },
				{ -83, R.drawable.stat_sys_signal_3 }, { -81, R.drawable.stat_sys_signal_4 } };
		// Worked through the scale: -103 is ASU 5, 25, one bar; -101 is ASU 6, 30, two bars; -91
		// is ASU 11, 55, three bars; -81 is ASU 16, 80, four bars.
		for (int[] g : gsm) {
			telephony().setSignalStrength(strength(g[0], -120, -120));
			assertTrue("gsm " + g[0], shows(R.id.senal, g[1]));
		}
		// CDMA and EV-DO share these dBm limits: -111 and below one bar, -110 to -81 two, -80 to
		// -65 three, -64 and above four.
		int[][] cdma = { { -111, R.drawable.stat_sys_signal_1 }, { -110, R.drawable.stat_sys_signal_2 },
				{ -81, R.drawable.stat_sys_signal_2 }, { -80, R.drawable.stat_sys_signal_3 },
				{ -65, R.drawable.stat_sys_signal_3 }, { -64, R.drawable.stat_sys_signal_4 } };
		network(TelephonyManager.NETWORK_TYPE_CDMA, NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		dataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
		for (int[] c : cdma) {
			// GSM and EV-DO are given strong values, so a weak icon on a CDMA network can only
			// come from the CDMA dBm.
			telephony().setSignalStrength(strength(-51, c[0], -30));
			assertTrue("cdma " + c[0], shows(R.id.senal, c[1]));
		}
		network(TelephonyManager.NETWORK_TYPE_EVDO_0, NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		dataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
		for (int[] c : cdma) {
			// On EV-DO the GSM and CDMA values are strong, so the icon can only come from the
			// EV-DO dBm.
			telephony().setSignalStrength(strength(-51, -30, c[0]));
			assertTrue("evdo " + c[0], shows(R.id.senal, c[1]));
		}
	}

	@Test
	public void networkTypeAndDirectionIcons() {
		start();
		// Each case is network type, data direction and expected icon: EDGE and EVDO_A show E,
		// HSPAP H, GPRS G, HSPA and UMTS 3G, LTE 4G, and an unknown type shows 1X with no arrows
		// whatever the direction.
		int[][] cases = {
				{ TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_e },
				{ TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_e },
				{ TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_h },
				{ TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_g },
				{ TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_g },
				{ TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_3g },
				{ TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_3g },
				{ TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_4g },
				{ TelephonyManager.NETWORK_TYPE_UNKNOWN, TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_connected_1x } };
		for (int[] c : cases) {
			network(c[0], NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
			dataActivity(c[1]);
			assertTrue("type " + c[0] + " direction " + c[1], shows(R.id.type, c[2]));
		}
		// With wifi connected as well, a later data activity report keeps the wifi icon, level 1
		// for -70, rather than the LTE arrows.
		network(TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED);
		rssi(-70);
		dataActivity(TelephonyManager.DATA_ACTIVITY_IN);
		assertTrue(shows(R.id.type, R.drawable.stat_sys_wifi_signal_1));
	}

	@Test
	public void wifiLevels() {
		start();
		// -29 is the only value with four bars; -30 already drops to three.
		int[][] levels = { { -29, R.drawable.stat_sys_wifi_signal_4 }, { -30, R.drawable.stat_sys_wifi_signal_3 },
				{ -50, R.drawable.stat_sys_wifi_signal_2 }, { -70, R.drawable.stat_sys_wifi_signal_1 } };
		for (int[] l : levels) {
			rssi(l[0]);
			assertTrue("rssi " + l[0], shows(R.id.type, l[1]));
		}
	}

	@Test
	public void flightModeAndNoService() {
		start();
		ServiceState state = new ServiceState();
		// Out of service shows the empty signal icon and hides the data icon; a strong signal
		// report afterwards does not bring bars back.
		state.setState(ServiceState.STATE_OUT_OF_SERVICE);
		telephony().setServiceState(state);
		idle();
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_null));
		assertEquals(View.GONE, view(R.id.type).getVisibility());
		telephony().setSignalStrength(strength(-51, -30, -30));
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_null));

		// Airplane mode on together with a powered-off radio switches to the flight-mode icon,
		// which neither a signal report nor a disconnected network clears.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		state.setState(ServiceState.STATE_POWER_OFF);
		telephony().setServiceState(state);
		idle();
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_flightmode));
		telephony().setSignalStrength(strength(-51, -30, -30));
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_flightmode));

		network(TelephonyManager.NETWORK_TYPE_UNKNOWN, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		dataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_flightmode));
		assertEquals(View.GONE, view(R.id.type).getVisibility());
	}

	@Test
	public void carrierNameIsCutToThreeUpperCaseLetters() {
		telephony().setNetworkOperatorName("Example");
		start();
		// "Example" is cut to "EXA".
		assertEquals("EXA", text(R.id.carrier));
		service.destroy();

		// A name shorter than three letters is only upper-cased: "o2" shows as "O2".
		telephony().setNetworkOperatorName("o2");
		start();
		assertEquals("O2", text(R.id.carrier));
	}

	@Test
	public void carrierCustomTextAndHidden() {
		// A custom carrier text is shown as typed, neither cut nor upper-cased.
		pref("carrierText", "My net");
		start();
		assertEquals("My net", text(R.id.carrier));
		service.destroy();

		pref("carrierVisible", false);
		start();
		// Hidden as INVISIBLE, so the carrier still takes its place in the row.
		assertEquals(View.INVISIBLE, view(R.id.carrier).getVisibility());
	}

	@Test
	public void tapSwapsTheIconRowForTheDateAndBack() {
		start();
		Calendar now = new GregorianCalendar();
		// With IS_EXPANDED false a tap hides the icon row and shows the date as day/month/year
		// without leading zeros.
		bar.performClick();
		idle();
		assertEquals(View.VISIBLE, view(R.id.date).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.barra).getVisibility());
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(R.id.dateText));

		// With IS_EXPANDED true a tap goes the other way, back to the icon row.
		BarService.IS_EXPANDED = true;
		bar.performClick();
		idle();
		assertEquals(View.INVISIBLE, view(R.id.date).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.barra).getVisibility());
	}

	@Test
	public void dateForms() {
		start();
		Calendar now = new GregorianCalendar();
		int d = now.get(Calendar.DAY_OF_MONTH), m = now.get(Calendar.MONTH) + 1, y = now.get(Calendar.YEAR);
		String month = app.getResources().getStringArray(R.array.months)[m - 1];
		// Date forms 0 to 7 in this order; the last three use the month name from R.array.months
		// instead of its number.
		String[] forms = { d + "/" + m + "/" + y, m + "/" + d + "/" + y, y + "/" + m + "/" + d, y + "/" + d + "/" + m,
				m + "/" + y + "/" + d, d + " " + month + " " + y, month + " " + d + " " + y, y + " " + d + " " + month };
		for (int i = 0; i < forms.length; i++) {
			// The form is read when the bar is tapped, so each tap shows the preference just
			// written.
			pref("dateFormat", i);
			bar.performClick();
			assertEquals(forms[i], text(R.id.dateText));
		}
	}

	@Test
	public void stopRemovesTheBarStopsTheAnimationAndUnregisters() {
		start();
		// Two charging reports start the line growing before the service is stopped.
		battery(50, 1);
		battery(50, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		service.destroy();
		int width = miuiWidth();
		// Two seconds after destroy the width is unchanged, so no growth step ran after the
		// service stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(width, miuiWidth());
		// The telephony listener is gone too: a strong signal report leaves the empty icon.
		telephony().setSignalStrength(strength(-51, -30, -30));
		assertTrue(shows(R.id.senal, R.drawable.stat_sys_signal_null));
		ShadowWindowManagerImpl wm = Shadow.extract(BarService.mWM);
		assertTrue(wm.getViews().isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}
}
