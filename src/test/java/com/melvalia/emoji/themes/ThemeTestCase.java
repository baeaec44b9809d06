package com.melvalia.emoji.themes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.melvalia.emoji.themes.ads.AdCache;
import com.melvalia.emoji.themes.config.RemoteConfig;
import com.melvalia.emoji.themes.forsolo.ThemeApplyNotifier;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh Application; this also points the remote config at a stand-in server on
 * this machine (no field served unless a test adds one) and clears the process-wide singletons that
 * would otherwise carry one test's Application into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ThemeTestCase {
    /**
     * Package that the tests install as the launcher; tests expect it to be the app's default
     * launcher package.
     */
    protected static final String LAUNCHER = "home.emoji.themes.wallpapers.funny";

    protected Application app;
    protected final Map<String, File> configFiles = new HashMap<>();
    protected ConfigServer configServer;

    @Before
    public void startConfigServer() throws Exception {
        // Robolectric gives each test a new Application.
        app = RuntimeEnvironment.getApplication();
        // Shares configFiles, so a test may add fields after the server has started.
        configServer = new ConfigServer(configFiles);
        System.setProperty("theme.config.url", configServer.baseUrl());
    }

    @After
    public void tearDownApp() throws Exception {
        // Waits first, so that no request is still running when the server closes.
        finishConfigRequests();
        configServer.close();
        Glide.tearDown();
        // These are private field names read by reflection: renaming "sCache", "instance" or
        // "entries" makes these lines throw.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(ThemeApplyNotifier.class, "instance", null);
        ReflectionHelpers.setField(AdCache.getInstance(), "entries", new HashMap<>());
    }

    /**
     * Waits for the remote config's requests, retries included: a request that ends may just have
     * started the next, so the latest one is read again after each has ended.
     */
    protected static void finishConfigRequests() throws InterruptedException {
        Thread request = null;
        Thread latest;
        // Returns at once if no request was ever started, since the field is then null and equals
        // request.
        while ((latest = ReflectionHelpers.getField(RemoteConfig.getInstance(), "thread")) != request
                || latest != null && latest.isAlive()) {
            request = latest;
            // Each join waits at most 10 s; a thread that is still alive is joined again on the
            // next pass.
            request.join(10000);
        }
    }

    /** Plays a launcher: a package whose activity answers the theme support action. */
    protected void installLauncher(String pkg, boolean launchable) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName(pkg, pkg + ".Home");
        // Adds the activity only if it is not already present, so installing the same package
        // twice keeps one activity.
        pm.addActivityIfNotPresent(home);
        // The action the app looks for to find launchers.
        pm.addIntentFilterForActivity(home, new IntentFilter("com.launcher.theme.THEME_SUPPORT_ACTION"));
        // Without a MAIN/LAUNCHER filter, the package has no launch intent.
        if (launchable) {
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(home, main);
        }
    }

    /** Runs the main looper until the condition holds, for work that finishes on other threads. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 × 25 ms = 10 s, then the assertTrue below fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
