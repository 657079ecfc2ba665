package com.lanbetec.ssb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the app in Robolectric as Android would (mvn -B test -Dtest=Start): Android starts BarService
 * and reports the phone's state; the rest is the app's own code. Not a test: it prints what the bar
 * shows and writes target/bar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
		Robolectric.buildService(BarService.class).create().startCommand(0, 1);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75).putExtra("plugged", 0));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowWindowManagerImpl wm = Shadow.extract(BarService.mWM);
		View bar = wm.getViews().get(0);
		System.out.println("clock:   " + ((TextView) bar.findViewById(R.id.tiempo)).getText() + " " + ((TextView) bar.findViewById(R.id.ampm)).getText());
		System.out.println("battery: " + ((TextView) bar.findViewById(R.id.battery_status)).getText() + " (" + ((TextView) bar.findViewById(R.id.batP)).getText() + ")");
		System.out.println("carrier: " + ((TextView) bar.findViewById(R.id.carrier)).getText());
		save(bar, "target/bar.png");
	}

	static void save(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
