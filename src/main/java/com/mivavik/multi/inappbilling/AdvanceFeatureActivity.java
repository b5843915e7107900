/*
 * Shows the screen for buying one of three support options and drives the billing calls behind it.
 * onCreate binds the views and takes the shared BillingManager and its helper. Each onResume
 * starts an inventory query, and its InventoryQueryListener fills purchases and skuDetailsMap and
 * reveals the content. A tap on one of the three rows looks up that row's SKU in the map and
 * launches a purchase flow, whose result comes back through onActivityResult to the helper and
 * then to PurchaseFinishedListener. onDestroy releases the billing manager.
 */
package com.mivavik.multi.inappbilling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivavik.multi.MultiApp;
import com.mivavik.multi.util.LogUtil;
import com.yy.multi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买
 */
public class AdvanceFeatureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Purchases found by the latest inventory query; InventoryQueryListener clears and refills it
     * on each query.
     */
    List<Purchase> purchases = new ArrayList<>();
    /**
     * SKU details keyed by SKU id, filled with the three support SKUs once a query succeeds; it
     * stays empty until then, so taps before the first result do nothing.
     */
    ArrayMap<String, SkuDetails> skuDetailsMap = new ArrayMap<>();

    View purchaseContentView;
    IabHelper iabHelper;
    ImageView logoImage;
    ProgressBar loadingProgress;
    BillingManager billingManager;
    View priceLayout;
    TextView descriptionText;
    TextView monthPriceText;
    private TextView monthTitleText;
    TextView yearPriceText;
    private TextView quarterTitleText;
    TextView foreverPriceText;
    private TextView foreverTitleText;

    /**
     * Both listeners keep this activity and write straight into its package-visible fields.
     */
    InventoryListener inventoryListener = new InventoryQueryListener(this);
    OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    public static void launch() {
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start an activity from it.
        Intent intent = new Intent(MultiApp.getInstance(), AdvanceFeatureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MultiApp.getInstance().startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_feature);

        Toolbar toolbar = (Toolbar) findViewById(R.id.adv_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);

        toolbar.setNavigationIcon(R.mipmap.ic_action_back);
        toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        priceLayout = findViewById(R.id.aaf_price_ll);
        logoImage = (ImageView) findViewById(R.id.aaf_adv_logo);
        descriptionText = (TextView) findViewById(R.id.aaf_advance_desc);
        monthPriceText = (TextView) findViewById(R.id.aaf_month_price_tv);
        yearPriceText = (TextView) findViewById(R.id.aaf_year_price_tv);
        foreverPriceText = (TextView) findViewById(R.id.aaf_forever_price_tv);
        monthTitleText = (TextView) findViewById(R.id.aaf_month_title_tv);
        quarterTitleText = (TextView) findViewById(R.id.aaf_quarter_title_tv);
        foreverTitleText = (TextView) findViewById(R.id.aaf_forever_title_tv);

        findViewById(R.id.aaf_month_click_fl).setOnClickListener(this);
        findViewById(R.id.aaf_quarter_click_fl).setOnClickListener(this);
        findViewById(R.id.aaf_forever_click_fl).setOnClickListener(this);

        purchaseContentView = findViewById(R.id.aaf_purch_content_view);
        // Stays hidden until an inventory query succeeds; the loading spinner shows meanwhile.
        purchaseContentView.setVisibility(View.INVISIBLE);
        loadingProgress = (ProgressBar) findViewById(R.id.aaf_loading_progress);

        billingManager = BillingManager.getInstance();
        iabHelper = BillingManager.getInstance().getHelper();

        LogUtil.debug("AdvanceFeatureActivity", "Starting setup.");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, for example when returning from the purchase screen, so the shown
        // state is refreshed; repeated runs replace the purchase list and overwrite the same map
        // keys rather than adding to them.
        billingManager.queryInventoryAsync(inventoryListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("AdvanceFeatureActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a helper the result is dropped and not even passed to the superclass.
        if (iabHelper == null)
            return;

        // The helper returns true when it consumed the result; any other result goes to the
        // default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("AdvanceFeatureActivity", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onClick(View v) {

        // A view id other than the three rows, or a map that lacks the SKU, leaves this null and
        // the tap does nothing.
        SkuDetails sd = null;
        switch (v.getId()) {
            case R.id.aaf_month_click_fl:
                sd = skuDetailsMap.get("support_lw");
                break;
            case R.id.aaf_quarter_click_fl:
                sd = skuDetailsMap.get("support_md");
                break;
            case R.id.aaf_forever_click_fl:
                sd = skuDetailsMap.get("support_high");
                break;
        }
        if (sd != null) {
            try {
                // Only the types subs and inapp start a flow; details of any other type are
                // ignored. The two calls differ only in that type string.
                if ("subs".equals(sd.getType())) {
                    iabHelper.launchPurchaseFlow(this, sd.getSku(),
                            "subs", null, 10001,
                            purchaseListener, "");
                }
                else if ("inapp".equals(sd.getType())) {
                    iabHelper.launchPurchaseFlow(this, sd.getSku(),
                            "inapp", null, 10001,
                            purchaseListener, "");
                }
            }
            catch (IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the listeners so failures are logged under this activity's tag.
     */
    static void logError(String msg) {
        LogUtil.error("AdvanceFeatureActivity", "**** Error: " + msg);
    }

}
