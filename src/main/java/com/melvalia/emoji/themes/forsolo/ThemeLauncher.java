/*
 * Static helpers around the set of launcher packages kept by ThemeManager. They check whether a
 * launcher is installed or running, start the first installed one, or open a store link, showing a
 * toast when that fails. registerThemeApps grows the launcher set from activities that answer a
 * theme-support action. The two broadcast senders hand a package name, theme title and URI string
 * list to receivers.
 */
package com.melvalia.emoji.themes.forsolo;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.config.RemoteConfig;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.keep.CoachJobService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ThemeLauncher {
    /**
     * * 打开应用市场
     *
     * @param context 上下文
     * @param url     应用市场链接
     */
    public static void openStore(Context context, String url) {
        // Delegates with goCoach true, so a successful store launch also schedules
        // CoachJobService.
        openStore(context, url, true);
    }

    public static void openStore(Context context, String url, boolean goCoach) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            // Scheduling happens only after startActivity returns; if no activity handles the URL,
            // the exception skips it and a toast is shown instead.
            if(goCoach){
                CoachJobService.schedule();
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.theme_market_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isLauncherInstalled(Context context) {
        for (String pkg : ThemeManager.getLauncherPackages()) {
            // Returns on the first installed launcher; an empty launcher set gives false.
            if (isPackageInstalled(context, pkg)) return true;
        }
        return false;
    }

    /**
     * Granted once a launcher that is installed has called the theme in, as the images are shared
     * with the call packages only.
     */
    public static boolean isPermissionGranted(Context context) {
        Set<String> launchers = ThemeManager.getLauncherPackages();
        for (String pkg : ThemeManager.getCallPackages()) {
            // A call package counts only if it is also in the launcher set and is installed;
            // neither set alone is enough.
            if (launchers.contains(pkg) && isPackageInstalled(context, pkg)) return true;
        }
        return false;
    }

    /**
     * Starts the launcher, which then calls the theme in.
     */
    public static void requestPermission(Context context) {
        launchThemeApp(context);
    }

    public static void refreshConfig(Context context) {
        // Updates the launcher set from installed apps before requesting remote config.
        registerThemeApps(context);
        RemoteConfig.getInstance().requestConfig();
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            // Needs both package info and a launch intent, so a package without a launchable
            // activity counts as not installed. A missing package makes getPackageInfo throw,
            // which leaves the result false.
            if (info != null && context.getPackageManager().getLaunchIntentForPackage(pkg) != null)
                result =  true;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isThemeAppRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // Looks at up to 200 running tasks and matches each task's base activity package
            // against the launcher set. Any exception, including a null baseActivity, makes the
            // method return false.
            List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(200);
            for (int i = 0; i < taskInfos.size(); i++) {
                if (ThemeManager.getLauncherPackages().contains(taskInfos.get(i).baseActivity.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception en) {
        }
        return false;
    }

    public static boolean launchThemeApp(Context context) {
        for (String pkg : ThemeManager.getLauncherPackages()) {
            try {
                // A package that is not installed or fails to start is skipped and the next one is
                // tried; the toast shows only when none started.
                if (!isPackageInstalled(context, pkg)) {
                    continue;
                }
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkg));
                return true;
            } catch (Throwable e) {
                Log.e("TAG", e.toString());
            }
        }
        Toast.makeText(context, R.string.theme_start_failed, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 查询应用程序包
     */
    public static void registerThemeApps(Context context) {
        if (context != null) {
            // Each activity that handles the theme-support action adds its package to the launcher
            // set, which is then written back. A null context leaves the set unchanged.
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryIntentActivities(new Intent("com.launcher.theme.THEME_SUPPORT_ACTION"), 0);
            // Packages already in the set stay, so it only grows here.
            Set<String> themes = ThemeManager.getLauncherPackages();
            for (ResolveInfo ri : resolveInfos) {
                if (ri.activityInfo != null) {
                    themes.add(ri.activityInfo.packageName);
                }
            }
            ThemeManager.setLauncherPackages(themes);
        }
    }

    /**
     * 发送初始化广播
     *
     * @param context     上下文
     * @param packageName 包名
     * @param title       主题名
     * @param list        URI 列表
     */
    public static void sendInitBroadcast(Context context, String packageName, String title, ArrayList<String> list) {
        Intent intent = new Intent("home.emoji.themes.wallpapers.funny.apply.theme.init");
        intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
        intent.putExtra("EXTRA_THEME_NAME", title);
        intent.putStringArrayListExtra("EXTRA_URI_NAME", list);
        // The theme title and URI strings travel as extras, and the read and write grant flags are
        // set on the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.sendBroadcast(intent);
    }

    /**
     * 发送应用广播
     *
     * @param context 上下文
     * @param packageName     包名
     * @param title       主题名
     * @param list        URI 列表
     */
    public static void sendApplyBroadcast(Context context, String packageName, String title, ArrayList<String> list) {
        // Differs from sendInitBroadcast only in the action string; the extras keys and flags are
        // the same.
        Intent intent = new Intent("home.emoji.themes.wallpapers.funny.apply.theme");
        intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
        intent.putExtra("EXTRA_THEME_NAME", title);
        intent.putStringArrayListExtra("EXTRA_URI_NAME", list);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.sendBroadcast(intent);
    }
}
