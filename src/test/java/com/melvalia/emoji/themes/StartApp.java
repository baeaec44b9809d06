package com.melvalia.emoji.themes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;
import com.melvalia.emoji.themes.gorgeousa.a.R;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app as its host would: the config stand-in serves stubs/configserver/launcher.json,
 * the app is pointed at it, and ThemePreviewApplyActivity opens with the manifest's Application.
 * Prints the texts the screen shows and writes it to target/screen.png. Not one of the tests: run it
 * by name, mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A relative path, so the run must start from the project root, as mvn does.
        File config = new File("stubs/configserver/launcher.json");
        try (ConfigServer server = new ConfigServer(Collections.singletonMap("launcher", config))) {
            // Must be set before setup(), which opens the screen that requests the config.
            System.setProperty("theme.config.url", server.baseUrl());
            ActivityController<ThemePreviewApplyActivity> controller =
                    Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup();
            View screen = controller.get().getWindow().getDecorView();
            View cover = controller.get().findViewById(R.id.theme_bg);
            // The config round trip and the blurred cover each finish on another thread.
            for (int i = 0; i < 200 && (cover.getBackground() == null || !ThemeManager.contains("PREF_KEY_ADMOB_AD_ID")); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // One more pass for work posted during the last pass.
            ShadowLooper.idleMainLooper();
            System.out.println("config from " + server.baseUrl() + ": launcher " + ThemeManager.getLauncherName()
                    + ", interstitial id " + ThemeManager.getInterstitialId());
            printTexts(screen);
            // createBitmap throws if the window has zero width or height; GraphicsMode NATIVE is
            // what makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
            // The activity is torn down while the server is still open.
            controller.pause().stop().destroy();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
