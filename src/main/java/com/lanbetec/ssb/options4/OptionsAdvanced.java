/*
 * Advanced settings screen: the activity loads the row labels into a static array, stores itself
 * in a static context and shows a banner ad for non-premium users. The nested list fragment's
 * adapter then builds one row per label. Each row reads and writes settings on the shared static
 * Options.preferencias object. The adapter reads context and listValues, so the activity's
 * onCreate must run before the fragment sets its adapter.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.util.FullScreenForRoot;
import com.lanbetec.util.dragdrop.DragActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class OptionsAdvanced extends SherlockFragmentActivity {

	/**
	 * Static so that the static nested fragment and its adapter can inflate rows and start
	 * activities. It is set in onCreate and holds the most recently created instance.
	 */
	static Context context;
	/**
	 * Supplies the adapter's row count and labels, so it must be filled in onCreate before any row
	 * is built.
	 */
	private static String[] listValues = null;
	private static String DIR = "/Android/data/com.lanbetec.ssb";

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.options_list_advanced);
		
		setTitle("高级设置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listValues = getResources().getStringArray(R.array.optionsAdvanced);

		// Options.preferencias is shared static state; it is loaded on first use so that the
		// premium check below has an object to call.
		if( Options.preferencias == null )
			Options.prefs2APP(this);
		
		// The banner is added to the adsop layout only when isPremiumUser() does not equal the
		// ANDROID_ID constant string.
		if( ! Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID) ){
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			layout.addView(adView);
			
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Plays the slide-in animation on each resume, and onPause plays the matching slide-out
		// pair.
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	static String getWorkingDir()
	{
		// Builds e.g. "<external storage root>/Android/data/com.lanbetec.ssb", the folder that
		// holds the l.ser, c.ser and r.ser files.
		return Environment.getExternalStorageDirectory().toString()+DIR;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Every action bar item, including the home-up arrow enabled in onCreate, behaves like
		// Back.
		onBackPressed();
		return true;
	}

	public static class AdvancedList extends SherlockListFragment
	{

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			setListAdapter(new OptionsListAdapter());

			// Premium users get no banner, and the fragment's view margins are set to zero.
			if( Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID) )
			{
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins( 0 , 0 , 0 , 0);
				getView().setLayoutParams(mlp);
			}
		}

		class OptionsListAdapter extends BaseAdapter {
			// Context of the options activity, used to inflate the rows
			private Context mContext;

			public OptionsListAdapter() {
				mContext = context;
			}

			// One row per entry of the optionsAdvanced string array
			public int getCount() {
				return listValues.length;
			}

			/**
			 * Rows carry no data objects, so the item and its id are both just the position.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				View view;

				// Rows are fixed by position: 0 is a layout spinner, 1 is a root-mode checkbox, 2
				// and 3 are a checkbox plus a button, and later positions are plain labels.
				// convertView is ignored, so every call inflates a fresh row.
				switch ( position )
				{
				case 0:

					view = LayoutInflater.from(mContext).inflate(R.layout.spinner_list_item2, parent, false);

					Spinner sp = (Spinner)view.findViewById(R.id.spinner1);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);

					int num_layout = Options.preferencias.getLayout();
					// Stored layouts above 6 fall back to 0, so the initial selection index stays
					// between 0 and 6; for example, a stored 9 shows entry 0.
					if( num_layout > 6 ) num_layout = 0;

					sp.setSelection(num_layout);

					// Choosing position p stores p as the layout, and an empty selection stores 0.
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> adapter, View arg1,int position, long arg3) {
							Options.preferencias.setLayout(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							Options.preferencias.setLayout(0);
						}
					});

					break;
				case 1:

					view = LayoutInflater.from(mContext).inflate(R.layout.check_twolist_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					((TextView)view.findViewById(R.id.textView2)).setText(getString(R.string.root_mode));

					CheckBox ch1 = (CheckBox) view.findViewById(R.id.checkBox1);
					// The box is set from the stored flag before the listener is attached, so the
					// initial state does not run the root commands.
					ch1.setChecked(Options.preferencias.isRootMode());

					ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {

								// Enabling is honoured only on rooted, non-MIUI devices, where a
								// FullScreenForRoot is then constructed; every other case stores
								// false.
								if( isChecked && FullScreenForRoot.isPhoneRooted() && ! FullScreenForRoot.isMIUI() ){
									Options.preferencias.setRootMode(isChecked);
									new FullScreenForRoot();
								}
								else if( ! isChecked && FullScreenForRoot.isPhoneRooted() && ! FullScreenForRoot.isMIUI() ){
									Options.preferencias.setRootMode(false);
									// Disabling runs FullScreenForRoot.exitRootMode on a Timer
									// thread after 2000 ms rather than immediately.
									TimerTask tt = new TimerTask() {
										public void run() {
											FullScreenForRoot.exitRootMode();
										}
									};
									Timer timer = new Timer();
									timer.schedule(tt,2000);
								}
								else {
									Options.preferencias.setRootMode(false);
								}
							} catch (Exception e) {
								// Exceptions from the root checks are only printed, and the
								// checkbox keeps whatever state the user set.
								e.printStackTrace();
							}
						}
					}); 
					 
					break;
				case 2:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_button_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox chh = (CheckBox) view.findViewById(R.id.checkBox1);
					chh.setChecked(Options.preferencias.isMix_my_bar());

					chh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// Unchecking deletes l.ser, c.ser and r.ser from the working directory
							// before false is stored. Delete results are ignored, so missing files
							// cause no error.
							if( !isChecked )
							{
								File file = new File(getWorkingDir()+"/l.ser");
								file.delete();
								File file1 = new File(getWorkingDir()+"/c.ser");
								file1.delete();
								File file2 = new File(getWorkingDir()+"/r.ser");
								file2.delete();
							}
							Options.preferencias.setMix_my_bar(isChecked);
						}
					});

					((Button)view.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the static activity context to open OptionsMixMyBar.
							startActivity(new Intent(context,OptionsMixMyBar.class));
						}
					});
					break;
				case 3:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_button_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox ch = (CheckBox) view.findViewById(R.id.checkBox1);
					// Shares the Mix_my_bar flag and the file cleanup with row 2; only the
					// button's target differs.
					ch.setChecked(Options.preferencias.isMix_my_bar());

					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if( !isChecked )
							{
								File file = new File(getWorkingDir()+"/l.ser");
								file.delete();
								File file1 = new File(getWorkingDir()+"/c.ser");
								file1.delete();
								File file2 = new File(getWorkingDir()+"/r.ser");
								file2.delete();
							}
							Options.preferencias.setMix_my_bar(isChecked);
						}
					});

					((Button)view.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens DragActivity through the static context.
							startActivity(new Intent(context,DragActivity.class));
						}
					});
					break;
				default:
					// Any position past 3 becomes a single-line text row showing its label.
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					break;
				}

				return view;
			}

		};
	}
}
