/*
 * Drives the app end to end in one pass, each step feeding the next: it gives the phone a carrier
 * name and three launchable apps, opens OptionsFullscreen and waits for its app list, then clicks
 * the "Enable" item. Robolectric only records the service intent that click produces, so the run
 * builds BarService from that intent itself. It then sends a battery broadcast and reads the bar
 * back through the static BarService.mWM window manager. Last, it draws the options screen and the
 * bar to PNG files.
 */
package com.lanbetec.ssb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ssb.options4.OptionsFullscreen;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app in Robolectric as Android would (mvn -B test -Dtest=Start): the launcher opens
 * OptionsFullscreen, the user turns the bar on with its action-bar item, Android starts the service it
 * was asked to start and reports the phone's state; the rest is the app's own code. Not a test: it
 * prints what the bar shows and writes target/screen.png and target/bar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The carrier view shows this name cut to three upper-case letters, so "Android" prints as
		// "AND".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
		// Each app resolves for a bare ACTION_MAIN intent, so the fullscreen list has these three
		// rows besides the app itself.
		for (String name : new String[] { "Calendar", "Maps", "Video" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.name = "Main";
			info.activityInfo.packageName = "com.example." + name.toLowerCase();
			info.activityInfo.nonLocalizedLabel = name;
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), info);
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, OptionsFullscreen.class);
		OptionsFullscreen launcher = Robolectric.buildActivity(OptionsFullscreen.class, launch).setup().get();
		// The list adapter arrives asynchronously; this polls at most 300 times, sleeping 10 ms
		// and draining the main looper each time, so the wait ends after about 3 seconds even if
		// no adapter appears.
		for (int i = 0; i < 300 && ((ListFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.list)).getListAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ArrayList<View> enable = new ArrayList<View>();
		// The action-bar item may carry "Enable" as text or as content description, so both flags
		// are searched.
		launcher.getWindow().getDecorView().findViewsWithText(enable, "Enable", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
		enable.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric starts no service by itself; the intent the click asked for is taken here
		// and used to build the service at the next line, with flags 0 and start id 1.
		Intent asked = shadowOf(app).getNextStartedService();
		System.out.println("started: " + asked.getComponent().getClassName());
		Robolectric.buildService(BarService.class, asked).create().startCommand(0, 1);
		// Sticky, so a receiver registered after this point still gets level 75, unplugged.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75).putExtra("plugged", 0));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowWindowManagerImpl wm = Shadow.extract(BarService.mWM);
		// The bar is the last view the service added to the window manager.
		View bar = wm.getViews().get(wm.getViews().size() - 1);
		System.out.println("clock:   " + ((TextView) bar.findViewById(R.id.tiempo)).getText() + " " + ((TextView) bar.findViewById(R.id.ampm)).getText());
		System.out.println("battery: " + ((TextView) bar.findViewById(R.id.battery_status)).getText() + " (" + ((TextView) bar.findViewById(R.id.batP)).getText() + ")");
		System.out.println("carrier: " + ((TextView) bar.findViewById(R.id.carrier)).getText());
		save(launcher.getWindow().getDecorView(), "target/screen.png");
		save(bar, "target/bar.png");
	}

	static void save(View view, String path) throws Exception {
		// The view must already have a size: a width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
