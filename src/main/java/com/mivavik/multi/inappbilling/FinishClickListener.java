/*
 * Closes the given AdvanceFeatureActivity when the toolbar navigation icon is clicked, acting as
 * its back button.
 */
package com.mivavik.multi.inappbilling;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final AdvanceFeatureActivity activity;

    FinishClickListener(AdvanceFeatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
