/*
 * Lets the user tick which launchable apps are marked, keeping the choices as a
 * package-name-to-boolean map serialized to apps.bin under external storage. The fragment's
 * background task first reads that map from the file, then queries the package manager for main
 * activities sorted by label, and copies saved flags onto matching entries before the adapter is
 * set. Check boxes update both the App entry and the shared static map, and the activity writes
 * the map back to the file on pause and on back. The static fields are shared with the nested
 * fragment, and loadApps reads context, which onCreate sets.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.R;
import com.lanbetec.util.App;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OptionsFullscreen extends SherlockFragmentActivity {
	
	/**
	 * Set in onCreate; loadApps and the adapter's inflater both use it.
	 */
	private static Context context;
	
    /**
     * Rebuilt by loadApps; the adapter reads it by position.
     */
    private static ArrayList<App> appList;
    /**
     * Package name to checked flag; load2APP replaces it whole, check boxes change it, save2SD
     * writes it out.
     */
    static HashMap<String, Boolean> match;
    /**
     * Appended to the external storage root by getWorkingDir.
     */
    private static String DIR;
    private AdView adView;
    private Intent service;
    
    static {
    	appList = new ArrayList<App>();
    	match = new HashMap<String, Boolean>();
    	DIR = "/Android/data/com.lanbetec.ssb";
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = this;
		Options.prefs2APP(this);
				
		service = new Intent(this, BarService.class);
		
		setContentView(R.layout.options_list_fullscreen);
		setTitle("Super Status Bar :: Fullscreen apps");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// A banner is added to the adsop layout only when the premium check fails; the fragment
		// zeroes its margins in the opposite case.
		if (!Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)){
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Title and icon show the service state as it is when the menu is built.
		if (Options.isMyServiceRunning(this)){
			menu.add("Disable")
				.setIcon(R.drawable.turn_off)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
		}else{
			menu.add("Enable")
				.setIcon(R.drawable.turn_on)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home-up goes on to onOptionsItemSelected
		if (item.getItemId() == android.R.id.home){
			return super.onMenuItemSelected(featureId, item);
		}
		// The item toggles the service, and the icon is swapped to match the new state; the title
		// text stays as it was built.
		if (featureId == Window.FEATURE_OPTIONS_PANEL){
			if (Options.isMyServiceRunning(this)){
				item.setIcon(R.drawable.turn_on);
				stopService(service);
			}else{
				item.setIcon(R.drawable.turn_off);
				startService(service);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item reaching here acts as back, which also saves the map.
		onBackPressed();
		
		return true;
	}

	@Override
    public void onBackPressed() {
          super.onBackPressed();
          save2SD();
    }
	
	 @Override
     protected void onResume() {
           super.onResume();
           Options.prefs2APP(this);
     }
    
     @Override
     protected void onPause() {
           super.onPause();
           // Saving on pause keeps choices when the user leaves without pressing back, so a back
           // press saves twice.
           save2SD();
     }
       
	/**
	 * An ACTION_MAIN intent with no category matches every main activity; results are sorted by
	 * display name, and contains relies on App.equals to drop repeats.
	 */
	private static void loadApps() {
		PackageManager manager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		
		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(
				manager));
		
		if (apps != null) {
			final int count = apps.size();
			
			// A fresh list keeps repeated loads from piling up entries.
			appList = new ArrayList<App>();
			for (int i = 0; i < count; i++) {
				App application = new App();
				ResolveInfo info = apps.get(i);
				
				application.name = info.loadLabel(manager).toString();
				application.icon = info.activityInfo.loadIcon(manager);
				application.pack = info.activityInfo.packageName;
				
				if (!appList.contains(application))
					appList.add(application);
			}
		}
	}
	
	private static String getWorkingDir(){
		return Environment.getExternalStorageDirectory().toString() + DIR;
	}

	protected static void createDirectory(){
		File f = new File(getWorkingDir());
		if(f.exists()==false){
			// The mkdirs result is not checked; if it fails, opening the file in save2SD throws
			// FileNotFoundException and the save returns.
			f.mkdirs();
		}
	}
	
	@SuppressWarnings("resource")
	public static void save2SD(){
		createDirectory();
		
		File f = new File(getWorkingDir() +"/apps.bin");
        FileOutputStream fos = null;
        
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
        
        ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(fos);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        
		try {
			os.writeObject(match);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "unchecked", "resource" })
	public static boolean load2APP(){
		File f = new File(getWorkingDir() +"/apps.bin");
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
        
		ObjectInputStream is = null;
        try {
			is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only HashMap, String and Boolean descriptors resolve; any other class throws
					// InvalidClassException, which the readObject catch for IOException turns into
					// false.
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name)
							&& !String.class.getName().equals(name)
							&& !Boolean.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in apps.bin");
					}
					return super.resolveClass(desc);
				}
			};
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
       
        try {
			match = (HashMap<String, Boolean>) is.readObject();
			is.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        
        return true;
	}
	
	public static class FullscreenList extends SherlockListFragment {
		
		private LoadTask loadTask;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);			
			
			loadTask = new LoadTask();
			// The "now" argument is not read by doInBackground.
			loadTask.execute("now");
			
			if (Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)){
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}
		
		private class LoadTask extends AsyncTask<String, Void, Object>{

			@Override
			protected String doInBackground(String... params) {
				 // Loading comes first so match holds saved flags when they are copied; its result
				 // is ignored, so after a failure match stays as it was, empty at start.
				 load2APP();
				 loadApps();
				 
				 // Example: with match {"com.a"=true}, the entry whose pack is com.a gets
				 // selected=true, and entries with no key keep their default.
				 for(int i = 0; i<appList.size(); i++){
					 if (match.containsKey(appList.get(i).pack))
						 appList.get(i).selected = match.get(appList.get(i).pack);
				 }
				 
				return null;
			}
			
			@Override
	        protected void onPostExecute(Object result) {
	            super.onPostExecute(result);
	            
				// Runs on the main thread after appList is filled, so the list never sees a
				// half-built list.
				setListAdapter(new OptionsListAdapter());
	        }
			
		}
		
		class OptionsListAdapter extends BaseAdapter{
			private Context mContext = context;
		
			public OptionsListAdapter(){}
		
			@Override
			public int getCount() {
				return appList.size();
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
			    // A new row is inflated on every call; convertView is not reused.
			    View view = LayoutInflater.from(mContext).inflate(R.layout.app, parent, false);
			    
			    final App app = appList.get(position);
			    
			    TextView tv = (TextView) view.findViewById(R.id.textView1);
			    tv.setText(app.name);
			    
			    ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			    iv.setImageDrawable(app.icon);
			    
			    CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);
			    // The state is set before the listener is attached, so showing a row never writes
			    // to match.
			    cb.setChecked(app.selected);
			    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						app.selected = isChecked;
						// False is stored too, so an unticked app is remembered as unticked rather
						// than left out.
						match.put(app.pack, isChecked);
					}
				});
			    
			    return view;
			}
		
		}//adapter
	}//fragment
}//activity
