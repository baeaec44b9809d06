package com.melvalia.emoji.themes.keep;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melvalia.emoji.themes.ThemeApplication;
import com.melvalia.emoji.themes.forsolo.ThemeLauncher;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;

/**
 * Scheduled when the user is sent to the store for the launcher: once the launcher is installed,
 * brings the theme's screen back so the theme can be applied.
 */
public class CoachJobService extends JobService {
    /**
     * A fixed id: scheduling again replaces the pending job instead of adding one.
     */
    private static final int JOB_ID = 1001;
    private static final long DELAY_MILLIS = 60 * 1000L;

    public static void schedule() {
        Context context = ThemeApplication.getContext();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Runs no sooner than one minute later, with no deadline and no other condition.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, CoachJobService.class))
                .setMinimumLatency(DELAY_MILLIS)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ThemeLauncher.registerThemeApps(this);
        boolean installed = ThemeLauncher.isLauncherInstalled(this);
        if (installed) {
            // The job has no activity of its own, so the new task flag is needed.
            startActivity(new Intent(this, ThemePreviewApplyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Not installed yet: ask to run again later.
        jobFinished(params, !installed);
        // jobFinished has already been called above, so returning true ends nothing early.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks the system to run the job again when it is stopped before finishing.
        return true;
    }
}
