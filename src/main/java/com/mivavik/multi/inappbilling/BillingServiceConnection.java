/*
 * Bridges Android's service binding to IabHelper. Once Play's billing service connects, it checks
 * that API 3 supports in-app items. Only on success does it store the service in the helper and
 * set setupDone; the setup listener hears the result every time. On disconnect it only clears the
 * helper's service reference.
 */
package com.mivavik.multi.inappbilling;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Finishes IabHelper's setup once Play's billing service is bound.
 */
final class BillingServiceConnection implements ServiceConnection {
    final IabHelper helper;
    final SetupFinishedListener listener;

    BillingServiceConnection(IabHelper helper, SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
        IabResult result;
        try {
            // A null interface is reported as billing unavailable instead of being called.
            int response = service == null ? IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                    : service.isBillingSupported(3, helper.context.getPackageName(), IabHelper.ITEM_TYPE_INAPP);
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                // On a non-OK response, helper.service stays unset and setupDone stays false.
                helper.service = service;
                helper.setupDone = true;
                result = new IabResult(response, "Setup successful.");
            } else {
                result = new IabResult(response, "Error checking for billing v3 support.");
            }
        } catch (RemoteException e) {
            result = new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        listener.onSetupFinished(result);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // setupDone is left true here, so only the missing service reference shows the loss of the
        // connection.
        helper.service = null;
    }
}
