/*
 * Tests how the theme app behaves when the launcher is missing or cannot be started. It covers the
 * apply screen's Install button, the guide dialog shown on back, the rate prompt, the coach job
 * that waits for the launcher, and ThemeLauncher's package checks. The helpers read analytics
 * events from the "Analytics" log tag, find a dialog that is still showing once the main looper is
 * idle, check that the next started activity views a given URL, and look for a pending
 * CoachJobService job. Tests that reach the Install button or the guide call markRatePrompted
 * first; the rate tests leave it unset.
 */
package com.melvalia.emoji.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melvalia.emoji.themes.forsolo.BaseThemeDialogFragment;
import com.melvalia.emoji.themes.forsolo.GuideLauncherDialog;
import com.melvalia.emoji.themes.forsolo.RateDialog;
import com.melvalia.emoji.themes.forsolo.ThemeLauncher;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;
import com.melvalia.emoji.themes.forsolo.TransparentActivity;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.keep.CoachJobService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class NoLauncherTest extends ThemeTestCase {
    /**
     * Store page that the Install click and the guide's Set up button are expected to open;
     * LAUNCHER comes from ThemeTestCase.
     */
    private static final String LAUNCHER_STORE = "https://play.google.com/store/apps/details?id=" + LAUNCHER;
    /**
     * This app's own store page, expected when the rate prompt is confirmed.
     */
    private static final String THEME_STORE = "https://play.google.com/store/apps/details?id=com.melvalia.emoji.themes.gorgeousa.a";

    @Before
    public void clearLog() {
        // Clearing the log makes logged() see only this test's events.
        ShadowLog.clear();
    }

    private static boolean logged(String event) {
        // Needs an exact message match under the tag; with no such entry it returns false.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals(event));
    }

    private static <T extends Fragment> T shownDialog(FragmentActivity activity, Class<T> type) {
        // Idling first runs pending posts such as a show or a dismiss, so the fragment list and
        // isShowing() reflect them.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((BaseThemeDialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private void assertOpened(String url) {
        // Each call consumes one started intent, so a later call sees the next one or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private boolean coachScheduled() {
        // Matches on the service class name alone, whatever the job id.
        return app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(CoachJobService.class.getName()));
    }

    @Test
    public void applyWithoutLauncherSendsTheUserToTheLaunchersStorePage() {
        ThemeManager.markRatePrompted();
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        // The install event is logged on setup, before any click.
        assertTrue(logged("THEMEAPK_INSTALL_SHOW"));
        assertEquals("Install", ((TextView) activity.findViewById(R.id.theme_button)).getText().toString());

        activity.findViewById(R.id.theme_button).performClick();
        // One click shows the toast, opens the launcher's store page and schedules the coach job,
        // all checked below.
        assertEquals("Please install the launcher first", ShadowToast.getTextOfLatestToast());
        assertOpened(LAUNCHER_STORE);
        assertTrue(coachScheduled());
        assertTrue(logged("THEMEAPK_INSTALL_CLICK"));
    }

    @Test
    public void backShowsTheGuideOnceAndSetUpOpensTheStore() {
        ThemeManager.markRatePrompted();
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        // The first back press shows the guide instead of finishing the activity.
        activity.onBackPressed();
        GuideLauncherDialog guide = shownDialog(activity, GuideLauncherDialog.class);
        // A dialog that can't be cancelled can only be closed through its own views.
        assertFalse(guide.isCancelable());
        TextView text = guide.getDialog().findViewById(R.id.tv_content);
        assertEquals("This theme needs Emoji Launcher. Set it up to use the theme.", text.getText().toString());
        assertTrue(logged("THEMEAPK_DIALOG_SHOW"));

        guide.getDialog().findViewById(R.id.btn_set_up).performClick();
        assertTrue(logged("THEMEAPK_DIALOG_CLICK"));
        assertOpened(LAUNCHER_STORE);
        // Set up both opens the store and dismisses the guide.
        assertNull(shownDialog(activity, GuideLauncherDialog.class));

        // A second back press shows no guide and finishes, so the guide appears only once.
        activity.onBackPressed();
        assertNull(shownDialog(activity, GuideLauncherDialog.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGuidesCloseIconOnlyDismissesIt() {
        ThemeManager.markRatePrompted();
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        activity.onBackPressed();
        shownDialog(activity, GuideLauncherDialog.class).getDialog().findViewById(R.id.iv_close).performClick();
        assertNull(shownDialog(activity, GuideLauncherDialog.class));
        // Closing the guide starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rateOnFirstOpenOpensThisAppsStorePageAndIsNotAskedAgain() {
        // Without markRatePrompted, the rate dialog appears on the first open.
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        RateDialog rate = shownDialog(activity, RateDialog.class);
        rate.getDialog().findViewById(R.id.tv_confirm).performClick();
        assertOpened(THEME_STORE);
        assertTrue(ThemeManager.isRated());
        // Confirming the rating schedules no coach job.
        assertFalse(coachScheduled());
        assertNull(shownDialog(activity, RateDialog.class));

        // A second activity, with rating already recorded, gets no prompt.
        ThemePreviewApplyActivity again = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        assertNull(shownDialog(again, RateDialog.class));
    }

    @Test
    public void laterOnTheRatePromptOfTransparentActivityDismissesAndFinishes() {
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        shownDialog(activity, RateDialog.class).getDialog().findViewById(R.id.tv_cancel).performClick();
        // Idling lets the finish that follows the dismissal run before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(ThemeManager.isRated());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void coachJobWaitsForTheLauncherThenBringsTheThemeBack() {
        CoachJobService.schedule();
        assertTrue(coachScheduled());
        CoachJobService job = Robolectric.buildService(CoachJobService.class).create().get();
        // With no launcher installed, the job asks to be rescheduled and starts nothing.
        job.onStartJob(null);
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a launchable launcher is present, a fresh job ends without rescheduling and brings
        // ThemePreviewApplyActivity back.
        installLauncher(LAUNCHER, true);
        job = Robolectric.buildService(CoachJobService.class).create().get();
        job.onStartJob(null);
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(ThemePreviewApplyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeLauncherFindsStartsAndWatchesTheLauncher() {
        installLauncher(LAUNCHER, true);
        ThemeLauncher.registerThemeApps(app);
        // After registration, the installed launcher is the only package reported.
        assertEquals(java.util.Collections.singleton(LAUNCHER), ThemeManager.getLauncherPackages());
        assertTrue(ThemeLauncher.isPackageInstalled(app, LAUNCHER));
        assertTrue(ThemeLauncher.launchThemeApp(app));
        assertEquals(LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Robolectric reports no running tasks by default; a task whose base activity belongs to
        // the launcher package makes the check true.
        assertFalse(ThemeLauncher.isThemeAppRunning(app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        assertTrue(ThemeLauncher.isThemeAppRunning(app));
    }

    @Test
    public void aLauncherWithoutLaunchIntentCountsAsMissingAndCannotBeStarted() {
        // Only the theme support filter is added, with no MAIN/LAUNCHER one, so there is no launch
        // intent.
        installLauncher(LAUNCHER, false);
        ThemeLauncher.registerThemeApps(app);
        assertFalse(ThemeLauncher.isLauncherInstalled(app));
        assertFalse(ThemeLauncher.launchThemeApp(app));
        assertEquals("Start failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAStoreAppOpenStoreToastsAndSchedulesNothing() {
        ThemeManager.markRatePrompted();
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        // With activity checking on, starting an intent that no installed activity resolves
        // throws, so the store page cannot open.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.theme_button).performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        assertFalse(coachScheduled());
    }
}
