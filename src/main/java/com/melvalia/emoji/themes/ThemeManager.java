/*
 * Keeps the theme's settings in the private "theme_settings" preferences file: the ad unit id, the
 * launcher's package and name, two package sets, and the rating flags. Each call looks the file up
 * again through prefs(), which reads ThemeApplication's context, so none of these methods may run
 * before the application's onCreate. Every write goes through apply(), so the value can be read
 * back at once while the disk write finishes in the background. Getters fall back to fixed
 * defaults when a key was never written.
 */
package com.melvalia.emoji.themes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 主题设置，保存在 SharedPreferences 里
 */
public class ThemeManager {
    private static final String KEY_AD_ID = "PREF_KEY_ADMOB_AD_ID";
    private static final String KEY_LAUNCHER_PACKAGE = "launcher_package_name";
    private static final String KEY_LAUNCHER_NAME = "launcher_app_name";
    private static final String KEY_CALL_PACKAGES = "call_packages";
    private static final String KEY_LAUNCHER_PACKAGES = "launcher_packages";
    private static final String KEY_RATED = "rated";
    private static final String KEY_RATE_PROMPTED = "rate_prompted";

    // The launcher the broadcasts are meant for, until the remote config names another.
    private static final String DEFAULT_LAUNCHER_PACKAGE = "home.emoji.themes.wallpapers.funny";
    private static final String DEFAULT_LAUNCHER_NAME = "Emoji Launcher";

    /**
     * Not cached here; the platform returns the same SharedPreferences instance for the same file
     * name within the process.
     */
    private static SharedPreferences prefs() {
        return ThemeApplication.getContext().getSharedPreferences("theme_settings", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void saveAdId(String adId) {
        putString(KEY_AD_ID, adId);
    }

    public static String getInterstitialId() {
        // Empty string when no id has been saved yet.
        return prefs().getString(KEY_AD_ID, "");
    }

    public static String getLauncherPackageName() {
        // The default launcher is returned until some package has been saved under this key.
        return prefs().getString(KEY_LAUNCHER_PACKAGE, DEFAULT_LAUNCHER_PACKAGE);
    }

    public static String getLauncherName() {
        return prefs().getString(KEY_LAUNCHER_NAME, DEFAULT_LAUNCHER_NAME);
    }

    /**
     * A copy, so callers may add to it before saving it back.
     */
    public static Set<String> getCallPackages() {
        // The instance getStringSet returns must not be changed in place under the
        // SharedPreferences contract, which is why it is copied; an absent key gives an empty set.
        return new HashSet<>(prefs().getStringSet(KEY_CALL_PACKAGES, Collections.<String>emptySet()));
    }

    public static void saveCallPackages(Set<String> packages) {
        // The set is stored as passed, so callers should hand in a fresh set, such as one from
        // getCallPackages, and not the instance getStringSet returned.
        prefs().edit().putStringSet(KEY_CALL_PACKAGES, packages).apply();
    }

    public static Set<String> getLauncherPackages() {
        return new HashSet<>(prefs().getStringSet(KEY_LAUNCHER_PACKAGES, Collections.<String>emptySet()));
    }

    public static void setLauncherPackages(Set<String> packages) {
        prefs().edit().putStringSet(KEY_LAUNCHER_PACKAGES, packages).apply();
    }

    public static boolean isRated() {
        return prefs().getBoolean(KEY_RATED, false);
    }

    public static void setRated(boolean rated) {
        prefs().edit().putBoolean(KEY_RATED, rated).apply();
    }

    /**
     * True until markRatePrompted, so the rate prompt comes on the first open only.
     */
    public static boolean shouldPromptRate() {
        // The flag is read inverted, so an absent key counts as "not yet prompted".
        return !prefs().getBoolean(KEY_RATE_PROMPTED, false);
    }

    public static void markRatePrompted() {
        prefs().edit().putBoolean(KEY_RATE_PROMPTED, true).apply();
    }
}
