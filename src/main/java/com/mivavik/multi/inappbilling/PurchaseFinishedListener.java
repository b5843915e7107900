/*
 * Handles the end of a purchase flow started from AdvanceFeatureActivity. On success it records
 * the purchase with the billing manager and switches the screen to its owned state, hiding the
 * prices and showing the owned logo and text.
 */
package com.mivavik.multi.inappbilling;

import android.view.View;

import com.mivavik.multi.util.LogUtil;
import com.yy.multi.R;

import java.util.ArrayList;
import java.util.List;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    final AdvanceFeatureActivity activity;

    PurchaseFinishedListener(AdvanceFeatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPurchaseFinished(IabResult iabResult, Purchase purchase) {
        LogUtil.info("AdvanceFeatureActivity", "Purchase finished: " + iabResult + ", purchase: " + purchase);

        // A missing helper or a failed purchase only logs and leaves the screen unchanged, so the
        // price rows stay available for another tap.
        if (activity.iabHelper == null) {
            LogUtil.debug("AdvanceFeatureActivity", "purchase finished, but iabhelper is null.");
            return;
        }

        if (iabResult.isFailure()) {
            AdvanceFeatureActivity.logError("Error purchasing: " + iabResult);
            return;
        }

        // Recorded here right away; the next inventory query on resume also records any purchase
        // it finds.
        activity.billingManager.recordPurchase(purchase);
        LogUtil.debug("AdvanceFeatureActivity", "mark purchase finished.");

        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        if (purchases.isEmpty()) {
            activity.priceLayout.setVisibility(View.VISIBLE);
            activity.logoImage.setImageResource(R.mipmap.ic_advance_logo);
            activity.descriptionText.setText(R.string.advance_description);
        }
        else {
            activity.priceLayout.setVisibility(View.GONE);
            activity.logoImage.setImageResource(R.mipmap.ic_advance_logo_purched);
            activity.descriptionText.setText(R.string.advance_own_tip);
        }
    }
}
