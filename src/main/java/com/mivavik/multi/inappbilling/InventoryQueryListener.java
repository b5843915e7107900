/*
 * Turns the result of an inventory query into the purchase screen's state. It first checks the
 * helper and the result. It then walks every SKU from BillingManager's two lists, recording each
 * owned purchase with the billing manager and collecting the available details. If anything was
 * bought, the activity switches to its owned state. Otherwise it fills skuDetailsMap with the
 * three support SKUs and shows their prices, and it closes the activity when those details are
 * incomplete.
 */
package com.mivavik.multi.inappbilling;

import android.view.View;

import com.mivavik.multi.util.LogUtil;
import com.yy.multi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class InventoryQueryListener implements InventoryListener {
    final AdvanceFeatureActivity activity;

    InventoryQueryListener(AdvanceFeatureActivity activity) {
        this.activity = activity;
    }

    /**
     * 查询已经支付和未支付的列表
     */
    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        LogUtil.info("AdvanceFeatureActivity", "Query inventory finished.");

        // A missing helper or a failed query both close the screen, since no prices could be
        // shown.
        if (activity.iabHelper == null) {
            activity.finish();
            return;
        }

        if (result.isFailure()) {
            AdvanceFeatureActivity.logError("Failed to query inventory: " + result);
            activity.finish();
            return;
        }

        LogUtil.info("AdvanceFeatureActivity", "Query inventory was successful.");
        activity.loadingProgress.setVisibility(View.GONE);

        List<String> skuList = new ArrayList<>();
        // SKUs from both lists are checked, so a purchase from either list counts as owned below.
        skuList.addAll(BillingManager.getEmptySkuList());
        skuList.addAll(BillingManager.getSupportSkus());

        List<SkuDetails> skuDetailsList = new ArrayList<>();
        List<Purchase> purchaseList = new ArrayList<>();

        // Collect the details and purchases of each known SKU.
        for (String sku : skuList) {
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                skuDetailsList.add(skuDetails);
            }
            Purchase purchase = inventory.getPurchase(sku);
            LogUtil.debug("AdvanceFeatureActivity", "for each sku: %s, purchase: %s, details: %s", sku, purchase, skuDetails);
            if (purchase != null) {
                purchaseList.add(purchase);
                activity.billingManager.recordPurchase(purchase);
            }
        }
        // When no listed SKU has a purchase, the stored purchase record is cleared rather than
        // kept from an earlier run.
        if (purchaseList.isEmpty()) {
            activity.billingManager.clearPurchase();
        }
        // Replacing the list instead of appending to it keeps repeated resumes from duplicating
        // entries.
        activity.purchases.clear();
        activity.purchases.addAll(purchaseList);

        // Made visible before the checks below, so it is shown even on the paths that then finish
        // the activity.
        activity.purchaseContentView.setVisibility(View.VISIBLE);
        // Owning any one listed SKU is enough for the owned state, in which the prices are hidden.
        if (!purchaseList.isEmpty()) {
            activity.priceLayout.setVisibility(View.GONE);
            activity.logoImage.setImageResource(R.mipmap.ic_advance_logo_purched);
            activity.descriptionText.setText(R.string.advance_own_tip);
        }
        else if (skuDetailsList.size() < 3) {
            LogUtil.error("AdvanceFeatureActivity", "updateUiByPurchaseList sku list is not 3.");
            activity.finish();
        }
        else {
            // Moves the three support SKUs out of the list and into the map; any other details
            // stay in the list.
            Iterator<SkuDetails> it = skuDetailsList.iterator();
            while (it.hasNext()) {
                SkuDetails details = it.next();
                if ("support_lw".equals(details.getSku()) ||
                        "support_md".equals(details.getSku()) ||
                        "support_high".equals(details.getSku())) {
                    activity.skuDetailsMap.put(details.getSku(), details);
                    it.remove();
                }
            }

            // The size check above counts all details, so it can pass without all three keys. For
            // example, four details that include only support_lw and support_md give a map of two
            // entries, and the screen closes here.
            if (activity.skuDetailsMap.keySet().size() != 3) {
                LogUtil.error("AdvanceFeatureActivity", "updateUiByPurchaseList sku formated map is not 3.");
                activity.finish();
            } else {
                activity.priceLayout.setVisibility(View.VISIBLE);
                activity.logoImage.setImageResource(R.mipmap.ic_advance_logo);
                activity.descriptionText.setText(R.string.advance_description);

                // Every row shows the monthly SKU's title next to its own price.
                SkuDetails skuDetails = activity.skuDetailsMap.get("support_lw");
                activity.monthPriceText.setText(String.format(Locale.ENGLISH, "%s %s", skuDetails.getTitle(), skuDetails.getPrice()));

                SkuDetails quarterDetails = activity.skuDetailsMap.get("support_md");
                activity.yearPriceText.setText(String.format(Locale.ENGLISH, "%s %s", skuDetails.getTitle(), quarterDetails.getPrice()));

                SkuDetails foreverDetails = activity.skuDetailsMap.get("support_high");
                activity.foreverPriceText.setText(String.format(Locale.ENGLISH, "%s %s", skuDetails.getTitle(), foreverDetails.getPrice()));
            }
        }

        LogUtil.info("AdvanceFeatureActivity", "Initial inventory query finished; enabling main UI.");
    }
}
