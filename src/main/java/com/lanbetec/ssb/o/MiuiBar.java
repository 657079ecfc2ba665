/*
 * Draws a thin battery bar: the view itself is the track and one child LinearLayout is the fill,
 * sized through its layout params. When the preference is off, no child or receiver is created,
 * and every override checks is_active before using them. While not charging, the receiver shows a
 * still bar at the level's share of the track; while charging, it loops a four-phase sweep. Those
 * phases are Runnables chained on one Handler, each reading ANIMATION_DELAY, ANIMATION_SPACING,
 * BAR_SIZE_H and LIMITS_WIDTH, so animation_config and bar_config must run before animation_start.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanbetec.ssb.BarService;

public class MiuiBar extends LinearLayout {
	
	public enum Mode {
		DETERMINATE,
		INDETERMINATE
	}
	
	private Context context;
	private BroadcastReceiver state;

	private Handler animation = new Handler();

	private LinearLayout bar;
	private LinearLayout limits;

	/**
	 * Milliseconds between frames and pixels added or removed per frame; in DETERMINATE mode the
	 * spacing is the bar's final width.
	 */
	private int ANIMATION_DELAY = 2;
	private int ANIMATION_SPACING = 10;
	private int BAR_SIZE_W = 0;
	private int BAR_SIZE_H = 100;
	private int BAR_CORNER = 0;
	private int BAR_BACKGROUND = Color.WHITE;
	private int[] COLORS = {Color.BLACK,Color.TRANSPARENT};

	/**
	 * Track width captured at each animation_start; the phase runnables use it as their end point.
	 */
	private int LIMITS_WIDTH;

	private int level;

	private Runnable basic_one;
	private Runnable basic_two;
	private Runnable basic_three;
	private Runnable basic_four;

	protected boolean is_plugged = false;
	protected boolean is_animating = false;
	private boolean is_active = true;

	public MiuiBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setId(888);
		this.context = context;
		
		this.is_active = BarService.preferencias.isBatteryMiuiType();
		
		if (is_active) {
			init();
			
			// Defaults are 2 ms frames, 10 px steps, and a 2 px tall full-width track with a
			// transparent background. c[1] stays 0, which is Color.TRANSPARENT, so the fill fades
			// from the chosen color to clear.
			animation_config(2, 10);
			
			int[] c = new int[2];
			c[0] = BarService.preferencias.getBatteryMiuiColor();
			
			bar_config(2, 0, 0, Color.TRANSPARENT, c);
			
			registerBatteryListener();
		}
	}

	public MiuiBar(Context context) {
		super(context);
		setId(888);
		this.context = context;
		
		this.is_active = BarService.preferencias.isBatteryMiuiType();
		
		if (is_active) {
			init();
			
			animation_config(2, 10);
			
			int[] c = new int[2];
			c[0] = BarService.preferencias.getBatteryMiuiColor();
			
			bar_config(2, 0, 0, Color.TRANSPARENT, c);
			
			registerBatteryListener();
		}
	}
	
	private void init() {
		limits = this;
		
		bar = new LinearLayout(context);
		addView(bar);
	}

	public void animation_config(int delay, int spacing) {
		ANIMATION_DELAY = delay;
		ANIMATION_SPACING = spacing;
	}

	private void registerBatteryListener() {
		state = new BatteryState();
		IntentFilter batery_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batery_filter.addAction(Intent.ACTION_POWER_CONNECTED);
		try {
			context.registerReceiver(state, batery_filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class BatteryState extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Charging and unknown start the sweep, as does ACTION_POWER_CONNECTED, which carries
			// no status. Discharging, not charging and full show the level instead.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_UNKNOWN
					|| Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
				is_plugged = true;
				if (!is_animating) {
					// The level branch sets the spacing to the fill width, so the defaults are
					// restored before the sweep starts.
					animation_stop();
					animation_config(2, 10);
					
					int[] c = new int[2];
					c[0] = BarService.preferencias.getBatteryMiuiColor();
					
					bar_config(2, 0, 0, Color.TRANSPARENT, c);
					
					animation_start(Mode.INDETERMINATE);
					is_animating = true;
				}
			}
			else {
				is_plugged = false;
				if (is_animating) {
					animation_stop();
					is_animating = false;
				}

				// Both ends share the chosen color, so the level bar is solid rather than faded.
				final int[] c = {BarService.preferencias.getBatteryMiuiColor(),BarService.preferencias.getBatteryMiuiColor()};
				
				bar_config(2, 0, 0, Color.TRANSPARENT, c);
				
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// Before layout, getWidth() is 0, which makes the bar 0 wide until onSizeChanged
				// applies the level. For a 480 px track at level 75, wi = 75*480/100 = 360.
				int wd = limits.getWidth();
				int wi = level*wd/100;
				
				// Delay 0 and spacing wi: the DETERMINATE start just sets the fill to wi pixels
				// wide.
				animation_config(0, wi);
				animation_start(Mode.DETERMINATE);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The sticky battery broadcast arrives before layout, when the track is still 0 wide
		if (is_active && !is_plugged) {
			animation_config(0, level*w/100);
			animation_start(Mode.DETERMINATE);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is let go at detach, so a bar attached again listens again
		if (is_active && state == null) {
			registerBatteryListener();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (is_active && is_animating) {
			animation_stop();
			is_animating = false;
		}
		if (is_active) {
			context.unregisterReceiver(state);
			state = null;
		}
	}

	public synchronized void animation_stop() {
		animation.removeCallbacks(basic_one);
		animation.removeCallbacks(basic_two);
		animation.removeCallbacks(basic_three);
		animation.removeCallbacks(basic_four);
		// The fill collapses to 0 width at the current height, hiding it until the next start.
		LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(0,BAR_SIZE_H);
		bar.setLayoutParams(bar_params);
	}

	/**
	 * dh is the height and dw the track width in px, with 0 meaning fill the parent; br is the
	 * corner radius and cb the track color. The fill is reset to 0 wide.
	 */
	public void bar_config(int dh, int dw, int br, int cb, int[] c) {
		BAR_SIZE_W = dw;
		BAR_SIZE_H = dh;
		BAR_CORNER = br;
		BAR_BACKGROUND = cb;
		COLORS = c;

		LinearLayout.LayoutParams limits_params;

		switch (BAR_SIZE_W) {
		case 0:
			limits_params = new LayoutParams(LayoutParams.FILL_PARENT, BAR_SIZE_H);
			break;
		default:
			limits_params = new LayoutParams(BAR_SIZE_W, BAR_SIZE_H);
			break;
		}

		limits.setLayoutParams(limits_params);
		limits.setBackgroundColor(BAR_BACKGROUND);

		LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT);
		bar.setLayoutParams(bar_params);
	}

	public synchronized void animation_start(final Mode mode) {
		// Read once; if the track is not laid out yet it is 0, every phase ends after one frame
		// and the loop restarts to read it again.
		LIMITS_WIDTH = limits.getWidth();

		/**
		 * Normal move
		 */
		basic_one = new Runnable() {
			private int i=0;
			@Override
			public void run() {
				// Grows from the left edge by one step per frame; on a 480 px track with 10 px
				// steps that is 49 frames, the last 490 px wide.
				LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(i=i+ANIMATION_SPACING,BAR_SIZE_H);
				bar.setLayoutParams(bar_params);

				if (i < LIMITS_WIDTH+1) {
					// Schedule another frame if necessary
					animation.postDelayed(this, ANIMATION_DELAY);
				}
				else {
					animation.removeCallbacks(this);
					animation.postDelayed(basic_two, ANIMATION_DELAY);
				}
			}
		};
		/**
		 * Inverse reduction
		 */
		basic_two = new Runnable() {
			private int i=LIMITS_WIDTH;
			private int margin = 0;

			@Override
			public void run() {
				LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(i=i-ANIMATION_SPACING,BAR_SIZE_H);
				// Width shrinks as the left margin grows by the same step, so the right end stays
				// put while the left end moves right.
				bar_params.leftMargin = margin = margin+ANIMATION_SPACING;
				bar.setLayoutParams(bar_params);

				if (i > -1) {
					// Schedule another frame if necessary
					animation.postDelayed(this, ANIMATION_DELAY);
				}
				else {
					animation.removeCallbacks(this);

					// The gradient is flipped to left-to-right for the return pass, and the next
					// phase waits ten frame delays.
					GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,COLORS);
					gd.setCornerRadius(BAR_CORNER);
					bar.setBackgroundDrawable(gd);

					animation.postDelayed(basic_three, ANIMATION_DELAY*10);
				}

			}
		};
		/**
		 * Inverse move
		 */
		basic_three = new Runnable() {
			private int i=0;
			private int margin = LIMITS_WIDTH-1;

			@Override
			public void run() {
				LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(i=i+ANIMATION_SPACING,BAR_SIZE_H);
				// Starts at the right edge and grows leftward as the margin drops by one step per
				// frame.
				bar_params.leftMargin = margin = margin-ANIMATION_SPACING;
				bar.setLayoutParams(bar_params);

				if (i < LIMITS_WIDTH+1) {
					// Schedule another frame if necessary
					animation.postDelayed(this, ANIMATION_DELAY);
				}
				else {
					animation.removeCallbacks(this);
					animation.postDelayed(basic_four, ANIMATION_DELAY);
				}
			}
		};
		/**
		 * Shrink towards the left
		 */
		basic_four = new Runnable() {
			private int i=LIMITS_WIDTH;

			@Override
			public void run() {
				// New params carry no margin, so the fill jumps to the left edge and shrinks from
				// its right end.
				LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(i=i-ANIMATION_SPACING,BAR_SIZE_H);
				bar.setLayoutParams(bar_params);

				if (i > -1) {
					// Schedule another frame if necessary
					animation.postDelayed(this, ANIMATION_DELAY);
				}
				else {
					animation.removeCallbacks(this);
					// Restarting rebuilds all four runnables and rereads the track width, so the
					// sweep loops until animation_stop.
					animation_start(mode);
				}
			}
		};
		
		bar.setVisibility(VISIBLE);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,COLORS);
		gd.setCornerRadius(BAR_CORNER);
		bar.setBackgroundDrawable(gd);
		
		if (mode == Mode.DETERMINATE) {
			LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(ANIMATION_SPACING,BAR_SIZE_H);
			bar.setLayoutParams(bar_params);
		}
		else {
			animation.post(basic_one);
		}
	}
}
