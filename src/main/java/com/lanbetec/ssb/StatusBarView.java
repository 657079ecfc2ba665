/*
 * Draws a custom status bar as a FrameLayout whose child views come from an inflated layout and
 * whose bitmaps come from a Theme picked by a stored index. On attach it fills the fixed icons.
 * When BarService.IS_VISIBLE is set, it also sets up the clock, battery, notification counter,
 * coverage and carrier views from Preferencias and registers its receivers and a phone-state
 * listener. From then on callbacks drive the updates: minute ticks redraw the clock, battery
 * broadcasts set the battery text, icon and bar animation on the batteryAnim handler, the listener
 * swaps the signal and data icons, and RSSI broadcasts redraw the wifi icon. The flags charging
 * and airplaneON, the display width and the current animation runnable are shared by these
 * callbacks. Detach and configuration changes clear pending animation steps.
 */
package com.lanbetec.ssb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.themes.Ssb_circle;
import com.lanbetec.ssb.themes.Ssb_cloudy;
import com.lanbetec.ssb.themes.Ssb_ginger_red;
import com.lanbetec.ssb.themes.Ssb_gingerbread;
import com.lanbetec.ssb.themes.Ssb_honeycomb;
import com.lanbetec.ssb.themes.Ssb_icecream;
import com.lanbetec.ssb.themes.Ssb_mblur;
import com.lanbetec.ssb.themes.Ssb_meizu;
import com.lanbetec.ssb.themes.Ssb_miui;
import com.lanbetec.ssb.themes.Ssb_optimus;
import com.lanbetec.ssb.themes.Ssb_touchwiz;
import com.lanbetec.ssb.themes.Ssb_tron;
import com.lanbetec.ssb.themes.Ssb_wp7;
import com.lanbetec.ssb.themes.Ssb_xarc;
import com.lanbetec.ssb.themes.Theme;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Every prepare method looks its views up with findViewById, so they only work once the layout has
 * been inflated; onAttachedToWindow calls them.
 */
public class StatusBarView extends FrameLayout {
	private Context context;
	BarService mService;
	int mStartX;
	int mStartY;
	
	
	View mDate;
	ViewGroup mNotificationIcons;
	 ViewGroup mStatusIcons;
	 
	 private ImageView senal,type;
	private TelephonyManager tel;
	private SignalListener mSignalListener;
	private TextView bateria,reloj,carrier,notify,date;
	private LinearLayout dateLayout;
	private RelativeLayout iconLayout;
	/**
	 * Static, so it is shared by all instances of this view. It is set only in prepareBattery when
	 * the MIUI-type battery preference is on, and setBateria and the animation runnable only touch
	 * it under that same preference.
	 */
	private static View miuiBat;
	/**
	 * Display width in pixels, read on attach and again on configuration change. The bar length
	 * for a level is (width / 100) * level; for example, width 480 gives 4 px per percent, so 50%
	 * gives 200 px.
	 */
	private int MIUI_bar_with;
	/**
	 * Month names from R.array.months, indexed by the zero-based Calendar.MONTH in date formats 5
	 * to 7. They are loaded only when the bar is visible at attach.
	 */
	private String[] months;
	
	/**
	 * Static and reassigned by every constructor call, so all instances read the set that was
	 * created and loaded last.
	 */
	private static Preferencias preferencias;
	private Theme themeClass;
	
	
	
	static final int DIM_ANIM_TIME = 400;
	static int LIGHT = 50;

    FixedSizeDrawable mBackground;
    
    /**
     * Registered for ACTION_BATTERY_CHANGED in registerIntentReceivers.
     */
    private final BroadcastReceiver bat = new BatteryLife(); 
    /**
     * BatteryLife writes charging. The animation runnable reads it to decide whether to repost
     * itself, and onConfigurationChanged reads it too. SignalListener writes airplaneON from the
     * system airplane-mode setting.
     */
    private boolean airplaneON = false,charging=false;
    
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the view, and posted animation steps run there.
     */
    protected final Handler batteryAnim = new Handler();
    /**
     * Rebuilt on each battery broadcast while the MIUI-type preference is on. It stays null until
     * the first such broadcast.
     */
    protected Runnable batteryAnimUpdater;
   
    /**
     * Registered for TIME_TICK in prepareClock. That broadcast arrives once a minute, so the clock
     * text changes on each minute boundary.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			reloj();
		}     
    };
    
    
	/**
	 * Preferences are loaded here, before attach, because onAttachedToWindow reads the theme index
	 * from them first.
	 */
	public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        //Creamos las preferencias y las cargamos
        preferencias = new Preferencias(this.context);
        preferencias.load();
        
    }
	
	@Override
    protected void onAttachedToWindow() {
        // The theme has to be chosen before any prepare method runs, since each of them calls
        // themeClass.getBitmap. Index 13 gives Ssb_tron, and any value outside 0 to 13 falls back
        // to Ssb_meizu, the same as 0.
        super.onAttachedToWindow();
        
      //Cargamos el theme actual
        switch (preferencias.getCurrentTheme()){
        case 0:
        	themeClass = new Ssb_meizu();
        	break;
        case 1:
        	themeClass = new Ssb_miui();
        	break;
        case 2:
        	themeClass = new Ssb_honeycomb();
        	break;
        case 3:
        	themeClass = new Ssb_gingerbread();
        	break;
        case 4:
        	themeClass = new Ssb_optimus();
        	break;
        case 5:
        	themeClass = new Ssb_wp7();
        	break;
        case 6:
        	themeClass = new Ssb_cloudy();
        	break;
        case 7:
        	themeClass = new Ssb_icecream();
        	break;
        case 8:
        	themeClass = new Ssb_touchwiz();
        	break;
        case 9:
        	themeClass = new Ssb_ginger_red();
        	break;
        case 10:
        	themeClass = new Ssb_circle();
        	break;
        case 11:
        	themeClass = new Ssb_xarc();
        	break;
        case 12:
        	themeClass = new Ssb_mblur();
        	break;
        case 13:
        	themeClass = new Ssb_tron();
        	break;
        default: themeClass = new Ssb_meizu();
        }
        
        // Runs whether or not the bar is visible, so the fixed icons get theme bitmaps even when
        // none of the receivers below is registered.
        prepareLayouts();
        MIUI_bar_with = BarService.mWM.getDefaultDisplay().getWidth();
        // When this is false, bateria, reloj, senal, type and carrier are never looked up and
        // nothing is registered.
        if (BarService.IS_VISIBLE) {
        	months = this.getResources().getStringArray(R.array.months);
	        
	        // The views are looked up and configured before any receiver is registered, because
	        // every callback writes straight into them.
	        prepareClock();
	        
	        prepareBattery();
	        
	        prepareNotify();
	        
	        prepareCoverage();
	        
	        prepareCarrier();
	        
	        
	        
	        // Must come after prepareBattery and prepareCoverage, because the battery receiver
	        // writes to bateria and miuiBat and the RSSI receiver writes to type. Battery-changed
	        // is a sticky broadcast, so the current state arrives soon after registration instead
	        // of waiting for a change.
	        registerIntentReceivers();
	        invalidate();
        	
        }
    }
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
    }

	
	
	
	/**
	 * Finds the date area and the icon container that the fade animations swap between. It then
	 * gives each fixed notification and system icon its theme bitmap; their visibility is left as
	 * the layout defines it. bt and blueicon get the same bitmap.
	 */
	private void prepareLayouts(){
		dateLayout = (LinearLayout) findViewById(R.id.date);
		date = (TextView) findViewById(R.id.dateText);
		iconLayout = (RelativeLayout) findViewById(R.id.barra);
        //Cargamos las imagenes de las notificaciones y las colocamos
        ImageView devel = (ImageView) findViewById(R.id.devel);
        devel.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_adb()));
        
        ImageView usb = (ImageView) findViewById(R.id.usb);
        usb.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_usb()));
        
        ImageView alarm = (ImageView) findViewById(R.id.alarm);
        alarm.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_notify_alarm()));
        
        ImageView message = (ImageView) findViewById(R.id.message);
        message.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_notify_chat()));
        
        ImageView call = (ImageView) findViewById(R.id.call);
        call.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_notify_missed_call()));
        
        ImageView sms = (ImageView) findViewById(R.id.imageView1);
        sms.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_notify_mail()));
        
        ImageView headset = (ImageView) findViewById(R.id.headset);
        headset.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_headset()));
        
        ImageView bt = (ImageView) findViewById(R.id.bt);
        bt.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_bluetooth()));
        
        ImageView blueicon = (ImageView) findViewById(R.id.blueicon);
        blueicon.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_bluetooth()));
        
        
        ImageView gps = (ImageView) findViewById(R.id.gps);
        gps.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_gps_on()));
        
        ImageView silent = (ImageView) findViewById(R.id.silent);
        silent.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_ringer_silent()));
        
        ImageView vibrate = (ImageView) findViewById(R.id.vibrate);
        vibrate.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_ringer_vibrate()));
        
        // When the preference is off, alarmIcon keeps whatever image the layout gave it.
        if (preferencias.isAlarmIcon()){
        	ImageView alarmIcon = (ImageView) findViewById(R.id.alarmIcon);
            alarmIcon.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_notify_alarm()));
        }
	}
	
	/**
	 * reloj() runs once before registration so the text is right before the first minute tick. The
	 * receiver is registered even when the clock is hidden, so reloj() still runs on every tick.
	 */
	private void prepareClock() {
		//Creamos el reloj y preparamos el intent para escuchar
        reloj = (TextView)findViewById(R.id.tiempo);
        reloj.setVisibility(View.VISIBLE);
        reloj();
        IntentFilter intf = new IntentFilter("android.intent.action.TIME_TICK");
        context.registerReceiver(clockReceiver, intf);
        //Formateamos el reloj segun configuración
        if (preferencias.isClockVisible()){
        	reloj.setTypeface(switchFont(preferencias.getClockTextFont()));
        	reloj.setTextColor(preferencias.getClockTextColor());
        }else{
        	reloj.setVisibility(View.GONE);
        }
	}
	
	
	/**
	 * Starts with the empty-level bitmap and then applies the preferences. Both off makes the view
	 * GONE. Icon off clears only the background, and text off clears only the text. The real level
	 * arrives with the first battery broadcast.
	 */
	private void prepareBattery(){
		bateria = (TextView) findViewById(R.id.battery_status);
        bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_0())));
        bateria.setVisibility(View.VISIBLE);
        if (!preferencias.isBatteryIconVisible() && !preferencias.isBatteryTextVisible()){
        	bateria.setVisibility(View.GONE);
        }else{
        	bateria.setTypeface(switchFont(preferencias.getBatteryTextFont()));
        	bateria.setTextColor(preferencias.getBatteryTextColor());
        	if (!preferencias.isBatteryIconVisible()){
        		bateria.setBackgroundDrawable(null);
        	}
        	if (!preferencias.isBatteryTextVisible()){
        		bateria.setText("");
        	}
        }
        
        // The bar is shown in the preferred color here; its width is set later by setBateria or by
        // the animation runnable.
        if (preferencias.isBatteryMiuiType()){
        	miuiBat = findViewById(R.id.miuiBat);
            miuiBat.setVisibility(View.VISIBLE);
            miuiBat.setBackgroundColor(preferencias.getBatteryMiuiColor());
            
            
            
        }
        
	}
	
	/**
	 * With the text hidden, two spaces drawn in the transparent color still leave the view text
	 * that takes up width but shows nothing. The view is hidden entirely only when both text and
	 * icon are off.
	 */
	private void prepareNotify(){
		notify = (TextView) findViewById(R.id.notify);
        notify.setVisibility(View.VISIBLE);
        if (preferencias.isNotificationTextVisible()){
        	notify.setText("0");
        	notify.setTypeface(switchFont(preferencias.getNotificationTextFont()));
        	notify.setTextColor(preferencias.getNotificationTextColor());
        }else{
        	notify.setText("  ");
        	notify.setTextColor(getResources().getColor(R.color.transparent_color));
        }
        if (preferencias.isNotificationIconVisible()){
        	notify.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_notify_more())));
        }else{
        	notify.setBackgroundDrawable(null);
        }
        
        if (!preferencias.isNotificationIconVisible() && !preferencias.isNotificationTextVisible()){
        	notify.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Placeholder images are set before the listener is registered, so something is shown until
	 * the first callback. Hiding type afterwards is not final: onDataActivity sets it visible
	 * whenever mobile data is connected or connecting.
	 */
	private void prepareCoverage(){
		senal = (ImageView) findViewById(R.id.senal);
        senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
        senal.setVisibility(View.VISIBLE);
        type = (ImageView) findViewById(R.id.type);
        type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_1x()));
        type.setVisibility(View.VISIBLE);
        detectarCobertura();
        
        if (preferencias.isCoverageSignalVisible()){
        }else{
        	senal.setVisibility(View.GONE);
        }
        if (preferencias.isCoverageTypeVisible()){
        }else{
        	type.setVisibility(View.GONE);
        }
	}
	
	/**
	 * An empty custom text means the network operator name is used, cut to its first three
	 * characters and upper-cased; for example, "Operator" becomes "OPE". A hidden carrier is
	 * INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	private void prepareCarrier(){
		//Formateamos la operadora según configuración
        carrier = (TextView) findViewById(R.id.carrier);
        if (preferencias.isCarrierVisible()){
        	carrier.setTypeface(switchFont(preferencias.getCarrierTextFont()));
        	carrier.setTextColor(preferencias.getCarrierTextColor());
            carrier.setVisibility(View.VISIBLE);
            String text = preferencias.getCarrierText();
            if (text.equals("")){
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        		String carr = tm.getNetworkOperatorName();
        		if (carr.length() > 3){
        			carr = carr.substring(0, 3);
        		}
        		carrier.setText(carr.toUpperCase());
            }else{
            	
        		carrier.setText(text);
            }
        }else{
        	carrier.setVisibility(View.INVISIBLE);
        }

	}
	
	/**
	 * Keeps tel and mSignalListener in fields because onDetachedFromWindow passes the same pair
	 * with LISTEN_NONE to stop the callbacks.
	 */
	private void detectarCobertura(){
        mSignalListener = new SignalListener();
    	tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tel.listen(mSignalListener,  
        		PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        | PhoneStateListener.LISTEN_DATA_ACTIVITY
        | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        
    
    }
	/**
	 * Format 0 uses HOUR_OF_DAY (0 to 23) and format 1 uses HOUR (0 to 11). Minutes are
	 * zero-padded but hours are not, so 21:05 in format 1 shows "9:05".
	 */
	private void reloj(){
		
		Calendar calendario = new GregorianCalendar();
		// Any format other than 0 or 1 leaves the hour at 0, and it is then shown as "0".
		int hora = 0;
		switch (preferencias.getClockFormat()){
		case 0: 
			hora = calendario.get(Calendar.HOUR_OF_DAY);
			break;
		case 1:
			hora = calendario.get(Calendar.HOUR);
			break;
		}
		int minutos = calendario.get(Calendar.MINUTE);
		//Nos asugramos no poner 0 si la hora es 12 en mode 12 hrs
		if (hora == 0 && preferencias.getClockFormat() == 1){
			hora = 12;
		}
		String h = String.valueOf(hora);
		String m = String.valueOf(minutos);
		
		// Minute 7 becomes "07". Hours get no padding.
		if(m.length()<2){
			m="0"+m;
		}
		reloj.setText(h+":"+m);
		
		// The label is looked up on every call. Once set to GONE it is never made visible again
		// here.
		if (preferencias.isClockAMPMVisible()){
			if (calendario.get(Calendar.AM_PM) == Calendar.AM){
				((TextView)findViewById(R.id.ampm)).setText("A.M.");
			}else{
				((TextView)findViewById(R.id.ampm)).setText("P.M.");
			}
		}else{
			((TextView)findViewById(R.id.ampm)).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The ACTION_BATTERY_CHANGED and RSSI receivers both go through the view's context, the same
	 * one onDetachedFromWindow unregisters them from.
	 */
	private void registerIntentReceivers() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(bat, intentFilter);
        context.registerReceiver(rssiListener,new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    }
	
	/**
	 * Shows the devel icon only when the ADB_ENABLED setting reads "1", and always shows the usb
	 * icon. Only the USB-charging branch of BatteryLife calls it.
	 */
	private void usbADB(){
		String devmode = android.provider.Settings.System.getString(context
				.getContentResolver(),
				android.provider.Settings.System.ADB_ENABLED);
		ImageView devel = (ImageView) findViewById(R.id.devel);
		if (devmode.equals("1")){
			devel.setVisibility(View.VISIBLE);
		}else{
			devel.setVisibility(View.GONE);
		}
		
		findViewById(R.id.usb).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Level is the battery percentage from the broadcast. With juice on, the bands are: 0 to 10
	 * gives battery_0, 11 to 30 gives battery_20, 31 to 45 gives battery_40, 46 to 60 gives
	 * battery_60, 61 to 89 gives battery_80, and 90 and up gives battery_100. For example, 37
	 * shows battery_40. With juice off, the icon is always battery_0.
	 */
	private void setBateria(int level) {
		if (preferencias.isBatteryTextVisible()){
			bateria.setText(String.valueOf(level));
        }else{
        	bateria.setText("");
        }
        if (preferencias.isBatteryIconVisible()){
        	if (preferencias.isBatteryJuiceVisible()){
        		if(level < 11){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_0())));
                }else if(level > 10 && level < 31){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_20())));
                }else if(level > 30 && level < 46){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_40())));
                }else if(level > 45 && level < 61){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_60())));
                }else if(level > 60 && level < 90){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_80())));
                }else if(level > 89){
                	bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_100())));
                }
        	}else{
        		bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_0())));
        	}
        	
        }else{
        	// Only the icon is cleared, so the text stays when it is on, as in prepareBattery.
        	bateria.setBackgroundDrawable(null);
        }
        
        if (preferencias.isBatteryMiuiType()){
        	
        	// Integer division drops the remainder, so width 720 gives 7 px per percent and level
        	// 100 gives 700 px, short of the full width. Any width under 100 gives 0.
        	int pixPart = MIUI_bar_with / 100;
    		int barSize = level *pixPart;
    		// Reuses the bar's current height, which is 0 before its first layout pass.
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barSize,miuiBat.getHeight());
    		
    		miuiBat.setLayoutParams(params);
        }
	}
	
	/**
	 * The plugged extra is 0 when not charging and 2 for USB. Any other value (AC, wireless,
	 * dock) takes the AC branch.
	 */
	public class BatteryLife extends BroadcastReceiver {
		/**
		 * The animation runnable sets this true on its first run and false once it sees charging
		 * is off. The charging branches check it so that a second chain is not started while one
		 * is running.
		 */
		private boolean initAnim;
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Defaults to 0 when the extra is missing, which counts as not charging.
        	int plugged = intent.getIntExtra("plugged",0);
        	
            // The USB branch also shows the adb and usb icons through usbADB. It stores no level,
            // so the icon shows charge_anim5 or battery_0 whatever the charge is.
            if (plugged == BatteryManager.BATTERY_PLUGGED_USB){ //Cargando por USB
            	charging = true;
            	usbADB();
            	
            	if (preferencias.isBatteryIconVisible()){
            		if (preferencias.isBatteryJuiceVisible()){
            			
            			bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_charge_anim5())));
            		}else{
            			bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_0())));
            		}
            		
                	
                }
            	if (preferencias.isBatteryTextVisible()){
            		bateria.setText("Ch");
            	}
            	
            	
            	if (preferencias.isBatteryMiuiType()){
            		if (!initAnim){
            			// As in the AC branch, this posts the runnable built for an earlier
            			// broadcast; the one for this intent is built further down.
            			batteryAnim.post(batteryAnimUpdater);
            		}
            		
            	}
            	
            	
            }else
            	if (plugged != 0){ //Cargando por AC, inalámbrica o base
            	charging = true;
            	if (preferencias.isBatteryIconVisible()){
            		if (preferencias.isBatteryJuiceVisible()){
            			bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_charge_anim5())));
            		}else{
            			bateria.setBackgroundDrawable(new BitmapDrawable(themeClass.getBitmap(themeClass.get_stat_sys_battery_0())));
            		}
            		
            	}
            	
            	if (preferencias.isBatteryTextVisible()){
            		if (!initAnim){
            			bateria.setText("Ch");
            		}
            		
            	}
            	
            	findViewById(R.id.devel).setVisibility(View.GONE);
            	findViewById(R.id.usb).setVisibility(View.GONE);
            	
            	if (preferencias.isBatteryMiuiType()){
            		
            			// At this point batteryAnimUpdater still holds the runnable built for an
            			// earlier broadcast; the one for this intent is built further down. As in
            			// the USB branch, no second chain is posted while one runs.
            			if (!initAnim){
            				batteryAnim.post(batteryAnimUpdater);
            			}
            		
            	}
                
            	
            }else{ //No se está cargando
        		
            	charging = false;
            	// This removes only pending posts of the runnable held right now. A chain started
            	// by an older runnable stops on its own next step, because it reads charging as
            	// false.
            	batteryAnim.removeCallbacks(batteryAnimUpdater);
            	
	            findViewById(R.id.devel).setVisibility(View.GONE);
	            findViewById(R.id.usb).setVisibility(View.GONE);
	            // Defaults to 0 when the extra is missing.
	            int level = intent.getIntExtra("level", 0);
	            SharedPreferences settings = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        // Stored so that onConfigurationChanged can redraw the battery without waiting for
		        // a broadcast. Only this non-charging branch writes it.
		        editor.putInt("batteryState", level);
		        editor.commit();
	            
	            setBateria(level);
            }
            
          
            // A new runnable is built on every broadcast while the preference is on. It captures
            // this intent, so its level comes from the latest broadcast.
            if (preferencias.isBatteryMiuiType()){
            	
            	
            	
            	// Each run grows the bar by one pixel until it reaches the display width, then
            	// snaps back to the level length, and reposts every 100 ms while charging. For
            	// example, width 480 and level 50 give barSize 240: the bar grows from 240 to 480
            	// in 240 steps of 100 ms (about 24 s) and then restarts at 240.
            	batteryAnimUpdater = new Runnable() {
            		int level = intent.getIntExtra("level", 0);
            		int pixPart = MIUI_bar_with / 100;
            		int barSize = level *pixPart;
            		// Read once when the runnable is built, so it is 0 if the bar has not been
            		// laid out yet.
            		int barH = miuiBat.getHeight();
                    // nbs is the width currently drawn. nMIUI_bar_with remembers the display width
                    // the sizes were computed for, so a width change can be detected.
                    int nbs = barSize, nMIUI_bar_with = MIUI_bar_with;
                    
                    
                	@Override
                    public void run() {
                		/*Habilitamos un booleano para que no se inicie
    					 * la animación más de una vez seguida*/
                		initAnim = true;
                		
                		
                		
                		// Once the bar reaches the full width, it restarts from the level length.
                		if (nbs < MIUI_bar_with){
                			nbs++;
                			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nbs,barH);
                    		miuiBat.setLayoutParams(params);
                		}else{
                			nbs=barSize;
                			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nbs,barH);
                    		miuiBat.setLayoutParams(params);
                		}
                		
                		// onConfigurationChanged updates MIUI_bar_with, so a rotation is caught
                		// here and the level length is recomputed for the new width.
                		if (nMIUI_bar_with != MIUI_bar_with){
                			level = intent.getIntExtra("level", 0);
                    		pixPart = MIUI_bar_with / 100;
                    		barSize = level *pixPart;
                    		nbs = barSize;
                    		nMIUI_bar_with = MIUI_bar_with;
                		}
                		
                		// When charging has stopped, the chain ends and the bar is left at its
                		// level length instead of mid-animation.
                		if (!charging){
                			/*Desactivamos el booleano al terminar la animación*/
        					initAnim = false;
                			batteryAnim.removeCallbacks(this);
                			nbs=barSize;
                			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nbs,barH);
                    		miuiBat.setLayoutParams(params);
                		}else{
                			batteryAnim.postDelayed(this, 100);	
                		}
                		
                		
                	}
                };
                
                // The first step goes through View.post, which queues it on the UI thread. Later
                // steps repost through batteryAnim. Nothing is posted while initAnim shows that a
                // chain is already running.
                if (charging){
                	if (!initAnim){
                		post(batteryAnimUpdater);
                	}
                }
            }
            
            
            TextView percentage=(TextView)findViewById(R.id.batP);
            
            // Visibility follows Options.preferencias, while color and font come from this view's
            // preferencias. Once the label is set to GONE, this receiver never makes it visible
            // again.
            if(Options.preferencias.isBatteryPercentageVisible())
            {
            	percentage.setText(intent.getIntExtra("level", 0)+"%");
            	percentage.setTextColor(preferencias.getBatteryTextColor());
            	percentage.setTypeface(switchFont(preferencias.getBatteryTextFont()));
            }else
            	percentage.setVisibility(View.GONE);
        }
    }
	
	/**
	 * RSSI is in negative dBm and is made positive first. Below 30 gives wifi_signal_4, 30 to 49
	 * gives 3, 50 to 69 gives 2, and 70 or more gives 1; for example, -45 dBm becomes 45 and shows
	 * signal_3. It draws into type, the same view used for the mobile data icon.
	 */
	private void wifiSignal(){
		WifiManager wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int signal = Math.abs(wfm.getConnectionInfo().getRssi());
		
		if(preferencias.isCoverageTypeVisible()){
			type.setVisibility(View.VISIBLE);
			if (signal < 30){
				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_wifi_signal_4()));
			}else if(signal >= 30 && signal < 50){
				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_wifi_signal_3()));
			}else if(signal >= 50 && signal < 70){
				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_wifi_signal_2()));
			}else if(signal >= 70){
				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_wifi_signal_1()));
			}
		}
		
		
	}

	/**
	 * Keeps serviceON and netType between callbacks. netType is updated only in onDataActivity
	 * while mobile data is connected, and onSignalStrengthsChanged reads it to pick a measurement.
	 * Until then it stays 0, which takes the GSM path.
	 */
	public class SignalListener extends PhoneStateListener {
    	  private NetworkInfo.State mobile, wifi;
    	  private ConnectivityManager conMan;
    	  private boolean serviceON = true;
    	  
    	  private int netType = 0;
    	
    	  public SignalListener(){
    		  	// Uses the outer view's context, so the listener must be created after the
    		  	// constructor has stored it, as detectarCobertura does.
    		  	conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	  }
    	
    	  @Override
    	  public void onServiceStateChanged(ServiceState serviceState) {
    		  super.onServiceStateChanged(serviceState);
    		  // Power off, emergency-only and out-of-service all mean no usable service. The
    		  // airplane-mode setting then picks the flight-mode icon or the null icon. Any other
    		  // state sets serviceON back to true.
    		  switch (serviceState.getState()){
	            case ServiceState.STATE_POWER_OFF:
	            case ServiceState.STATE_EMERGENCY_ONLY:
	            case ServiceState.STATE_OUT_OF_SERVICE:
	            	airplaneON = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
	            	if (airplaneON){
	        			senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_flightmode()));
	            	}else{
	        			senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
	            	}
	            	serviceON = false;
	            	if (preferencias.isCoverageTypeVisible()){
	            		type.setVisibility(View.GONE);
	            	}
	            	break;
	            default:
	            		serviceON = true;
	            		if (preferencias.isCoverageTypeVisible()){
		            		type.setVisibility(View.VISIBLE);
		            	}
	            		break;
            }
    	  }
    	  
    	  @Override
    	  public void onDataActivity(int direction) {
    	    super.onDataActivity(direction);
    	    
    	        // Both states are read on every data activity event. The mobile result picks the
    	        // data icon first, and the wifi check at the end can overwrite it.
    	        mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    	        wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    	        
    	        
    	        
    	        if (mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING) { 
    	        	type.setVisibility(View.VISIBLE);
    	        	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        	netType = tm.getNetworkType();
	    	        	// EDGE and EVDO/EHRPD share the "e" icons. HSPAP, HSDPA and HSUPA use "h",
	    	        	// GPRS uses "g", UMTS and HSPA use "3g", and LTE uses "4g". Every other
	    	        	// type gets connected_1x with no direction arrows.
	    	        	switch (netType){
	        	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        	        	// IN, OUT and INOUT pick the arrow icons. Any other direction value
	        	        	// falls to the plain connected icon.
	        	        	switch (direction) {
	        				case TelephonyManager.DATA_ACTIVITY_IN:
	        				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_in_e()));
	        					break;
	        				case TelephonyManager.DATA_ACTIVITY_OUT:
	        				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_out_e()));
	            				break;
	        				case TelephonyManager.DATA_ACTIVITY_INOUT:
	        				   type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_inandout_e()));
	        					break;
	        				default:
	        					type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_e()));
	        					break;
	                		}
	    	                break;

	        	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	    	                 switch (direction) {
	    	         				case TelephonyManager.DATA_ACTIVITY_IN:
	    	         				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_in_h()));
	    	         					break;
	    	         				case TelephonyManager.DATA_ACTIVITY_OUT:
	    							type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_out_h()));
									break;
									
	    	         				case TelephonyManager.DATA_ACTIVITY_INOUT:
	    							type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_inandout_h()));
	    							break;
	    							default:
	    							type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_h()));
	    	                }
	    	                
	    	                break;

        	    	        case TelephonyManager.NETWORK_TYPE_GPRS:
    	        	        	switch (direction) {
					    		    case TelephonyManager.DATA_ACTIVITY_IN:
					    		    type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_in_g()));
					    			    break;
					    		    case TelephonyManager.DATA_ACTIVITY_OUT:
					    		    type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_out_g()));
		        				    break;
		        				    case TelephonyManager.DATA_ACTIVITY_INOUT:
		        				    type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_inandout_g()));
		        					break;
		        				default:
		        					type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_g()));
		                        }
		        	            break;

	        	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        	        	switch (direction) {
		    				case TelephonyManager.DATA_ACTIVITY_IN:
		    				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_in_3g()));
		    					break;
		    				case TelephonyManager.DATA_ACTIVITY_OUT:
		    				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_out_3g()));
						    break;
						    case TelephonyManager.DATA_ACTIVITY_INOUT:
						    type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_inandout_3g()));
							break;
						    default:
						    type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_3g()));
		                }
		        	                                        
		        	    break;
		        	    case TelephonyManager.NETWORK_TYPE_LTE:
		        	        	switch (direction) {
			    				case TelephonyManager.DATA_ACTIVITY_IN:
			    				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_in_4g()));
			    				break;
			    				case TelephonyManager.DATA_ACTIVITY_OUT:
			    				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_out_4g()));
			    				break;
			    				case TelephonyManager.DATA_ACTIVITY_INOUT:
			    				type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_inandout_4g()));
						        break;
						        default:
						        type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_4g()));
		                	}
		                    break;

	        	        default:
	        	        	type.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_data_connected_1x()));
		        	            break;
	    	                
	    	                
	    	            }
    	        	    	        	
    	        }else {
    	        	// Without mobile data the signal icon is reset to flight mode or null, and the
    	        	// data type icon is hidden.
    	        	airplaneON = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
	            	if (airplaneON){
	        			senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_flightmode()));
	            	}else{
	        			senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
	            	}
	            	type.setVisibility(View.GONE);
    	      }
    	        
    	        // Runs last so the wifi icon wins over the mobile one. For example, with mobile
    	        // down and wifi up, type is first hidden and then wifiSignal sets it visible with
    	        // the wifi bars, if the preference allows.
    	        if (wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING) { 
    	        	
    	        	wifiSignal();
    	        	
    	      }
    	  }
    	  /*
		    * Este evento se produce cuando la cantidad de potencia de la señal cambia.
		    * La fuerza de la señal se categoriza según la tecnología.
		    */
    	  @Override
    	    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    	        super.onSignalStrengthsChanged(signalStrength);
    	        	// Airplane mode is checked before lost service, so it wins when both hold.
    	        	// Either one hides the data type icon.
    	        	if (airplaneON || !serviceON){
    	        		if (airplaneON){
    	        			senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_flightmode()));
    	        			type.setVisibility(View.GONE);
    	        		}else
    	        		if (!serviceON){
    	            		senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
    	        			type.setVisibility(View.GONE);
    	            	}
    	        		
    	        	}else{
    	        		int signal;
        	        	switch (netType){
    		        	// The CDMA dBm value is made positive and banded: over 110 gives signal_1,
    		        	// 81 to 110 gives 2, 65 to 80 gives 3, and under 65 gives 4. For example,
    		        	// -95 dBm becomes 95 and shows signal_2.
    		        	case TelephonyManager.NETWORK_TYPE_CDMA:
    		        		signal = signalStrength.getCdmaDbm();
    		        		signal = Math.abs(signal);
    		        				if( signal > 110 ){ //Muy baja señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_1()));
    		        				}else if(signal > 80 && signal < 111){ //Baja-Media señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_2()));
    		        				}else if(signal > 64 && signal < 81){ //Media-Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_3()));
    		        				}else if(signal < 65){ // Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_4()));
    		        				}else{
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
    		        				}
    		        				break;
    		        			
    		        	case TelephonyManager.NETWORK_TYPE_EVDO_0:
    		        	case TelephonyManager.NETWORK_TYPE_EVDO_A:
    		        	case TelephonyManager.NETWORK_TYPE_EVDO_B:
    		        	case TelephonyManager.NETWORK_TYPE_EHRPD:
    		        		// EVDO and EHRPD use the same bands as CDMA, but applied to the EVDO
    		        		// dBm reading.
    		        		signal = signalStrength.getEvdoDbm();
    		        		signal = Math.abs(signal);
    		        				if( signal > 110 ){ //Muy baja señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_1()));
    		        				}else if(signal > 80 && signal < 111){ //Baja-Media señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_2()));
    		        				}else if(signal > 64 && signal < 81){ //Media-Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_3()));
    		        				}else if(signal < 65){ // Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_4()));
    		        				}else{
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
    		        				}
    		        				break;
    		        		
    		        		
    		        		default: // Todas las demás
    		        			signal = signalStrength.getGsmSignalStrength();
    		        			// The GSM strength is multiplied by 5 to get a rough percentage,
    		        			// then banded at 25, 50 and 75. For example, 5 gives 25 and shows
    		        			// signal_1, 12 gives 60 and shows signal_3, and 16 gives 80 and
    		        			// shows signal_4.
    		        			signal = (signal*100)/20;
    		        				if(signal < 26 ){ //Muy baja señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_1()));
    		        				}else if(signal > 25 && signal < 51){ //Baja-Media señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_2()));
    		        				}else if(signal > 50 && signal < 76){ //Media-Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_3()));
    		        				}else if(signal > 75){ // Alta señal
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_4()));
    		        				}else{
    		        					senal.setImageBitmap(themeClass.getBitmap(themeClass.get_stat_sys_signal_null()));
    		        				}
    		        				break;
    		        				
    		        	
    		        }
    	        	}
    	        	
    	        
    	    }
    	};
	private BroadcastReceiver rssiListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			 // Redraws the wifi icon on every RSSI change, whatever the mobile data state.
			 if (WifiManager.RSSI_CHANGED_ACTION.equals(action)){
				 wifiSignal();
			 }
			
		}
	};
	
	
     
  
   
	/*------------------------------------ANIMACIONES------------------------------------------*/
	
	void showSubBar() {
			// Only when the date is enabled: the date text is refreshed first, then the icons fade
			// out while the date fades in. INVISIBLE keeps the icon container's space in the
			// layout.
			if (preferencias.isDateVisible()){
			updateDate();
			Animation fadeInAnim = AnimationUtils.loadAnimation(context,R.anim.fade_in_fast);
			dateLayout.startAnimation(fadeInAnim);
			dateLayout.setVisibility(View.VISIBLE);
			
			Animation fadeOutAnim = AnimationUtils.loadAnimation(context,R.anim.fade_out_fast);
			iconLayout.startAnimation(fadeOutAnim);
			iconLayout.setVisibility(View.INVISIBLE);	
		}
	}
	
	void showOriginalBar() {
		// Reverses showSubBar under the same date preference. With the preference off, neither
		// layout changes.
		if (preferencias.isDateVisible()){
		Animation fadeOutAnim = AnimationUtils.loadAnimation(context,R.anim.fade_out_fast);
		dateLayout.startAnimation(fadeOutAnim);
		dateLayout.setVisibility(View.INVISIBLE);
	
		Animation fadeInAnim = AnimationUtils.loadAnimation(context,R.anim.fade_in_fast);
		iconLayout.startAnimation(fadeInAnim);
		iconLayout.setVisibility(android.view.View.VISIBLE);
		}
		
		
	}
	
	
	public void setExpand(){
		
		
		// BarService.IS_EXPANDED picks whether to expand or collapse. The flag flips only when the
		// reflective call succeeds, but the layout swap below happens either way. If the call
		// throws, the next call tries the same direction again.
		if (!BarService.IS_EXPANDED){
		//Expandimos nosotros la barrar de notificaciones con este código
				Object service = context.getSystemService("statusbar");
				   try {
				       // StatusBarManager is reached by reflection on the object returned for the
				       // "statusbar" service name, and its expand method is called by name.
				       Class<?> statusbarManager =Class.forName("android.app.StatusBarManager");
				       Method expand = statusbarManager.getMethod("expand");
				       expand.invoke(service);
				       BarService.IS_EXPANDED = true;
				   }
				   catch (Exception e) {
				       e.printStackTrace();
				   }
				showSubBar();
		}else{ //Nos la cargamos
			Object service = context.getSystemService("statusbar");
			 try {
			       Class<?> statusbarManager =Class.forName("android.app.StatusBarManager");
			       // Same reflective path, calling collapse instead.
			       Method expand = statusbarManager.getMethod("collapse");
			       expand.invoke(service);
			       BarService.IS_EXPANDED = false;
			   }
			   catch (Exception e) {
			       e.printStackTrace();
			   }
			showOriginalBar();
			
		}
		
		
		

	}
	/**
	 * Formats 0 to 4 print numbers with no zero padding. MONTH has 1 added because Calendar counts
	 * months from 0; for example, day 5 with Calendar.MONTH 2 prints "5/3/" followed by the year
	 * in format 0. Formats 5 to 7 use the months array, and any other format leaves the text
	 * unchanged.
	 */
	private void updateDate(){
			if (date != null){
			Calendar calendario = new GregorianCalendar();
			switch (preferencias.getDateFormat()){
				case 0: date.setText(calendario.get(Calendar.DAY_OF_MONTH)+"/"+(calendario.get(Calendar.MONTH) + 1)+"/"+calendario.get(Calendar.YEAR)); //D/M/Y
						break;
					
				case 1: date.setText((calendario.get(Calendar.MONTH) + 1)+"/"+calendario.get(Calendar.DAY_OF_MONTH)+"/"+calendario.get(Calendar.YEAR)); //M/D/Y
						break;
						
				case 2: date.setText(calendario.get(Calendar.YEAR)+"/"+(calendario.get(Calendar.MONTH) + 1)+"/"+calendario.get(Calendar.DAY_OF_MONTH)); //Y/M/D 
						break;
				
				case 3: date.setText(calendario.get(Calendar.YEAR)+ "/"+ calendario.get(Calendar.DAY_OF_MONTH) +"/" + (calendario.get(Calendar.MONTH) + 1)); //Y/D/M   
						break;
								
				case 4: date.setText((calendario.get(Calendar.MONTH) + 1)+"/"+calendario.get(Calendar.YEAR)+"/"+calendario.get(Calendar.DAY_OF_MONTH)); //M/Y/D       
						break;
						
				case 5: date.setText(calendario.get(Calendar.DAY_OF_MONTH)+" "+months[calendario.get(Calendar.MONTH)]+" "+calendario.get(Calendar.YEAR)); //D M Y
						break;
					
				case 6: date.setText(months[calendario.get(Calendar.MONTH)]+" "+calendario.get(Calendar.DAY_OF_MONTH) +" "+calendario.get(Calendar.YEAR)); //M D Y
						break;
						
				case 7: date.setText(calendario.get(Calendar.YEAR)+" "+calendario.get(Calendar.DAY_OF_MONTH) +" "+ months[calendario.get(Calendar.MONTH)]); //Y D M 
						break;
						
			}
			}
	}
	

	
	
	/**
	 * Maps index 0 to 8 to a font file under assets/fonts. Any other value gets Clockopia, the
	 * same as 1. Each call creates a new Typeface from the asset.
	 */
	private Typeface switchFont(int i){
		Typeface tf;
		switch (i){
			case 0: 
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Annabel.ttf");
				break;
			case 1:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Clockopia.ttf");
				break;
			case 2:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.ttf");
				break;
			case 3:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Mailrays.ttf");
				break;
			case 4:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Pirulen.ttf");
				break;
			case 5:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
				break;	
			case 6:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Bauhausm.ttf");
				break;
			case 7:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
				break;
			case 8:
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto.ttf");
				break;
			default :
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/Clockopia.ttf");
				break;
		}
		
		return tf;
	}
	
	/**
	 * If the view was attached while BarService.IS_VISIBLE was false, none of the three receivers
	 * nor the phone listener were registered. The first unregister then throws and the rest are
	 * skipped.
	 */
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	   // Every animation step, also the one of a chain started by an older runnable
	   batteryAnim.removeCallbacksAndMessages(null);
	   try{
		   context.unregisterReceiver(rssiListener);
		   context.unregisterReceiver(bat);
		   context.unregisterReceiver(clockReceiver);
		   // LISTEN_NONE stops all callbacks for the listener registered in detectarCobertura.
		   tel.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
	   }catch (Exception e) {
		// Los receptores pueden no estar registrados
	   }
	  
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The running chain may be an older runnable, so every step is removed before the newest
		// is posted.
		batteryAnim.removeCallbacksAndMessages(null);
		// The new width is read before posting, so the runnable's width check recomputes the level
		// length. When not charging, that single run restores the bar to its level length for the
		// new width and stops.
		MIUI_bar_with = BarService.mWM.getDefaultDisplay().getWidth();
		batteryAnim.post(batteryAnimUpdater);
		// bateria is looked up only when the view was attached with the bar visible.
		if (!charging && bateria != null){
			SharedPreferences settings = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
			// Falls back to 100 when no level has been stored yet.
			setBateria(settings.getInt("batteryState", 100));
		}
		
	}
	
	/**
	 * Null until the view has been attached once.
	 */
	protected Theme getThemeClass(){
		return themeClass;
	}
	
}
