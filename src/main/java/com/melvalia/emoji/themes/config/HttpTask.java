/*
 * Performs one blocking GET on whatever thread runs it. The body goes to the Callback only after
 * the streams and connection are closed. A 200 response is read fully into memory. Bodies from
 * URLs containing "/new?" go through Account.decode, and all others are read as UTF-8. A non-200
 * code or a caught exception leaves the result null, and the callback is then invoked with null.
 */
package com.melvalia.emoji.themes.config;

import android.util.Log;

import com.melvalia.emoji.themes.util.Account;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 请求任务
 */
public class HttpTask implements Runnable {

    private final String logTag = HttpTask.class.getSimpleName();

    private String url;

    private Callback callback;

    public HttpTask(String url,Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {

        String result = null;

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        Log.d(logTag, this.url);
        boolean isHttps = this.url.startsWith("https");

        try {

            URL realUrl = new URL(this.url);



            if (isHttps) {
                conn = (HttpsURLConnection) realUrl.openConnection();
            } else {
                conn = (HttpURLConnection) realUrl.openConnection();
            }

            // Five-second connect and read limits bound how long the running thread can block. A
            // timeout is caught like any other exception and gives a null result.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            // Asks the server to close the connection after this response, which matches the
            // disconnect done in finally.
            conn.setRequestProperty("connection", "Close");

            int code = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK != code) {
                Log.d(logTag,this.url + "-->request error:" + code);
            } else {
                inputStream = conn.getInputStream();
                outputStream = new ByteArrayOutputStream();

                byte[] temp = new byte[2048];
                int len = 0;

                while ((len = inputStream.read(temp)) != -1) {
                    outputStream.write(temp, 0, len);
                }
                outputStream.flush();

                // RemoteConfig builds its URL with "/new?", so its body is turned into a string
                // with the platform default charset and passed through Account.decode before being
                // parsed as JSON.
                if (this.url.contains("/new?")) {
                    result = Account.decode(outputStream.toString());
                } else {
                    result = outputStream.toString("UTF-8");
                }
                Log.d(logTag,result);
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        } finally {
            // Resources are released before the callback runs, so a callback that starts another
            // request does not keep this one open.
            closeQuietly(outputStream, inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback != null){
            callback.onResult(result);
        }
    }

    /**
     * An exception from one close is printed and ends the loop, so the closeables after it are not
     * closed.
     */
    private void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable cle : closeables) {
                if (null != cle) {
                    cle.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
