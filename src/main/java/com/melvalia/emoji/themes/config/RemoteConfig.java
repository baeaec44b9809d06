/*
 * Fetches the remote launcher configuration on a background thread. From a successful response it
 * stores the listed keys and the ad id for this package through ThemeManager, then sends a local
 * config-success broadcast. An empty response is retried, with at most three attempts in a row.
 * The first time an ad id is stored, an interstitial for it is also posted to load and show
 * automatically. The retryCount and thread fields are shared across successive requestConfig
 * calls.
 */
package com.melvalia.emoji.themes.config;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvalia.emoji.themes.ThemeApplication;
import com.melvalia.emoji.themes.ThemeManager;
import com.melvalia.emoji.themes.ads.InterstitialManager;
import com.melvalia.emoji.themes.grally.ThemeNotifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 远程配置
 *
 */
public class RemoteConfig {
    private final String logTag = RemoteConfig.class.getSimpleName();
    private static RemoteConfig instance;
    private Thread thread;
    /**
     * 配置项列表
     */
    private final static String[] configKeys = new String[]{
            "launcher_package_name", "launcher_app_name"
    };
    //请求失败重试
    private int retryCount = 0;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Interrupting only sets the old thread's flag. HttpTask never checks that flag, so the old
     * request can still finish and call back.
     */
    public void requestConfig() {
        stopThread(thread);
        // Builds the base followed by "sl/custom_config/new?field=launcher"; the "/new?" part is
        // what makes HttpTask decode the body.
        String url = getBaseUrl() + "sl/custom_config" + "/new" + getQuery();
        HttpTask httpTask = new HttpTask(url, new Callback() {
            @Override
            public void onResult(String json) {
                if (TextUtils.isEmpty(json)) {
                    // The callback runs on the HttpTask thread, so any retry is started from
                    // there. Example: three empty results in a row take retryCount to 1, 2 and 3;
                    // the first two start a new request, and the third resets the count and stops.
                    retryCount++;
                    Log.d(logTag, "config retry num=" + retryCount);
                    if (retryCount < 3) {
                        requestConfig();
                    } else {
                        retryCount = 0;
                    }
                } else {
                    retryCount = 0;
                    applyConfig(json);
                }
            }
        });
        thread = new Thread(httpTask);
        thread.start();
    }

    /**
     * Expects code 200 and a "data" field that holds the config as a JSON string, not as a nested
     * object. Any other shape throws or skips the block and is only logged. The broadcast below is
     * sent in every case.
     */
    private void applyConfig(String configJson) {
        try {
            JSONObject originJson = new JSONObject(configJson);
            int code = originJson.optInt("code");
            if (code == 200) {
                JSONObject outConfigJson = new JSONObject((String) originJson.get("data"));
                for (String configKey : configKeys) {
                    if (outConfigJson.has(configKey)) {
                        ThemeManager.putString(configKey, outConfigJson.getString(configKey));
                    }
                }
                //没有匹配到当前包名的广告id时清空广告id
                boolean isOk = false;
                if (outConfigJson.has("ad_ids")) {
                    isOk = applyAdIds(outConfigJson.getJSONArray("ad_ids"));
                }
                if (!isOk) {
                    ThemeManager.saveAdId("");
                }
            }
        } catch (Exception ex) {
            Log.d(logTag, ex.toString());
        }

        //不论配置是否可用，都发送通知广播
        LocalBroadcastManager.getInstance(ThemeApplication.getContext()).
                sendBroadcast(new Intent("com.melvalia.emoji.themes.gorgeousa.a.ACTION_CONFIG_SUCCESS"));
    }

    /**
     * 应用广告id
     *
     * @return true=匹配成功退出循环
     */
    private boolean applyAdIds(JSONArray array) {
        try {
            // Only the first entry whose package_name matches this app is applied. A malformed
            // entry aborts the scan and returns false, and applyConfig then clears the stored ad
            // id.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = (JSONObject) array.get(i);
                if (!TextUtils.equals("com.melvalia.emoji.themes.gorgeousa.a", jsonObj.getString("package_name")))
                    continue;
                final String adId = jsonObj.getString("ad_id");
                //更新id
                if (!ThemeManager.contains("PREF_KEY_ADMOB_AD_ID")) {
                    ThemeManager.saveAdId(adId);

                    ThemeNotifier.post(new Runnable() {
                        @Override
                        public void run() {
                            InterstitialManager.getInstance().showAd(ThemeApplication.getContext(), adId,true);
                        }
                    });
                } else {
                    ThemeManager.saveAdId(adId);
                }

                return true;
            }
        } catch (Exception ex) {
            Log.d(logTag, ex.toString());
        }
        return false;
    }


    /**
     * 强制中断线程
     */
    private void stopThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    /**
     * The system property theme.config.url points the requests at another host.
     */
    private String getBaseUrl() {
        return System.getProperty("theme.config.url", "https://www.config-host.example/");
    }

    private String getQuery() {
        return "?field=launcher";
    }
}
