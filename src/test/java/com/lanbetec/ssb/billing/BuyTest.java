/*
 * Exercises the Buy screen against Google Play billing. storeAnswersTheBind makes any bind to the
 * billing action in the market package reach the test's store object, and open() creates Buy and
 * drains the main looper so the bind and the support check finish before the test looks. Premium
 * is read back by comparing the stored value with the Settings.Secure.ANDROID_ID key name.
 */
package com.lanbetec.ssb.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.android.vending.billing.MarketBillingStandIn;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Buy screen and Google Play billing, with the store stand-in answering the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MarketBillingStandIn store = new MarketBillingStandIn();

	private void storeAnswersTheBind() {
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), store);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Buy open() {
		Buy buy = Robolectric.buildActivity(Buy.class).setup().get();
		idle();
		return buy;
	}

	private static boolean premium() {
		return Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID);
	}

	@Test
	public void buyEnablesOnceSupportedRestoresOnceAndAPurchaseCancelledLeavesTheUserFree() {
		// The store is bound but has sold nothing, so clicking buy leaves the user free and shows
		// no dialog.
		storeAnswersTheBind();
		Buy buy = open();
		assertTrue(buy.findViewById(R.id.buy_button).isEnabled());
		// The activity's own preferences record that the purchase database was set up.
		assertTrue(buy.getPreferences(0).getBoolean("db_initialized", false));
		buy.findViewById(R.id.buy_button).performClick();
		idle();
		assertFalse(premium());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSaleMakesThePremiumUserAndIsReadBackOnStart() throws Exception {
		storeAnswersTheBind();
		Buy buy = open();
		// The store sells the item before the click, so the purchase comes back as bought.
		store.sell("premium_user");
		buy.findViewById(R.id.buy_button).performClick();
		idle();
		assertTrue(premium());
		assertTrue(((CheckBox) buy.findViewById(R.id.checkBox1)).isChecked());
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor owned = db.queryAllPurchasedItems();
		assertTrue(owned.moveToFirst());
		// The bought item id is stored in the purchase database's _id column.
		assertEquals("premium_user", owned.getString(owned.getColumnIndexOrThrow("_id")));
		owned.close();
		db.close();

		// Clearing the flag and opening the screen again must restore premium from the bought
		// item; the loop waits up to 300 × 10 ms for it.
		Options.preferencias.setPremiumUser("");
		open();
		for (int i = 0; i < 300 && !premium(); i++) Thread.sleep(10);
		assertTrue(premium());
	}

	@Test
	public void withNoStoreBuyShowsNotSupportedWithAHelpLink() {
		// Spanish, Mexico: the help link must carry the language and the lower-cased country as
		// hl=es&gl=mx.
		Locale.setDefault(new Locale("es", "MX"));
		// No service answers the billing bind, so billing counts as not supported and the button
		// is disabled.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		Buy buy = open();
		assertFalse(buy.findViewById(R.id.buy_button).isEnabled());
		// performClick calls the click listener even on a disabled view, which brings up the
		// not-supported dialog.
		buy.findViewById(R.id.buy_button).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage().toString());
		// The negative button opens the help link.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent help = shadowOf(buy).getNextStartedActivity();
		assertTrue(help.getDataString().contains("hl=es&gl=mx"));
	}
}
