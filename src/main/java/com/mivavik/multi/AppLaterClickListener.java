/*
 * Handles the "later" button of the upgrade prompt. It keeps the tapped list position so that a
 * user without a purchase can still go on to the rename-and-create flow.
 */
package com.mivavik.multi;

import android.content.DialogInterface;

final class AppLaterClickListener implements DialogInterface.OnClickListener {
    final TopActivity activity;
    final int position;

    AppLaterClickListener(TopActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // This is the same guard as in TopActivity.onItemClick, so a tap is ignored while a
        // creation is already running.
        if (!activity.createAppView.isCreating()) {
            activity.selectedItem = (AppItem) activity.adapter.getItem(position);
            activity.showRenameDialog();
        }
    }
}
