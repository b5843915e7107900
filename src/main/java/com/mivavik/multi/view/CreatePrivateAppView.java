/*
 * A vertical white panel holding an icon and a name; createAppHandler starts a CreateAppTask on
 * the background pool, and onAppCreated, reached through InstallAppTask on the main thread, ends
 * the job. isCreating reports whether a job is between those two calls.
 */
package com.mivavik.multi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavik.multi.util.TaskExecutor;

import java.io.File;

/**
 * Shows the clone to be (icon and name) over the home list while it is built, then hands the
 * clone's APK to the system installer and hides again.
 */
public class CreatePrivateAppView extends LinearLayout {
    private final ImageView iconView;
    private final TextView nameView;
    /**
     * Set when a job starts and cleared when it ends; tests poll it to learn that the clone is
     * finished.
     */
    private boolean creating;

    public CreatePrivateAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        iconView = new ImageView(context);
        nameView = new TextView(context);
        addView(iconView);
        addView(nameView);
    }

    public void setCreateAppModel(String name, Drawable icon) {
        iconView.setImageDrawable(icon);
        nameView.setText(name);
    }

    public boolean isCreating() {
        return creating;
    }

    /**
     * Builds the clone off the main thread; see CreateAppTask.
     */
    public void createAppHandler(String newPackageName, String newAppName, String sourcePackage, Drawable icon,
                                 boolean purchased) {
        // Set before the task is queued, so isCreating is true from the moment this returns.
        creating = true;
        TaskExecutor.runInBackground(new CreateAppTask(this, newPackageName, newAppName, sourcePackage));
    }

    /**
     * On the main thread; a null apk means the build failed and was logged.
     */
    final void onAppCreated(File apk) {
        creating = false;
        // Hidden whether or not the build worked.
        setVisibility(INVISIBLE);
        if (apk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // Lets startActivity work even when the view's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
