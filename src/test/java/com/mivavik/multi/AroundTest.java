/*
 * Drives the home and browser screens with Robolectric's main looper, reading what the app logged
 * through ShadowLog to count ad showings and stat events.
 */
package com.mivavik.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.mivavik.multi.view.CommonToolbar;
import com.yy.multi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial ad, the browser screen and the usage statistics. The app's package is
 * instrumented so that its System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivavik.multi")
public class AroundTest {

    /**
     * Messages logged under one tag during this test, in logging order.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static long adsShown() {
        // Each showing logs one message starting with this text under the tag Ads.
        return logs("Ads").stream().filter(m -> m.startsWith("interstitial shown")).count();
    }

    static void later(Duration time) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void interstitialShowsOnResumeAtMostOnceAMinuteAndIsReloadedWhenUsedOrStale() {
        // setup creates and resumes the screen at time zero.
        ActivityController<TopActivity> home = Robolectric.buildActivity(TopActivity.class).setup();
        later(Duration.ofSeconds(1));
        assertEquals(0, adsShown());
        // About 61 seconds in, the resume shows the first ad.
        later(Duration.ofMinutes(1));
        home.pause().resume();
        assertEquals(1, adsShown());
        home.pause().resume();
        assertEquals("within the minute", 1, adsShown());
        // Two minutes later the ad shown before is used up, so this resume only starts a new load,
        // and one second later the next resume shows it.
        later(Duration.ofMinutes(2));
        home.pause().resume();
        assertEquals("the shown ad is gone; a new one loads", 1, adsShown());
        later(Duration.ofSeconds(1));
        home.pause().resume();
        assertEquals(2, adsShown());
        // This resume, two minutes after the second showing, again only starts a load; 41 minutes
        // on, that loaded ad counts as stale and is swapped for a fresh one instead of shown.
        later(Duration.ofMinutes(2));
        home.pause().resume();
        later(Duration.ofMinutes(41));
        home.pause().resume();
        assertEquals("the loaded ad went stale and is replaced", 2, adsShown());
        later(Duration.ofSeconds(1));
        home.pause().resume();
        assertEquals(3, adsShown());
    }

    @Test
    public void backForcesTheInterstitialWithinTheMinute() {
        TopActivity home = Robolectric.setupActivity(TopActivity.class);
        later(Duration.ofSeconds(1));
        // One second after start is inside the minute, yet back still shows an ad.
        home.onBackPressed();
        assertEquals(1, adsShown());
    }

    @Test
    @Config(application = HostApp.WithoutStore.class)
    public void aBuyerGetsNoInterstitial() {
        // commit writes synchronously, so the flag is in place before the screen reads it; the
        // WithoutStore app has no billing service to clear it again.
        PreferenceManager.getDefaultSharedPreferences(MultiApp.getInstance()).edit().putBoolean("key_purchased", true).commit();
        ActivityController<TopActivity> home = Robolectric.buildActivity(TopActivity.class).setup();
        later(Duration.ofMinutes(2));
        home.pause().resume();
        home.get().onBackPressed();
        assertEquals(0, adsShown());
    }

    @Test
    public void browserLoadsTheUrlUnderTheTitleAndPassesMissingExtrasOn() {
        Intent intent = new Intent(MultiApp.getInstance(), BrowserActivity.class)
                .putExtra("url", "https://example.com/help").putExtra("title", "Help");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("https://example.com/help", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Help", ((CommonToolbar) browser.findViewById(R.id.appwallTB)).getTitle());

        // Started with no extras: nothing is loaded and the toolbar has no title.
        BrowserActivity bare = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertNull(shadowOf((WebView) bare.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(((CommonToolbar) bare.findViewById(R.id.appwallTB)).getTitle());
    }

    @Test
    public void screensReportResumeAndPauseAndEventsReachStatServiceWithoutErrors() {
        Robolectric.buildActivity(TopActivity.class).setup().pause();
        Robolectric.buildActivity(BrowserActivity.class).setup().pause();
        // Both calls accept a null context, and trackResume with null adds no entry, as the
        // expected list shows.
        StatHelper.trackEvent(null, "clone", "Notes");
        StatHelper.trackResume(null);
        assertEquals(List.of("resume TopActivity", "pause TopActivity", "resume BrowserActivity",
                "pause BrowserActivity", "event clone Notes"), logs("StatService"));
    }
}
