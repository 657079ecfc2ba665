/*
 * Activity that sells the premium upgrade through the BillingService and keeps the purchase flags
 * in Options.preferencias in step with what was bought. onCreate builds the handler, the
 * DungeonsPurchaseObserver, the BillingService and the PurchaseDatabase, registers the observer
 * with ResponseHandler and asks whether billing is supported. The answer arrives in
 * onBillingSupported, which restores transactions once and enables the Buy button. onStart
 * re-registers the observer and reads already purchased items from the database on a background
 * thread; onStop unregisters it, and onDestroy closes the database and unbinds the service.
 * Purchase state changes reach onPurchaseStateChange, which sets the matching flag and, through
 * castToPremium, the premium value.
 */
package com.lanbetec.ssb.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.billing.BillingService.RequestPurchase;
import com.lanbetec.ssb.billing.BillingService.RestoreTransactions;
import com.lanbetec.ssb.billing.Consts.PurchaseState;
import com.lanbetec.ssb.billing.Consts.ResponseCode;
import com.lanbetec.ssb.options4.Options;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the click listener for the Buy button and the item-selected listener for the catalog
 * spinner, both wired up in setupWidgets.
 */
public class Buy extends SherlockFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "SSB";
    /**
     * Key in this activity's private preferences that records a successful transaction restore;
     * once it is true, restoreDatabase stops asking.
     */
    private static final String DB_INITIALIZED = "db_initialized";

    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /**
     * Managed entries are shown disabled in the spinner once their SKU is in the adapter's owned
     * set; unmanaged entries always stay enabled.
     */
    private static enum Managed { MANAGED, UNMANAGED };
    
    /**
     * Spinner catalog with a single entry; onItemSelected indexes straight into this array by
     * spinner position, so it must keep the same order as the adapter built from it.
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
        new CatalogEntry("premium_user", R.string.billing_premium, Managed.MANAGED),};

    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;
    
    private CatalogAdapter mCatalogAdapter;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    /**
     * Created on the UI thread in onCreate and handed to the observer.
     */
    private Handler mHandler;
    /**
     * Sent as the developer payload with each purchase request; nothing here assigns it, so it
     * stays null.
     */
    private String mPayloadContents = null;
    
    private String mItemName;
    /**
     * SKU of the selected spinner entry; onItemSelected sets it and onClick reads it.
     */
    private String mSku;

    private Spinner mSelectItemSpinner;
    private Button mBuyButton;
    private com.google.ads.AdView adView;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	// Called with this activity before the layout is set and before the premium check below
    	// reads Options.preferencias.
    	Options.prefs2APP(this);
		setContentView(R.layout.buy);
		
		setTitle("Super Status Bar :: Premium");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The banner is added only when the stored premium value differs from the
		// Settings.Secure.ANDROID_ID constant. Premium users instead have the scroll view's
		// margins cleared, which relies on its layout params being MarginLayoutParams, otherwise
		// the cast throws.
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
        
        // Create and initialize handler to process messages.
        mHandler = new Handler();

        // Passing handler argument: Create object to use VendingMarket Received & Response callbacks.
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        
        // Create billing service and initialize.
        mBillingService = new BillingService();
        // The context is set here, before checkBillingSupported is called further down.
        mBillingService.setContext(this);

        // Create and initialize database for VendingMarket transactions
        mPurchaseDatabase = new PurchaseDatabase(this);

        // Find, create and initialize any onscreen components.
        setupWidgets();
        
        // Register dungeon observer with response handler.
        ResponseHandler.register(mDungeonsPurchaseObserver);

        // Check billing supported.
        if (!mBillingService.checkBillingSupported()) { }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so the observer is registered while the activity is
        // started; onCreate also registers it before the billing-supported check.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        // Starts a background thread that reads the purchase database on every start.
        initializeOwnedItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are released only here, so they stay usable across stop and restart.
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Any id other than the two constants yields null.
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    private Dialog createDialog(int titleId, int messageId) {
        // The help URL resource may hold %lang% and %region% placeholders, which are filled in
        // from the default locale before parsing.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key cannot dismiss it; OK only closes it, while Learn more
        // opens the help URI in whatever app handles ACTION_VIEW.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    /**
     * Replaces the language and/or country of the device into the given string.
     * The pattern "%lang%" will be replaced by the device's language code and
     * the pattern "%region%" will be replaced with the device's country code.
     *
     * @param str the string to replace the language/country within
     * @return a string containing the local language and region codes
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            // Both placeholders are replaced whenever either is present; for example, with a
            // default locale of en_US, "%lang%-%region%" becomes "en-us", and a locale with no
            // country turns %region% into an empty string.
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }


    private void setupWidgets() {
        mBuyButton = (Button) findViewById(R.id.buy_button);
        // The button stays disabled until onBillingSupported reports that billing is supported.
        mBuyButton.setEnabled(false);
        mBuyButton.setOnClickListener(this);
        mSelectItemSpinner = (Spinner) findViewById(R.id.item_choices);
        // The adapter's labels are added from CATALOG in array order, which matches the indexing
        // in onItemSelected.
        mCatalogAdapter = new CatalogAdapter(this, CATALOG);
        mSelectItemSpinner.setAdapter(mCatalogAdapter);
        mSelectItemSpinner.setOnItemSelectedListener(this);
    }

    /**
     * If the database has not been initialized yet, requests a restore of the
     * purchased transactions for this user.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Defaults to false, so a fresh install requests a restore and keeps requesting one each
        // time billing is reported as supported until a restore succeeds.
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            // The outcome of this request arrives in the observer's onRestoreTransactionsResponse.
            mBillingService.restoreTransactions();
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a background thread that reads the database and initializes the
     * set of owned items.
     */
    private void initializeOwnedItems() {
        // A new thread is started on every onStart, so the database read runs off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Reads the set of purchased items from the database and updates the
     * purchase flags in the preferences accordingly.
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // With a null cursor the method returns without touching the preferences.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product ids sit in the _id column; getColumnIndexOrThrow throws if that column is
            // absent, and the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
                // Each known product id sets its own flag; premium_user also sets the premium
                // value and the ads flag, and any exception from ticking the checkbox is
                // swallowed. Ids that match no branch set no flag.
                if (productId.equals("premium_user")) {
                	Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
                	Options.preferencias.setAdsPurchased(true);
                	try { ((CheckBox) findViewById(R.id.checkBox1)).setChecked(true); } catch (Exception e) { }
                } else if (productId.equals("remove_ads")) {
                	Options.preferencias.setAdsPurchased(true);
                } else if (productId.equals("theme_icons_miui")) {
                	Options.preferencias.setMiuiPurchased(true);
                } else if (productId.equals("theme_icons_honeycomb")) {
                	Options.preferencias.setHoneycombPurchased(true);
                } else if (productId.equals("theme_icons_gingerbread")) {
                	Options.preferencias.setGingerbreadPurchased(true);
                } else if (productId.equals("theme_icons_optimus")) {
                	Options.preferencias.setOptimusPurchased(true);
                } else if (productId.equals("theme_icons_wp7")) {
                	Options.preferencias.setWp7Purchased(true);
                } else if (productId.equals("theme_icons_icecream")) {
                	Options.preferencias.setIcecreamPurchased(true);
                } else if (productId.equals("theme_icons_touchwiz")) {
                	Options.preferencias.setTouchwizPurchased(true);
                } else if (productId.equals("theme_icons_circle")) {
                	Options.preferencias.setCirclePurchased(true);
                } else if (productId.equals("theme_icons_xarc")) {
                	Options.preferencias.setXarcPurchased(true);
                } else if (productId.equals("theme_icons_mblur")) {
                	Options.preferencias.setMblurPurchased(true);
                } else if (productId.equals("theme_icons_tron")) {
                	Options.preferencias.setTronPurchased(true);
                }
                // prefs2APP is called after each row and again once the loop ends.
                Options.prefs2APP(this);
                // Owning any single add-on counts as premium: if any of these twelve flags is set,
                // the premium value is stored and the checkbox is ticked. For example, a
                // theme_icons_tron row sets the tron flag, which makes this test true.
                if (Options.preferencias.isAdsPurchased() ||
                	Options.preferencias.isGingerbreadPurchased() ||
                	Options.preferencias.isMiuiPurchased() ||
                	Options.preferencias.isHoneycombPurchased() ||
                	Options.preferencias.isIcecreamPurchased() ||
                	Options.preferencias.isMblurPurchased() ||
                	Options.preferencias.isOptimusPurchased() ||
                	Options.preferencias.isCirclePurchased() ||
                	Options.preferencias.isWp7Purchased() ||
                	Options.preferencias.isXarcPurchased() ||
                	Options.preferencias.isTouchwizPurchased() ||
                	Options.preferencias.isTronPurchased()
                ) {
                	Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
                	((CheckBox) findViewById(R.id.checkBox1)).setChecked(true);
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        Options.prefs2APP(this);
    }

    /*
     * This is the callback for when the Buy button is pressed.
     */
    public void onClick(View v) {
        if (v == mBuyButton) {
            // mSku comes from the last spinner selection; if requestPurchase returns false, the
            // billing-not-supported dialog is shown.
            boolean requestStatus = mBillingService.requestPurchase(mSku, mPayloadContents);
            if (!requestStatus) {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes CATALOG directly; with its single entry, position 0 gives the SKU
        // premium_user.
        mItemName = getString(CATALOG[position].nameId);
        mSku = CATALOG[position].sku;
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * An adapter used for displaying a catalog of products. A managed product
     * is enabled for purchase only if it is not already owned; other products
     * are always enabled.
     */
    private static class CatalogAdapter extends ArrayAdapter<String> {
        /**
         * Kept so isEnabled can look up an entry's SKU and managed flag by spinner position.
         */
        private CatalogEntry[] mCatalog;
        /**
         * SKUs treated as owned when deciding which managed entries to disable.
         */
        private Set<String> mOwnedItems = new HashSet<String>();

        public CatalogAdapter(Context context, CatalogEntry[] catalog) {
            super(context, android.R.layout.simple_spinner_item);
            mCatalog = catalog;
            for (CatalogEntry element : catalog) {
                	add(context.getString(element.nameId));
            }
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list consult isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            CatalogEntry entry = mCatalog[position];
            // Example: a MANAGED entry whose SKU is in mOwnedItems is disabled, while the same SKU
            // marked UNMANAGED, or any SKU not in the set, stays enabled.
            if (entry.managed == Buy.Managed.MANAGED && mOwnedItems.contains(entry.sku)) {
                return false; } return true;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            // The row view's enabled state mirrors isEnabled, so disabled entries also look
            // disabled.
            view.setEnabled(isEnabled(position));
            return view;
        }
    }

    /**
     * Observer that updates the purchase flags in the preferences when the
     * billing service reports purchase state changes.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            // Passes this activity and the handler created in onCreate to PurchaseObserver.
            super(Buy.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Only a supported result restores transactions and enables the Buy button; otherwise
            // the button stays disabled and the not-supported dialog appears.
            if (supported) {
            	restoreDatabase();
                mBuyButton.setEnabled(true);
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // For premium_user, only the PURCHASED state does anything, and it sets only the
            // premium value; other states change nothing.
            if (itemId.equals("premium_user")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
            		try { ((CheckBox) findViewById(R.id.checkBox1)).setChecked(true); } catch (Exception e) { }
            	}
            } else if (itemId.equals("remove_ads")) {
            	// Every add-on below follows the same pattern: PURCHASED sets its flag and calls
            	// castToPremium, while any other state clears the flag and leaves the premium
            	// value as it was.
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setAdsPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setAdsPurchased(false);
                } 
            } else if (itemId.equals("theme_icons_miui")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setMiuiPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setMiuiPurchased(false);
                } 
            } else if (itemId.equals("theme_icons_honeycomb")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setHoneycombPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setHoneycombPurchased(false);
                }
            } else if (itemId.equals("theme_icons_gingerbread")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setGingerbreadPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setGingerbreadPurchased(false);
                }
            } else if (itemId.equals("theme_icons_optimus")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setOptimusPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setOptimusPurchased(false);
                }
            } else if (itemId.equals("theme_icons_wp7")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setWp7Purchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setWp7Purchased(false);
                }
            } else if (itemId.equals("theme_icons_icecream")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setIcecreamPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setIcecreamPurchased(false);
                }
            } else if (itemId.equals("theme_icons_touchwiz")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setTouchwizPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setTouchwizPurchased(false);
                }
            } else if (itemId.equals("theme_icons_circle")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setCirclePurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setCirclePurchased(false);
                }
            } else if (itemId.equals("theme_icons_xarc")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setXarcPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setXarcPurchased(false);
                }
            } else if (itemId.equals("theme_icons_mblur")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setMblurPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setMblurPurchased(false);
                }
            } else if (itemId.equals("theme_icons_tron")) {
            	if (purchaseState.equals(PurchaseState.PURCHASED)) {
            		Options.preferencias.setTronPurchased(true);
            		castToPremium();
                } else {
                	Options.preferencias.setTronPurchased(false);
                }
            }
        }
        
        private void castToPremium() {
        	// Same twelve-flag test as in doInitializeOwnedItems; if any flag is set, the premium
        	// value is stored and the checkbox is ticked.
        	if (Options.preferencias.isAdsPurchased() || Options.preferencias.isGingerbreadPurchased() ||
            	Options.preferencias.isMiuiPurchased() || Options.preferencias.isHoneycombPurchased() ||
            	Options.preferencias.isIcecreamPurchased() || Options.preferencias.isMblurPurchased() ||
            	Options.preferencias.isOptimusPurchased() || Options.preferencias.isCirclePurchased() ||
            	Options.preferencias.isWp7Purchased() || Options.preferencias.isXarcPurchased() ||
            	Options.preferencias.isTouchwizPurchased() || Options.preferencias.isTronPurchased()) {
        		Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
        		((CheckBox) findViewById(R.id.checkBox1)).setChecked(true);
            }
		}

		@Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            if (responseCode == ResponseCode.RESULT_OK) { }
            else if (responseCode == ResponseCode.RESULT_USER_CANCELED) { }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            // Only RESULT_OK records the restore; any other code leaves DB_INITIALIZED false, so
            // restoreDatabase asks again later.
            if (responseCode == ResponseCode.RESULT_OK) {
                // Record in the preferences that the database has been restored.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // Written to the activity's own preferences file from getPreferences, the same
                // file restoreDatabase reads.
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else { }
        }
    }

    /**
     * One spinner entry: the SKU sent to requestPurchase, the string resource shown as its label,
     * and whether it is managed.
     */
    private static class CatalogEntry {
        public String sku;
        public int nameId;
        public Managed managed;
        public CatalogEntry(String sku, int nameId, Managed managed) {
            this.sku = sku;
            this.nameId = nameId;
            this.managed = managed;
        }
    }
}
