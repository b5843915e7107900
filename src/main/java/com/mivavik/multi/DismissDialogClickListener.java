/*
 * Positive-button handler of the rename dialog, which only dismisses it. That dismissal then fires
 * RenameDismissListener, which starts the clone creation.
 */
package com.mivavik.multi;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final TopActivity activity;

    DismissDialogClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
