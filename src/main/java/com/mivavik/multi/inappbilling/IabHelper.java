/*
 * Wraps the in-app billing service for this app. startSetup binds through
 * BillingServiceConnection, which fills in service and setupDone. After that, queryInventory
 * gathers signature-checked purchases and optional sku details, and launchPurchaseFlow opens
 * Play's buy screen, whose answer the host activity must pass to handleActivityResult.
 * Asynchronous work shares one in-progress flag, set by flagStartAsync and cleared by
 * flagEndAsync, so only one query or purchase runs at a time. Every purchase that is accepted has
 * first passed verifyPurchase against the constructor's key.
 */
package com.mivavik.multi.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.mivavik.multi.util.LogUtil;
import com.mivavik.multi.util.TaskExecutor;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3): setup, inventory queries and the purchase
 * flow. Every purchase must carry a valid signature under the public key given to the constructor.
 */
public final class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Helper codes count down from -1001 in the order of HELPER_RESPONSES: -1001 is index 0 and
     * -1006 is index 5.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";
    static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final String TAG = "IabHelper";
    /**
     * Indexed directly by store code, so the order must follow codes 0 to 8.
     */
    private static final String[] STORE_RESPONSES = {"OK", "User cancelled", "Network down",
            "Billing unavailable", "Item unavailable", "Developer error", "Error",
            "Item already owned", "Item not owned"};
    /**
     * Indexed by -1001 - code, so a new helper code needs its text appended here in the same
     * order.
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception", "Bad response from the store",
            "Purchase signature verification failed", "Could not send the buy intent",
            "Purchase cancelled by the user", "Unknown purchase response"};

    /**
     * An application context, so the helper never holds an Activity; binding and receiver
     * registration go through it.
     */
    final Context context;
    private final String publicKey;
    private boolean debugLog;
    /**
     * Read and written only inside the synchronized flag methods.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * requestCode and purchasingItemType describe the pending purchase for handleActivityResult
     * and are set only once a buy intent has been obtained.
     */
    private int requestCode;
    private String purchasingItemType;

    /**
     * Package-private so that BillingServiceConnection can set service and setupDone. service is
     * null before a connection and after a disconnect.
     */
    IInAppBillingService service;
    boolean setupDone;
    boolean disposed;
    /**
     * Still set after it has been called.
     */
    OnPurchaseFinishedListener asyncListener;

    public IabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public final void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to Play's billing service; the listener hears the outcome, at once when no service is
     * there to bind.
     */
    public final void startSetup(SetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A device where no Play billing service resolves fails at once, as does a false return
        // from bindService. Otherwise the result comes later, through onServiceConnected.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, new BillingServiceConnection(this, listener), Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Queries on a background thread; the listener hears the outcome on the main thread.
     */
    public final void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                          InventoryListener listener) throws IabAsyncInProgressException {
        // Throws before any work if another operation holds the flag. The flag stays set, so
        // whoever finishes the query must call flagEndAsync before the next async call.
        flagStartAsync("refresh inventory");
        // The Handler is tied to the main looper so the result can be posted to the main thread.
        TaskExecutor.runInBackground(new QueryInventoryRunnable(this, querySkuDetails, moreItemSkus,
                moreSubsSkus, listener, new Handler(Looper.getMainLooper())));
    }

    /**
     * The purchases of both item types whose signatures hold and, when asked, the details of the
     * listed skus.
     */
    public final Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                          List<String> moreSubsSkus) throws IabException {
        // service is used directly, so setup must have succeeded. Both item types are always
        // queried; sku details only when asked, and only for non-empty lists.
        Inventory inventory = new Inventory();
        try {
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            queryPurchases(inventory, ITEM_TYPE_SUBS);
            if (querySkuDetails) {
                querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
                querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
        Bundle owned = service.getPurchases(3, context.getPackageName(), itemType);
        String error = "Error refreshing inventory (querying owned items).";
        ArrayList<String> data = answerList(owned, RESPONSE_INAPP_PURCHASE_DATA_LIST, error);
        ArrayList<String> signatures = answerList(owned, RESPONSE_INAPP_SIGNATURE_LIST, error);
        for (int i = 0; i < data.size(); i++) {
            // A purchase that fails verification is logged and left out, not thrown, so the
            // inventory may be partial.
            if (verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                Purchase purchase = new Purchase(itemType, data.get(i));
                // Keyed by sku, so a subscription with the same sku as an in-app item replaces it,
                // since subs are queried second.
                inventory.purchaseMap.put(purchase.sku, purchase);
            } else {
                LogUtil.error(TAG, "Purchase signature verification FAILED, not adding item: " + data.get(i));
            }
        }
    }

    private void querySkuDetails(Inventory inventory, String itemType, List<String> skus)
            throws RemoteException, JSONException, IabException {
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList, the list type that Bundle stores.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(3, context.getPackageName(), itemType, query);
        for (String json : answerList(details, RESPONSE_GET_SKU_DETAILS_LIST,
                "Error refreshing inventory (querying prices of items).")) {
            SkuDetails sku = new SkuDetails(itemType, json);
            inventory.skuDetailsMap.put(sku.getSku(), sku);
        }
    }

    /**
     * The list under key in the store's answer; a failed answer, or one without the list, throws.
     */
    private static ArrayList<String> answerList(Bundle answer, String key, String error) throws IabException {
        // A missing RESPONSE_CODE reads as 0, which is OK, so such an answer is judged only by
        // whether the list is present.
        int response = answer.getInt(RESPONSE_CODE);
        ArrayList<String> list = answer.getStringArrayList(key);
        if (response != BILLING_RESPONSE_RESULT_OK || list == null) {
            // An OK code without a list becomes IABHELPER_BAD_RESPONSE; any other code is passed
            // on as it is, so 3 stays 3.
            throw new IabException(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, error);
        }
        return list;
    }

    /**
     * Synchronized with flagEndAsync so two threads cannot both pass the check; the loser gets an
     * exception naming both operations.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /**
     * Clears the flag whoever set it; asyncOperation keeps its old name, which only the error
     * message uses.
     */
    public final synchronized void flagEndAsync() {
        asyncInProgress = false;
    }

    /**
     * Opens the store's buy screen; its answer comes back through handleActivityResult.
     */
    public final void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                         int requestCode, OnPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The flag stays held while the buy screen is open. handleActivityResult releases it, or
        // the failure path below does.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Read back by handleActivityResult to match the result and to build the Purchase.
                this.requestCode = requestCode;
                asyncListener = listener;
                purchasingItemType = itemType;
                PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
                // The answer reaches the activity's onActivityResult under this requestCode.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path releases the flag and reports a null purchase.
        flagEndAsync();
        if (listener != null) {
            listener.onPurchaseFinished(failure, null);
        }
    }

    /**
     * Takes the buy screen's answer: false for another request code; otherwise the purchase
     * listener hears the outcome.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes leave the flag and the listener untouched.
        if (requestCode != this.requestCode) {
            return false;
        }
        // Released before the checks, so every outcome below frees it.
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // A cancel is reported as such even when data is null; every later branch needs data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Missing data or a missing signature counts as a failed verification.
            if (purchaseData == null || signature == null || !verifyPurchase(publicKey, purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The item type comes from launchPurchaseFlow, not from the intent.
                    purchase = new Purchase(purchasingItemType, purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        if (asyncListener != null) {
            asyncListener.onPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Whether the store signed the data with the key behind base64PublicKey (SHA1 with RSA).
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            // The key is base64 of an X.509 SubjectPublicKeyInfo; bad base64 or bad key bytes
            // throw and end in false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The check covers the exact UTF-8 bytes of the JSON string, so any change to the text
            // fails it.
            check.update(signedData.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.error(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * For example, 7 gives "7:Item already owned", -1003 gives index 2 and "-1003:Purchase
     * signature verification failed", and 42 gives "42:Unknown response".
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < STORE_RESPONSES.length) {
            return code + ":" + STORE_RESPONSES[code];
        }
        int helperIndex = -1001 - code;
        if (helperIndex >= 0 && helperIndex < HELPER_RESPONSES.length) {
            return code + ":" + HELPER_RESPONSES[helperIndex];
        }
        return code + ":Unknown response";
    }

    private void logDebug(String message) {
        if (debugLog) {
            LogUtil.debug(TAG, "%s", message);
        }
    }
}
