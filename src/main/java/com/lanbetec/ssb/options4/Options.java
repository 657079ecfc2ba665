/*
 * Shares one Preferencias instance across the app and checks whether BarService is running.
 */
package com.lanbetec.ssb.options4;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.Preferencias;

public class Options {
	
	public static Preferencias preferencias;
	
	//Cargamos las preferencias para toda la aplicación
	public static void prefs2APP(Context context) {
		// Replaces any earlier instance; readers of Options.preferencias depend on this having
		// run.
		preferencias = new Preferencias(context);
		preferencias.load();
	}
	
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name among all running services the ActivityManager reports.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BarService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
