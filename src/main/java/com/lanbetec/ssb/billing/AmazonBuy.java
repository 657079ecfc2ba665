/*
 * Screen that sells the premium upgrade through the Amazon in-app purchasing library. onCreate
 * loads preferences and then either shows an ad banner or clears the scroll view's margins,
 * depending on the stored premium value. It also wires the button to a purchase request for the
 * premium SKU. onStart registers an AmazonObserver before onResume asks for the user ID and item
 * data, so the observer is in place when those responses and the purchase result come back.
 */
package com.lanbetec.ssb.billing;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;

import java.util.HashSet;
import java.util.Set;

public class AmazonBuy extends SherlockActivity {

	/**
	 * SKUs sent with the item data request; since it is a set, re-adding the premium SKU on each
	 * resume still leaves a single entry.
	 */
	private Set<String> items = new HashSet<String>();
	private Context context;
	private com.google.ads.AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application context, not the activity, is what onStart hands to each new
		// AmazonObserver.
		context = getApplicationContext();
		Options.prefs2APP(this);
		setContentView(R.layout.buy_amazon);
		
		setTitle("Super Status Bar :: Premium");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Ads are shown unless the stored premium value equals the Settings.Secure.ANDROID_ID
		// constant, which is the value AmazonObserver stores after a successful purchase.
		if (!Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID)) {
            adView = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, "a14e236cc80348d");
            LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
            layout.addView(adView);
            adView.loadAd(new com.google.ads.AdRequest());
        } else { 
        	ScrollView lv = (ScrollView) findViewById(R.id.scrollbuy);
    		ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams)lv.getLayoutParams()); 
    		mlp.setMargins(0, 0, 0, 0);
    		lv.setLayoutParams(mlp);
        }

		Button buy = (Button) findViewById(R.id.button1);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchasingManager.initiatePurchaseRequest("com.lanbetec.ssb.premium");
			}
		});
	}

	@Override
	protected void onPause() { super.onPause(); overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); }

	@Override
	protected void onStart() {
		super.onStart();
		// A new AmazonObserver is registered on every start.
		PurchasingManager.registerObserver(new AmazonObserver(this.context));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		PurchasingManager.initiateGetUserIdRequest();
		items.add("com.lanbetec.ssb.premium");
		PurchasingManager.initiateItemDataRequest(items);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}	
}
