/*
 * Home screen that lists installed apps the user can clone under a new package name and label.
 * onCreate starts LoadAppsTask in the background, and its ApplyAppsTask later fills the adapter
 * and hides the loading view. A tap first passes a permission check and then, for users without a
 * purchase, an upgrade prompt whose "later" button continues anyway. showRenameDialog then
 * reserves a package name and opens the rename dialog, and RenameDismissListener starts creation
 * in createAppView. The package-private fields are the state shared with those helper classes.
 */
package com.mivavik.multi;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavik.multi.core.AppExistenceChecker;
import com.mivavik.multi.util.PermissionConstants;
import com.mivavik.multi.util.PermissionHelper;
import com.mivavik.multi.util.TaskExecutor;
import com.mivavik.multi.inappbilling.AdvanceFeatureActivity;
import com.mivavik.multi.inappbilling.BillingCallback;
import com.mivavik.multi.inappbilling.BillingManager;
import com.mivavik.multi.view.CreatePrivateAppView;
import com.yy.multi.R;

public class TopActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BillingCallback {

    ListView appListView;
    AppListAdapter adapter;
    CreatePrivateAppView createAppView;
    View loadingView;
    private ImageView toolbarIcon;
    /**
     * These are set by showRenameDialog and read by RenameDismissListener once the dialog closes.
     * selectedItem is assigned just before each showRenameDialog call.
     */
    String newPackageName;
    String newAppName;
    AppItem selectedItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        appListView = (ListView) findViewById(R.id.home_app_list);
        adapter = new AppListAdapter(this);
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(this);

        loadingView = findViewById(R.id.home_loading_lockapp);
        createAppView = (CreatePrivateAppView) findViewById(R.id.create_app_root);
        // Stays hidden until showRenameDialog fills it with the proposed name and icon.
        createAppView.setVisibility(View.INVISIBLE);

        toolbarIcon = (ImageView) findViewById(R.id.home_toolbar_icon);
        toolbarIcon.setOnClickListener(this);
        refreshVipIcon();

        // The list stays empty and the loading view stays visible until ApplyAppsTask runs on the
        // main thread.
        TaskExecutor.runInBackground(new LoadAppsTask(this));

        if (!PermissionHelper.hasPermissions(this, PermissionConstants.PERMISSIONS)) {
            requestPermissions(PermissionConstants.PERMISSIONS);
        }
        // Makes this activity receive onVipStatusChanged; onDestroy clears the callback again.
        BillingManager.getInstance().setCallback(this);
    }

    /**
     * The icon is hidden while billing is not ready. Otherwise it is shown with the highlighted
     * image for purchasers and the normal image for everyone else.
     */
    private void refreshVipIcon() {
        if (toolbarIcon != null) {
            if (!BillingManager.getInstance().isReady()) {
                toolbarIcon.setVisibility(View.GONE);
            } else {
                if (BillingManager.getInstance().isPurchased()) {
                    toolbarIcon.setVisibility(View.VISIBLE);
                    toolbarIcon.setImageResource(R.mipmap.ic_vip_highlight);
                } else {
                    toolbarIcon.setVisibility(View.VISIBLE);
                    toolbarIcon.setImageResource(R.mipmap.ic_vip_normal);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackResume(this);
        // Not forced, so returning to this screen shows an ad at most once a minute.
        InterstitialAdManager.getInstance(getApplication()).showAd(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.trackPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().setCallback(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without the permissions, the tap only requests them, and the user has to tap again
        // afterwards.
        if (!PermissionHelper.hasPermissions(this, PermissionConstants.PERMISSIONS)) {
            requestPermissions(PermissionConstants.PERMISSIONS);
            return;
        }
        // Users without a purchase get a cancelable prompt. "Support" opens the purchase screen,
        // while "later" carries position i on to showRenameDialog through AppLaterClickListener.
        if (!BillingManager.getInstance().isPurchased()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.advance_title)
                    .setMessage(R.string.advance_description)
                    .setPositiveButton(R.string.advance_support, new AppSupportClickListener(this))
                    .setNegativeButton(R.string.advance_later, new AppLaterClickListener(this, i))
                    .setCancelable(true);
            builder.show();
            return;
        }
        // Taps are ignored while a creation is in progress.
        if (!createAppView.isCreating()) {
            selectedItem = (AppItem) adapter.getItem(i);
            showRenameDialog();
        }
    }

    /**
     * Needs selectedItem to be set. It picks the first free clone package, stores the next
     * counter, shows the preview and opens a dialog prefilled with the proposed name.
     */
    final void showRenameDialog() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, with nothing stored for com.example the counter starts at 1. If
        // com.example.lanrun1 already exists, the loop moves on to 2, giving package
        // com.example.lanrun2 and label "Example2", and 3 is stored for next time.
        int createCount = sp.getInt(selectedItem.packageName + "create_count", 1);
        newPackageName = selectedItem.packageName + ".lanrun" + createCount;
        while (AppExistenceChecker.exists(newPackageName, this)) {
            createCount += 1;
            newPackageName = selectedItem.packageName + ".lanrun" + createCount;
        }
        newAppName = selectedItem.appName + createCount;
        // Saved at once, so the next clone of the same app starts its search from the following
        // number.
        sp.edit().putInt(selectedItem.packageName + "create_count", createCount + 1).apply();

        createAppView.setCreateAppModel(newAppName, selectedItem.icon);
        createAppView.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View body = inflater.inflate(R.layout.dialog_edit, null);

        String title = getString(R.string.change_name_title);
        String message = null;
        String okText = getString(R.string.dialog_ok);
        EditText editText = (EditText) body.findViewById(R.id.edit);
        editText.setText(newAppName);
        try {
            // Places the cursor at the end of the prefilled name; any failure here is ignored.
            editText.setSelection(newAppName.length());
        } catch (Throwable t) {
        }

        DialogInterface.OnClickListener confirmListener = new DismissDialogClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(body);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setTitle(title);
        builder.setPositiveButton(okText, confirmListener);
        AlertDialog dialog = builder.show();
        // The dismiss listener, not the OK button, starts creation. Closing the dialog another
        // way, such as with the back key, therefore creates the clone too.
        dialog.setOnDismissListener(new RenameDismissListener(this, editText));
    }

    @Override
    public void onBackPressed() {
        // Forced, so the one-minute gap is skipped when leaving this screen.
        InterstitialAdManager.getInstance(getApplication()).showAd(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == toolbarIcon) {
            AdvanceFeatureActivity.launch();
        }
    }

    private void requestPermissions(String... permissions) {
        try {
            // Uses request code 123, and any exception from the request is swallowed.
            PermissionHelper.requestPermissions(this, "", 123, permissions);
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onVipStatusChanged() {
        // Called by BillingManager through the callback registered in onCreate, so the toolbar
        // icon follows the current purchase state.
        refreshVipIcon();
    }
}
