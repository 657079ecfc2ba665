/*
 * Runs AmazonBuy with a store that sells nothing until PurchasingManager.sell is called. buy()
 * opens the screen, clicks its button and drains the main looper so the store's answer is handled.
 * Premium is checked by comparing the stored value with the Settings.Secure.ANDROID_ID key name,
 * and banners by counting the ad container's children.
 */
package com.lanbetec.ssb.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AmazonBuy with the stand-in for Amazon's store.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonBuyTest {

	private static AmazonBuy buy() {
		AmazonBuy buy = Robolectric.buildActivity(AmazonBuy.class).setup().get();
		buy.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return buy;
	}

	private static int banners(AmazonBuy buy) {
		return ((LinearLayout) buy.findViewById(R.id.adsop)).getChildCount();
	}

	@Test
	public void buyIsUnpaidUntilTheStoreSellsThenPremiumAndNoBanner() {
		AmazonBuy free = buy();
		assertFalse(Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID));
		// Without a sale the user stays free and the screen shows one banner.
		assertEquals(1, banners(free));

		// Once the premium SKU is sold, a new buy click marks the user premium and a later screen
		// shows no banner.
		PurchasingManager.sell("com.lanbetec.ssb.premium");
		buy();
		assertTrue(Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID));
		assertTrue(Options.preferencias.isAdsPurchased());
		assertEquals(0, banners(Robolectric.buildActivity(AmazonBuy.class).setup().get()));
	}
}
