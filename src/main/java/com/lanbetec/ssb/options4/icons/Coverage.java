/*
 * Shows coverage display options as a list whose first two rows are check boxes bound to
 * preferences and whose other rows are plain text. The activity loads preferences in onCreate and
 * onResume and stores the row labels and itself in static fields that the nested fragment's
 * adapter reads. Ticking a box writes straight to Options.preferencias; nothing here saves them
 * separately.
 */
package com.lanbetec.ssb.options4.icons;

import android.content.Context;
import android.os.Bundle;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Coverage extends SherlockFragmentActivity {
	
	/**
	 * Set in onCreate and used by the adapter to inflate rows.
	 */
	private static Context context;
	
	/**
	 * Row labels from the optionsCoverage array; must be set before the adapter's getCount is
	 * called.
	 */
	private static String[] listValues;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = this;
		Options.prefs2APP(this);
		
		setContentView(R.layout.options_list_coverage);
		setTitle("Super Status Bar :: Elements :: Coverage");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listValues = getResources().getStringArray(R.array.optionsCoverage);
		
		if (!Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)){
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item, including home-up, acts as back.
		onBackPressed();
		
		return true;
	}
	
	@Override
	 protected void onResume() {
		super.onResume();
		// Reloads preferences on return, so the check boxes reflect changes made elsewhere.
		Options.prefs2APP(this);
	}
	
	public static class CoverageList extends SherlockListFragment {
		

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The labels are already in memory, so the adapter is set at once with no background
			// load.
			setListAdapter(new OptionsListAdapter());
			
			if (Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)){
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}
		
		class OptionsListAdapter extends BaseAdapter{
			private Context mContext = context;
		
			public OptionsListAdapter(){}
		
			@Override
			public int getCount() {
				// One row per label, so labels past index 1 show as plain text rows.
				return listValues.length;
			}
		
			@Override
			public Object getItem(int position) {
				return position;
			}
		
			@Override
			public long getItemId(int position) {
					return position;
			}
		
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
			    View view;
		    	// Position 0 binds signal visibility and 1 binds type visibility; for example a
		    	// three-label array gives two check rows then one text row.
		    	switch (position) {
					case 0:
						view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
						((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
						
						CheckBox ch = (CheckBox) view.findViewById(R.id.checkBox1);
						// Checked state is set before the listener, so drawing the row does not
						// write the preference.
						ch.setChecked(Options.preferencias.isCoverageSignalVisible());
						ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Options.preferencias.setCoverageSignalVisible(isChecked);
							}
						});
					break;
					case 1:
						view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
						((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
						
						CheckBox ch1 = (CheckBox) view.findViewById(R.id.checkBox1);
						ch1.setChecked(Options.preferencias.isCoverageTypeVisible());
						ch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Options.preferencias.setCoverageTypeVisible(isChecked);
							}
						});
					break;
					default:
						// The root of simple_list_item_1 is a TextView, which the next cast relies
						// on.
						view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
						((TextView)view).setText(listValues[position]);
					break;
				}
			    
			    return view;
			}
		}//adapter
	}//fragment
}//activity
