/*
 * Shows one web page in a WebView, taking the page address from the "url" intent extra and the
 * toolbar title from the "title" extra. It reports resume and pause to StatHelper for usage
 * statistics.
 */
package com.mivavik.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivavik.multi.view.CommonToolbar;
import com.yy.multi.R;

public class BrowserActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private CommonToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        toolbar = (CommonToolbar) findViewById(R.id.appwallTB);
        toolbar.setToolbarTitle(title);

        webView = (WebView) findViewById(R.id.webView);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDrawingCacheEnabled(true);
        // With no listener, a long press on the page builds no context menu.
        webView.setOnCreateContextMenuListener(null);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage, the database and the app cache are turned on here and below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen. Pinch zoom stays available while the on-screen zoom buttons are
        // hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        // The database and cache files go into app-private directories named "storage" and
        // "cache", obtained through getDir with MODE_PRIVATE.
        webSettings.setDatabasePath(this.getApplicationContext().getDir("storage", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setDomStorageEnabled(true);
        // Removes any JavaScript interface registered under this name. The call is made only on
        // Ice Cream Sandwich and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Loading starts only after every setting above is applied, so the first page already uses
        // them.
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.trackPause(this);
    }

    @Override
    public void onClick(View view) {

    }
}
