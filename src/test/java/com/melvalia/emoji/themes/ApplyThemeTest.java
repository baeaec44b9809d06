/*
 * Robolectric tests of applying the theme through the launcher, using app, LAUNCHER and
 * installLauncher from ThemeTestCase. Robolectric only records service starts, so
 * runStartedServices replays them into an IconProcessService, and the app's recorded broadcasts
 * are then checked for the shared image uris. The cases cover a launcher already on record as
 * having called in, waiting with no answer, a launcher calling in first, starts with a missing or
 * wrong action, and applying before any call, which opens the launcher instead.
 */
package com.melvalia.emoji.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvalia.emoji.themes.forsolo.IconProcessService;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;
import com.melvalia.emoji.themes.forsolo.TransparentActivity;
import com.melvalia.emoji.themes.gorgeousa.a.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApplyThemeTest extends ThemeTestCase {
    private static final String PACKAGE = "com.melvalia.emoji.themes.gorgeousa.a";

    /** Delivers every service start the app asked for to one IconProcessService, as Android would. */
    private void runStartedServices() {
        ServiceController<IconProcessService> service = Robolectric.buildService(IconProcessService.class).create();
        Intent intent;
        // getNextStartedService pops from Robolectric's queue, so the loop ends once every
        // recorded start has been delivered.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
        // Runs whatever the service posted to the main looper before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    private Intent lastBroadcast(String action) {
        // The last match wins, so a repeated action gives the latest intent; the result is null if
        // none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** The theme's four assets land in files/images and go out as FileProvider uris. */
    private void assertImagesShared(Intent broadcast) {
        assertEquals(PACKAGE, broadcast.getStringExtra("EXTRA_PACKAGE_NAME"));
        assertEquals("Gorgeous Emoji Theme", broadcast.getStringExtra("EXTRA_THEME_NAME"));
        List<String> uris = broadcast.getStringArrayListExtra("EXTRA_URI_NAME");
        for (String name : Arrays.asList("icon_camera.png", "icon_message.png", "icon_phone.png", "wallpaper.jpg")) {
            assertTrue(name, new File(app.getFilesDir(), "images/" + name).isFile());
            assertTrue(name, uris.contains("content://" + PACKAGE + ".fileprovider/images/" + name));
        }
    }

    @Test
    public void applyWithGrantedLauncherSharesImagesAndFinishesOnTheLaunchersAnswer() {
        // Recording the launcher as a caller lets the apply go ahead, unlike the last test;
        // marking the rate prompt done keeps the first-open prompt out of the way.
        installLauncher(LAUNCHER, true);
        ThemeManager.saveCallPackages(Collections.singleton(LAUNCHER));
        ThemeManager.markRatePrompted();
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();

        activity.findViewById(R.id.theme_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.theme_progress).getVisibility());
        // Exactly one service start, which runStartedServices then delivers.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        runStartedServices();
        assertImagesShared(lastBroadcast("home.emoji.themes.wallpapers.funny.apply.theme"));

        // The launcher's success answer asks for the rate step; the screen must finish two seconds
        // later: still open at 1900 ms, finishing after 100 ms more.
        app.sendBroadcast(new Intent("home.emoji.themes.wallpapers.funny.apply.theme.success").putExtra("EXTRA_APPLY_RATE", true));
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        // With the rate extra set, the finishing screen hands over to TransparentActivity.
        assertEquals(TransparentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAnswerProgressHidesAfterAMinuteAndBackWorksAgain() {
        installLauncher(LAUNCHER, true);
        ThemeManager.saveCallPackages(Collections.singleton(LAUNCHER));
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        activity.findViewById(R.id.theme_button).performClick();
        // While the apply waits for the launcher, back is ignored.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A minute with no answer ends the wait: the progress hides and back finishes the screen
        // again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.theme_progress).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherCallingTheThemeInIsRecordedAndGetsTheImages() {
        installLauncher(LAUNCHER, true);
        // An INIT start naming the calling launcher is what records it as a caller.
        Intent call = new Intent(PACKAGE + ".INIT").setClassName(app, IconProcessService.class.getName())
                .putExtra("EXTRA_THEME_CALL_FROM_PACKAGE", LAUNCHER);
        app.startService(call);
        runStartedServices();

        assertEquals(Collections.singleton(LAUNCHER), ThemeManager.getCallPackages());
        assertImagesShared(lastBroadcast("home.emoji.themes.wallpapers.funny.apply.theme.init"));
        // A launcher calling in gets the init broadcast only, never the apply one.
        assertNull(lastBroadcast("home.emoji.themes.wallpapers.funny.apply.theme"));
    }

    @Test
    public void aStartWithNoOrAnotherActionDoesNothing() {
        app.startService(new Intent().setClassName(app, IconProcessService.class.getName()));
        app.startService(new Intent(PACKAGE + ".OTHER").setClassName(app, IconProcessService.class.getName()));
        runStartedServices();
        // list() returns null when the folder does not exist, so no image was written at all.
        assertNull(new File(app.getFilesDir(), "images").list());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void applyBeforeTheLauncherCalledInStartsTheLauncherInstead() {
        installLauncher(LAUNCHER, true);
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        activity.findViewById(R.id.theme_button).performClick();

        // With no recorded caller, no service starts and the launcher itself is opened.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, activity.findViewById(R.id.theme_progress).getVisibility());
    }
}
