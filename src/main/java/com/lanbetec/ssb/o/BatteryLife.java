/*
 * Shows battery state as an icon with the charge number centered over it, inside a FrameLayout.
 * Each constructor reads its display switches from BarService.preferencias, fills the static image
 * array from the current theme, builds the two child views and registers a BatteryState receiver,
 * in that order. The receiver updates level and either posts the one-second charging animation or
 * sets a fixed icon. When unplugged it stops the animation and picks an icon from the level
 * through putChargeLevel. Attach and detach pair registration with the receiver, and a null state
 * marks an unregistered view.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class BatteryLife extends FrameLayout {
	
	protected TextView text;
	private ImageView icon;
	private Context context;
	
	private BroadcastReceiver state;
	private boolean as_text = false;
	private boolean as_juice = true;
	private boolean as_icon = true;
	private boolean animate_the_battery = true;
	/**
	 * Static, so whichever instance's receiver ran last sets it for all BatteryLife views.
	 */
	protected static boolean is_plugged;
	
	private Handler animator = new Handler();
	/**
	 * Frame index of the charging animation, 0 to 8. It is not reset when charging stops, so the
	 * next charge resumes mid-cycle.
	 */
	private int animation_counter = 0;
	/**
	 * Raw EXTRA_LEVEL value; it is shown and banded as is, without dividing by EXTRA_SCALE.
	 */
	private int level;
	private int as_color;

	/**
	 * Slots 0 to 5 hold the 0, 20, 40, 60, 80 and 100 icons and slot 6 the charging frame; being
	 * static, every construction overwrites them for all instances.
	 */
	private static Bitmap[] image = new Bitmap[7];

	public BatteryLife(Context context) {
		super(context);
		
		this.context = context;
		
		this.as_text = BarService.preferencias.isBatteryTextVisible();
		this.as_color = BarService.preferencias.getBatteryTextColor();
		this.as_juice = BarService.preferencias.isBatteryJuiceVisible();
		this.as_icon = BarService.preferencias.isBatteryIconVisible();
		this.animate_the_battery = BarService.preferencias.isBatteryAnimated();
		
		// Registration comes last because the receiver uses icon, text and image, which the two
		// earlier calls fill.
		getImagesFromTheme();
		config();
		registerBatteryListener();
	}

	public BatteryLife(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		this.as_text = BarService.preferencias.isBatteryTextVisible();
		this.as_color = BarService.preferencias.getBatteryTextColor();
		this.as_juice = BarService.preferencias.isBatteryJuiceVisible();
		this.as_icon = BarService.preferencias.isBatteryIconVisible();
		this.animate_the_battery = BarService.preferencias.isBatteryAnimated();
		
		getImagesFromTheme();
		config();
		registerBatteryListener();
	}

	private void getImagesFromTheme() {
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		
		// Themes numbered above 13 take their icons from BarService.theme; if that is null nothing
		// is loaded and the static slots keep whatever an earlier construction put there, or null.
		if (BarService.preferencias.getCurrentTheme() > 13) {
			if (ti != null) {
				image[0] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_0);
				image[1] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_20);
				image[2] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_40);
				image[3] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_60);
				image[4] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_80);
				image[5] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_100);
				image[6] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_charge_anim5);
			}
		}
		else {
			// Other theme numbers use the Theme returned by BarService.selectIconTheme, with the
			// same slot order.
			image[0] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_0());
			image[1] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_20());
			image[2] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_40());
			image[3] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_60());
			image[4] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_80());
			image[5] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_100());
			image[6] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_charge_anim5());
		}
	}

	private void config() {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		text = new TextView(context);
		icon = new ImageView(context);
		icon.setAdjustViewBounds(true);
		// The text fills the frame and centers its content, so the number sits over the middle of
		// the icon.
		text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(12);
		text.setTextColor(as_color);
		addView(icon);
		addView(text);
	}
	
	private void registerBatteryListener() {
		state = new BatteryState();
		IntentFilter battery_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		battery_filter.addAction(Intent.ACTION_POWER_CONNECTED);
		// A failure to register is dropped silently, and the view then never receives battery
		// updates.
		try {
			context.registerReceiver(state, battery_filter);
		} catch (Exception e) {
			
		}
	}

	public class BatteryState extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any plug source (AC, USB, wireless, dock) counts as plugged, as does
			// ACTION_POWER_CONNECTED, which carries no extras and keeps the last level. Only 0
			// takes the unplugged branch.
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			if (plugged != 0 || Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
				is_plugged = true;
				// Each charging broadcast posts the runnable again; the run removes its pending
				// copies before reposting, so extra posts fold into one chain.
				if (animate_the_battery) {
					animator.post(battery_charge_animation);
				}
				else {
					if (as_icon) {
						// Without animation, juice mode shows the charging frame; otherwise the
						// empty-level icon appears with the number, even when as_text is off. With
						// as_icon off nothing changes here.
						if (as_juice) {
							icon.setBackgroundDrawable(new BitmapDrawable(image[6]));
						}
						else {
							icon.setBackgroundDrawable(new BitmapDrawable(image[0]));
							text.setText(String.valueOf(level));
						}
					}
				}
			}
			else {
				is_plugged = false;
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				animator.removeCallbacks(battery_charge_animation);
				if (as_icon) {
					if (as_juice) {
						putChargeLevel();
					} else {
						icon.setBackgroundDrawable(new BitmapDrawable(image[0]));
					}
				}
				if (as_text) {
					text.setText(String.valueOf(level));
				} 
				else {
					text.setText("");
				}
			}
		}
		
	}

	/**
	 * Nine frames one second apart: slots 0 to 5 fill the battery, 6 shows charging, 7 the real
	 * level through putChargeLevel, 8 charging again, then back to 0.
	 */
	private Runnable battery_charge_animation = new Runnable() {

		@Override
		public void run() {
			switch (animation_counter) {
			case 0: icon.setBackgroundDrawable(new BitmapDrawable(image[0])); break;
			case 1: icon.setBackgroundDrawable(new BitmapDrawable(image[1])); break;
			case 2: icon.setBackgroundDrawable(new BitmapDrawable(image[2])); break;
			case 3: icon.setBackgroundDrawable(new BitmapDrawable(image[3])); break;
			case 4: icon.setBackgroundDrawable(new BitmapDrawable(image[4])); break;
			case 5: icon.setBackgroundDrawable(new BitmapDrawable(image[5])); break;
			case 6: icon.setBackgroundDrawable(new BitmapDrawable(image[6])); break;
			case 7: putChargeLevel(); break;
			case 8: icon.setBackgroundDrawable(new BitmapDrawable(image[6])); break;
			}
			animation_counter = (animation_counter < 8) ?  animation_counter+1 : 0;
			
			// Removing first keeps only one pending copy even if onReceive posted the runnable
			// more than once.
			animator.removeCallbacks(this);
			animator.postDelayed(this, 1000);
		}
		
	};

	/**
	 * Maps level to an image, as the bar does: up to 10 gives slot 0, 11 to 30 slot 1, 31 to 45
	 * slot 2, 46 to 60 slot 3, 61 to 89 slot 4, and 90 or more slot 5.
	 */
	private void putChargeLevel() {
		if (level < 11) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[0]));
		} else if (level > 10 && level < 31) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[1]));
		} else if (level > 30 && level < 46) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[2]));
		} else if (level > 45 && level < 61) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[3]));
		} else if (level > 60 && level < 90) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[4]));
		} else if (level > 89) {
			icon.setBackgroundDrawable(new BitmapDrawable(image[5]));
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is let go at detach, so a view attached again listens again
		if (state == null) {
			registerBatteryListener();
		}
	}
	
	/**
	 * Stops the 1 s reposting and the receiver so nothing keeps driving a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animator.removeCallbacks(battery_charge_animation);
		context.unregisterReceiver(state);
		state = null;
	}
}
