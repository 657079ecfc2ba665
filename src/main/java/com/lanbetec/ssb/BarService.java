/*
 * Runs as a started service that shows the bar as an overlay window over other apps. onCreate
 * loads the preferences and the app resources into the static fields the bar's views read,
 * inflates the bar and adds it to the window manager; onDestroy removes it. The statics are set
 * before the view is added, so they are in place when it is attached.
 */
package com.lanbetec.ssb;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.themes.Theme;

/**
 * Puts the StatusBarView layout in a window across the top of the screen, over every app.
 */
public class BarService extends Service {
	
	public static WindowManager mWM;
	public static boolean IS_VISIBLE = false;
	public static boolean IS_EXPANDED = false;
	public static Preferencias preferencias;
	
	private StatusBarView mBar;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// StatusBarView's battery receiver reads Options.preferencias
		Options.prefs2APP(this);
		preferencias = Options.preferencias;
		// Theme.getBitmap decodes through this field, so it is set before the bar is inflated.
		Theme.resources = getResources();
		mWM = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		// Inflated with no parent; the window manager supplies the layout parameters in addView.
		mBar = (StatusBarView) LayoutInflater.from(this).inflate(R.layout.status_bar, null);
		mBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBar.setExpand();
			}
		});
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.bar_height),
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		IS_VISIBLE = true;
		mWM.addView(mBar, params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mWM.removeView(mBar);
	}
}
