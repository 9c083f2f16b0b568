/*
 * Robolectric tests of ActivitySplash start-up. The splash loads the app settings from the server,
 * stores them in SharedPref, copies them into the static Config fields and, after a delay, starts
 * MainActivity and finishes. After a failed request, when offline, or when the response has a
 * malformed value, the tests expect the values saved earlier in SharedPref to apply instead. A
 * launch intent that carries an external_link extra is expected to open that link in a view intent
 * as well as MainActivity.
 */
package com.elnenex.wallpaper4k.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ActivitySplashTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivitySplash launch(Intent intent) {
        return Robolectric.buildActivity(ActivitySplash.class, intent).setup().get();
    }

    /**
     * Takes the next started intent and names it by target class, or by action when it has no
     * component, as with the link's ACTION_VIEW. It returns null when nothing was started, and
     * each call consumes one intent.
     */
    private static String next(ActivitySplash splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void launchSavesTheServerSettingsAppliesThemAndOpensTheMainScreenAfterTheAppOpenAd() {
        ActivitySplash splash = launch(null);
        // Waits until the static Config field holds the server's app name, which shows the
        // response was parsed and applied. The SharedPref check below shows it was also stored.
        waitFor(() -> Config.APP_NAME.equals("Sample Wallpapers"));
        assertEquals("Sample Wallpapers", new SharedPref(app).GET_APP_NAME());
        assertEquals("on", Config.AD_STATUS);
        assertEquals("admob", Config.AD_TYPE);
        assertTrue(Config.BANNER_ON_IMAGE_SLIDER);

        // admob, on and not purchased: the app-open ad is tried while none fills, then it goes on
        idle(Duration.ofSeconds(3));
        // Nothing has started after 3 s, and MainActivity has started after a further 5 s. This
        // places the handoff between those two points.
        assertNull(next(splash));
        idle(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineAndOnAServerErrorTheSavedSettingsApply() {
        new SharedPref(app).SET_APP_NAME("Saved");
        // The server fails this launch, yet the app name saved just above must still reach Config.
        server.setFailing(true);
        ActivitySplash splash = launch(null);
        waitFor(() -> Config.APP_NAME.equals("Saved"));
        idle(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(splash));

        // Blanked so the assertion after the offline launch cannot pass on the value left by the
        // first launch. With no network the value is already applied when setup() returns, with no
        // waiting.
        Config.APP_NAME = "";
        goOffline();
        splash = launch(null);
        assertEquals("Saved", Config.APP_NAME);
        idle(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void aMalformedSettingsResponseChangesNothingAndTheSavedSettingsApply() {
        new SharedPref(app).SET_APP_NAME("Saved");
        // An empty interstitial_ad_interval makes the response malformed. The stored app name is
        // expected to be untouched, so no part of that response may be saved.
        server.setSetting("interstitial_ad_interval", "");
        ActivitySplash splash = launch(null);
        waitFor(() -> Config.APP_NAME.equals("Saved"));
        assertEquals("Saved", new SharedPref(app).GET_APP_NAME());
        idle(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void aLaunchWithALinkOpensItOverTheMainScreen() {
        goOffline();
        // The launch is offline so the settings come from SharedPref and only the link handling is
        // exercised. An nid of 0 plus an external_link is the extra pair sent here.
        ActivitySplash splash = launch(new Intent(app, ActivitySplash.class)
                .putExtra("nid", 0L).putExtra("external_link", "https://example.com/news"));
        idle(Duration.ofSeconds(2));
        // the last started, on top, is the browser; MainActivity lies under it
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        // Both intents are checked: the link opens in addition to MainActivity, not instead of it.
        assertEquals(MainActivity.class.getName(), next(splash));
    }
}
