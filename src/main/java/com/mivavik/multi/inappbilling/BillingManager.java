/*
 * Coordinates in-app billing for the app through a lazily created singleton that wraps an
 * IabHelper. queryInventory starts the helper's setup when it has no service or setup is not done.
 * Otherwise it asks for an asynchronous inventory query over the support subscription SKUs, and
 * the results go to inventoryHandler. Purchase state is kept both in memory and in Preferences.
 * Broadcasts re-run the query.
 */
package com.mivavik.multi.inappbilling;

import android.content.Context;

import com.mivavik.multi.MultiApp;
import com.mivavik.multi.util.LogUtil;
import com.mivavik.multi.util.Preferences;
import com.mivavik.multi.util.StringSetPreference;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager implements BroadcastListener {

    IabBroadcastReceiver broadcastReceiver;
    InventoryListener inventoryHandler;
    IabHelper helper;
    final Context context;
    /**
     * Never assigned in this class; while false, isPurchased reads the stored flag instead of the
     * in-memory purchase.
     */
    boolean ready;
    private Purchase purchase;
    BillingCallback callback;
    /**
     * Caller-supplied through queryInventoryAsync and cleared by release; separate from
     * inventoryHandler, which receives the helper's results.
     */
    InventoryListener inventoryListener;
    private static String publicKey;
    private static BillingManager instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }

        return instance;
    }

    public final void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    private static synchronized String getPublicKey() {
        if (publicKey == null) {
            publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        }

        return publicKey;
    }

    public BillingManager() {
        // The handler is given this manager so it can call back into it.
        this.inventoryHandler = new InventoryHandler(this);
        this.context = MultiApp.getInstance();
        String key = getPublicKey();
        LogUtil.debug("NoAdHandler", "Creating IAB helper. key: %s", "");
        this.helper = new IabHelper(MultiApp.getInstance(), key);
        this.helper.enableDebugLogging(true);
    }

    public final void queryInventory() {
        // Querying needs a connected service and finished setup; otherwise setup is started with a
        // listener bound to this manager.
        if (this.helper.service != null && this.helper.setupDone) {
            LogUtil.debug("NoAdHandler", "Setup successful. Querying inventory.");

            try {
                // No extra in-app items are requested, only the three support subscriptions, and
                // true also asks for item details.
                this.helper.queryInventoryAsync(true, getEmptySkuList(), getSupportSkus(), this.inventoryHandler);
            } catch (IabAsyncInProgressException ex) {
                // The overlapping query is logged and dropped, not retried.
                logError("Error querying inventory. Another async operation in progress.");
            }

        } else {
            LogUtil.debug("NoAdHandler", "Starting setup.");
            this.helper.startSetup(new SetupCompleteListener(this));
        }
    }

    public final void queryInventoryAsync(InventoryListener listener) {
        // Stored before querying so it is in place whenever results arrive.
        inventoryListener = listener;
        this.queryInventory();
    }

    public final void release() {
        this.inventoryListener = null;
        // Detaches listeners only; the helper itself is not disposed.
        this.helper.asyncListener = null;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final IabHelper getHelper() {
        return this.helper;
    }

    public static List<String> getEmptySkuList() {
        return new ArrayList<>();
    }

    public static List<String> getSupportSkus() {
        List<String> result = new ArrayList<>();
        result.add("support_lw");
        result.add("support_md");
        result.add("support_high");
        return result;
    }

    public final boolean isPurchased() {
        // For example, before ready is set, a stored key_purchased of true reports purchased even
        // though purchase is null.
        return ready ? purchase != null : Preferences.getInstance().getBoolean("key_purchased");
    }

    /**
     * A null purchase only clears the in-memory field; the stored flag and SKU set stay unchanged.
     */
    public final void recordPurchase(Purchase purchase) {
        this.purchase = purchase;
        if (purchase != null) {
            Preferences.getInstance().putBoolean("key_purchased", true);
            StringSetPreference settings = new StringSetPreference("key_purchased_sku");
            String sku = purchase.sku;
            boolean existed = false;
            String[] storedSkus = settings.getAll();
            int count = storedSkus.length;

            // Linear scan so each SKU is stored at most once; the set is saved only when a new SKU
            // is added.
            for (int index = 0; index < count; ++index) {
                String s = storedSkus[index];
                if (s.equals(sku)) {
                    existed = true;
                    break;
                }
            }

            if (!existed) {
                settings.add(purchase.sku);
                settings.save();
            }

        }
    }

    public final void clearPurchase() {
        this.purchase = null;
        // Resets both the in-memory and the stored state, so isPurchased returns false either way.
        Preferences.getInstance().putBoolean("key_purchased", false);
        (new StringSetPreference("key_purchased_sku")).clear();
    }

    static void logError(String message) {
        LogUtil.error("NoAdHandler", "**** Error: " + message);
    }

    @Override
    public final void onBroadcast() {
        // May start setup again instead of querying if the helper is not connected yet.
        this.queryInventory();
    }
}
