/*
 * Robolectric tests of InterstitialManager and AdCache, checked through the AdMobUnit log lines
 * that adLogs counts and the callbacks that recorder appends to events. They cover the theme
 * screen showing the saved unit, a close that comes before the load ends, reuse of a fresh load,
 * reloading after a show or after expiry, and a unit with an empty id.
 */
package com.melvalia.emoji.themes;

import static org.junit.Assert.*;

import com.melvalia.emoji.themes.ads.AdCache;
import com.melvalia.emoji.themes.ads.AdUnit;
import com.melvalia.emoji.themes.ads.InterstitialManager;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialTest extends ThemeTestCase {
    /**
     * The manager is shared, so each test uses its own unit id to keep cached units from carrying
     * over between tests.
     */
    private final InterstitialManager manager = InterstitialManager.getInstance();
    private final List<String> events = new ArrayList<>();

    private final AdUnit.AdListener recorder = new AdUnit.AdListener() {
        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }
    };

    @Before
    public void clearLog() {
        // The log is shared across tests, so it is cleared to make each count cover the current
        // test alone.
        ShadowLog.clear();
    }

    private static long adLogs(String message) {
        // Counts log lines whose message is exactly the prefix followed by the event word.
        return ShadowLog.getLogsForTag("AdMobUnit").stream().filter(log -> log.msg.equals("inner_ad_ids: " + message)).count();
    }

    @Test
    public void screenShowsTheSavedInterstitialOnceLoadedAndDropsItWhenClosed() {
        ThemeManager.saveAdId("unit-1");
        Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, adLogs("show"));
        // Closing the shown ad destroys it and drops it from the cache.
        assertEquals(1, adLogs("destroy"));
        assertNull(AdCache.getInstance().getAd("unit-1"));
    }

    @Test
    public void closingAnAdWhoseLoadIsPendingKeepsItFromShowing() {
        manager.showAd(app, "unit-4", true);
        // The close arrives while the load is still pending: the load finishes, but the ad never
        // shows.
        manager.closeAd("unit-4");
        ShadowLooper.idleMainLooper();
        assertEquals(1, adLogs("onAdLoaded"));
        assertEquals(0, adLogs("show"));
    }

    @Test
    public void aFreshLoadedUnitIsReusedAndNotLoadedTwice() {
        manager.showAd(app, "unit-2", recorder);
        // Two requests made before the load ends still cause only one load.
        manager.showAd(app, "unit-2", recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(1, adLogs("preLoadAd"));

        manager.showAd(app, "unit-2", recorder);
        assertEquals(List.of("loaded", "loaded"), events);
        // A third request on the loaded, unexpired unit causes no new load.
        assertEquals(1, adLogs("preLoadAd"));
        assertSame(AdCache.getInstance().getAd("unit-2"), AdCache.getInstance().getAd("unit-2"));
    }

    @Test
    public void aShownOrExpiredUnitLoadsAgain() {
        manager.showAd(app, "unit-3", recorder);
        ShadowLooper.idleMainLooper();
        // showCached shows the loaded ad, and its close reaches the recorder.
        manager.showCached("unit-3");
        assertEquals(List.of("loaded", "closed"), events);
        // Once shown, the unit is spent, so the next request loads again.
        manager.showAd(app, "unit-3", recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(2, adLogs("preLoadAd"));

        // Backdating the last load by 56 minutes makes the unit count as expired, so the next
        // request loads a third time.
        AdCache.getInstance().getAd("unit-3").lastLoadTime = System.currentTimeMillis() - 56 * 60 * 1000L;
        manager.showAd(app, "unit-3", recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(3, adLogs("preLoadAd"));
    }

    @Test
    public void aUnitWithNoIdFailsAndIsNeitherReadyNorShown() {
        manager.showAd(app, "", recorder);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed"), events);
        // The empty id still leaves a cache entry, but it is never ready.
        assertFalse(AdCache.getInstance().getAd("").isReady());
        manager.showCached("");
        assertEquals(0, adLogs("show"));
        // destroyAd returns true the first time, while the entry exists, and false once it is
        // gone.
        assertTrue(manager.destroyAd(""));
        assertFalse(manager.destroyAd(""));
    }
}
