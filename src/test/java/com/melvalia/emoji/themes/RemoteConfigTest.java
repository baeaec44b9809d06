package com.melvalia.emoji.themes;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.TextView;

import com.melvalia.emoji.themes.config.RemoteConfig;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteConfigTest extends ThemeTestCase {
    /**
     * JUnit makes a new instance per test, so the count starts at zero in each test.
     */
    private final AtomicInteger configBroadcasts = new AtomicInteger();

    @Before
    public void countConfigBroadcasts() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                configBroadcasts.incrementAndGet();
            }
        }, new IntentFilter("com.melvalia.emoji.themes.gorgeousa.a.ACTION_CONFIG_SUCCESS"));
    }

    private void serveLauncherConfig(String json) throws Exception {
        File file = File.createTempFile("launcher", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // ConfigServer reads this shared map on each request, so a file added after the server
        // started is still served.
        configFiles.put("launcher", file);
    }

    private void requestConfigAndWait() throws Exception {
        RemoteConfig.getInstance().requestConfig();
        // Waiting on the request threads before idling matters: results posted to the main looper
        // only exist once the requests end.
        finishConfigRequests();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configRoundTripSavesTheLauncherAndAdIdAndTheScreenShowsTheName() throws Exception {
        // Two ad id entries; only the one whose package_name is this app's, unit-7, should be
        // saved.
        serveLauncherConfig("{\"launcher_package_name\":\"org.example.home\",\"launcher_app_name\":\"Smile Launcher\","
                + "\"ad_ids\":[{\"package_name\":\"org.example.other\",\"ad_id\":\"unit-0\"},"
                + "{\"package_name\":\"com.melvalia.emoji.themes.gorgeousa.a\",\"ad_id\":\"unit-7\"}]}");
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.theme_name);
        // The name updates after a request on another thread; idleUntil polls up to 400 times, 25
        // ms apart, then asserts.
        idleUntil(() -> name.getText().toString().equals("Install Smile Launcher to use this theme"));
        assertEquals("org.example.home", ThemeManager.getLauncherPackageName());
        assertEquals("unit-7", ThemeManager.getInterstitialId());
        assertTrue(ShadowLog.getLogsForTag("AdMobUnit").stream().anyMatch(log -> log.msg.equals("inner_ad_ids: show")));
        // The screen's refresh must not ask for the config again.
        finishConfigRequests();
        ShadowLooper.idleMainLooper();
        // A second request would raise the count to 2.
        assertEquals(1, configBroadcasts.get());
    }

    @Test
    public void noAdIdForThisPackageClearsTheSavedOne() throws Exception {
        // An id saved beforehand, so that clearing it can be seen.
        ThemeManager.saveAdId("unit-old");
        serveLauncherConfig("{\"ad_ids\":[{\"package_name\":\"org.example.other\",\"ad_id\":\"unit-0\"}]}");
        requestConfigAndWait();
        assertEquals("", ThemeManager.getInterstitialId());
        assertEquals(1, configBroadcasts.get());
    }

    @Test
    public void aFailingServerIsTriedThreeTimesThenLeftAlone() throws Exception {
        // Clearing the log means only this test's HttpTask lines are counted.
        ShadowLog.clear();
        requestConfigAndWait();
        // No file is served for launcher, so every try gets a 404 and logs one error line.
        long requests = ShadowLog.getLogsForTag("HttpTask").stream().filter(log -> log.msg.endsWith("request error:404")).count();
        assertEquals(3, requests);
        // No broadcast follows failed requests.
        assertEquals(0, configBroadcasts.get());
    }

    @Test
    public void aReplyThatIsNotCode200ChangesNothingButStillBroadcasts() throws Exception {
        // Encoded the way ConfigServer encodes a reply, but with code 500; the data would rename
        // the launcher to Other if it were applied.
        byte[] reply = Base64.encode("{\"code\":500,\"data\":\"{\\\"launcher_app_name\\\":\\\"Other\\\"}\"}"
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Port 0 picks a free loopback port; the handler answers every path the same way.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // Overrides the URL that ThemeTestCase set to its own server.
            System.setProperty("theme.config.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + server.getAddress().getPort() + "/");
            requestConfigAndWait();
        } finally {
            // Stopped in finally, so the port is released even if the request throws.
            server.stop(0);
        }
        // The name stays at Emoji Launcher and no ad id key is written.
        assertEquals("Emoji Launcher", ThemeManager.getLauncherName());
        assertFalse(ThemeManager.contains("PREF_KEY_ADMOB_AD_ID"));
        assertEquals(1, configBroadcasts.get());
    }
}
