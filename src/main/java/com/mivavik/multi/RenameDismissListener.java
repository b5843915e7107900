/*
 * Starts the clone creation whenever the rename dialog closes, using the text left in the dialog's
 * EditText as the new app name.
 */
package com.mivavik.multi;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mivavik.multi.inappbilling.BillingManager;

final class RenameDismissListener implements DialogInterface.OnDismissListener {
    final TopActivity activity;
    final EditText editText;

    RenameDismissListener(TopActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // When the text is null, the default name chosen in showRenameDialog is kept.
        if (editText.getText() != null) {
            activity.newAppName = editText.getText().toString();
        }
        // The preview is refreshed with the edited name first. Creation then uses the package name
        // reserved in showRenameDialog and the current purchase state.
        activity.createAppView.setCreateAppModel(activity.newAppName, activity.selectedItem.icon);
        activity.createAppView.createAppHandler(activity.newPackageName, activity.newAppName,
                activity.selectedItem.packageName,
                activity.selectedItem.icon,
                BillingManager.getInstance().isPurchased());
    }
}
