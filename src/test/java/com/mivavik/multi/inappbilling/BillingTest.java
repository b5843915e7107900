/*
 * Tests the in-app billing flow against the billing service HostApp registers: the home screen's
 * VIP icon, the purchase screen with its three support subscriptions, the inventory listener, and
 * how IabHelper claims and grades purchase results. Under WithoutStore it checks that the stored
 * flag answers alone.
 */
package com.mivavik.multi.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.mivavik.multi.AroundTest;
import com.mivavik.multi.HostApp;
import com.mivavik.multi.MultiApp;
import com.mivavik.multi.TopActivity;
import com.yy.multi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    static boolean logged(String tag, String text) {
        // True when any message under the tag contains the text.
        return AroundTest.logs(tag).stream().anyMatch(message -> message.contains(text));
    }

    static AdvanceFeatureActivity openPurchaseScreen() throws Exception {
        AdvanceFeatureActivity activity = Robolectric.setupActivity(AdvanceFeatureActivity.class);
        // The content turns visible only after the billing query has filled in the prices.
        HostApp.waitFor(() -> activity.purchaseContentView.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void vipIconAppearsUnpaidWhenBillingIsReadyAndOpensThePurchaseScreen() throws Exception {
        TopActivity home = Robolectric.setupActivity(TopActivity.class);
        // The icon's state is checked only after billing is ready.
        HostApp.waitFor(() -> BillingManager.getInstance().isReady());
        ImageView icon = home.findViewById(R.id.home_toolbar_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.mipmap.ic_vip_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(BillingManager.getInstance().isPurchased());

        icon.performClick();
        assertEquals(AdvanceFeatureActivity.class.getName(),
                shadowOf(MultiApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseScreenShowsThreePricesAndACancelledBuyLeavesThemUp() throws Exception {
        AdvanceFeatureActivity activity = openPurchaseScreen();
        // Once loaded, the spinner is gone and the price rows are up.
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());
        assertEquals(View.VISIBLE, activity.priceLayout.getVisibility());
        // Each row shows title then price: support_lw, support_md and support_high fill month,
        // year and forever in that order.
        assertEquals("Support $0.99", activity.monthPriceText.getText().toString());
        assertEquals("Support $2.99", activity.yearPriceText.getText().toString());
        assertEquals("Support $9.99", activity.foreverPriceText.getText().toString());

        activity.findViewById(R.id.aaf_month_click_fl).performClick();
        // The buy launches the store's purchase intent sender with request code 10001.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result logs Error purchasing and leaves the prices up for another try.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(logged("AdvanceFeatureActivity", "Error purchasing"));
        assertEquals(View.VISIBLE, activity.priceLayout.getVisibility());

        ((Toolbar) activity.findViewById(R.id.adv_toolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storePurchaseFailsTheSignatureCheckWhenAPurchaseBroadcastQueriesAgain() throws Exception {
        HostApp.waitFor(() -> BillingManager.getInstance().isReady());
        HostApp.store.addPurchase("support_high");
        // The broadcast makes the app query purchases again; the store's purchase fails signature
        // verification, so it is not counted as bought.
        MultiApp.getInstance().sendBroadcast(new Intent(IabHelper.ACTION_PURCHASES_UPDATED));
        HostApp.waitFor(() -> logged("IabHelper", "verification FAILED"));
        assertFalse(BillingManager.getInstance().isPurchased());
    }

    @Test
    @Config(application = HostApp.WithoutStore.class)
    public void withoutBillingServiceTheStoredFlagAnswersAndThePurchaseScreenCloses() throws Exception {
        TopActivity home = Robolectric.setupActivity(TopActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.home_toolbar_icon).getVisibility());
        assertFalse(BillingManager.getInstance().isPurchased());
        // Written after start yet seen by the next isPurchased call, so the flag is read each time
        // rather than cached.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("key_purchased", true).commit();
        assertTrue(BillingManager.getInstance().isPurchased());

        AdvanceFeatureActivity activity = Robolectric.setupActivity(AdvanceFeatureActivity.class);
        // With no service the purchase screen finishes right away and billing never becomes ready.
        assertTrue(activity.isFinishing());
        assertFalse(BillingManager.getInstance().isReady());
    }

    @Test
    public void inventoryResultShowsTheOwnedStateOrClosesWithoutAllThreeDetails() throws Exception {
        Inventory owned = new Inventory();
        owned.purchaseMap.put("support_md", new Purchase("subs", "{\"productId\":\"support_md\"}"));
        AdvanceFeatureActivity ownedScreen = Robolectric.buildActivity(AdvanceFeatureActivity.class).create().get();
        // Response 0 with an inventory holding a support_md purchase: the screen stays, hides the
        // prices and shows the owned text.
        ownedScreen.inventoryListener.onQueryInventoryFinished(new IabResult(0, null), owned);
        assertEquals(View.GONE, ownedScreen.priceLayout.getVisibility());
        assertEquals(ownedScreen.getString(R.string.advance_own_tip), ownedScreen.descriptionText.getText().toString());
        assertFalse(ownedScreen.isFinishing());

        Inventory two = new Inventory();
        for (String sku : new String[]{"support_lw", "support_md"}) {
            // Details with only an id for two of the three products are not enough, so the screen
            // closes.
            two.skuDetailsMap.put(sku, new SkuDetails("subs", "{\"productId\":\"" + sku + "\"}"));
        }
        AdvanceFeatureActivity shortScreen = Robolectric.buildActivity(AdvanceFeatureActivity.class).create().get();
        shortScreen.inventoryListener.onQueryInventoryFinished(new IabResult(0, null), two);
        assertTrue(shortScreen.isFinishing());
    }

    @Test
    public void purchaseResultsAreClaimedByRequestCodeAndRefusedUnlessSigned() throws Exception {
        AdvanceFeatureActivity activity = openPurchaseScreen();
        // Starting a buy first registers request code 10001 as the pending purchase.
        activity.findViewById(R.id.aaf_forever_click_fl).performClick();
        IabHelper helper = activity.iabHelper;
        List<Integer> responses = new ArrayList<>();
        // The listener is swapped to collect each graded response in order.
        helper.asyncListener = (result, purchase) -> responses.add(result.response);

        // A foreign request code is not claimed and reaches no listener.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7)));
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"support_high\"}").putExtra("INAPP_DATA_SIGNATURE", "")));
        // Traced from the calls above: cancel gives -1005, no data -1002, an explicit
        // RESPONSE_CODE of 7 passes through as 7, and purchase data whose signature does not
        // verify gives -1003.
        assertEquals(List.of(-1005, -1002, 7, -1003), responses);
    }
}
