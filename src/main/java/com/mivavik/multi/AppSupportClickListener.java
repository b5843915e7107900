/*
 * Handles the positive button of the upgrade prompt shown by TopActivity.onItemClick by opening
 * AdvanceFeatureActivity.
 */
package com.mivavik.multi;

import android.content.DialogInterface;

import com.mivavik.multi.inappbilling.AdvanceFeatureActivity;

final class AppSupportClickListener implements DialogInterface.OnClickListener {
    final TopActivity activity;

    AppSupportClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AdvanceFeatureActivity.launch();
    }
}
