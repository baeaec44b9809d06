/*
 * Single-method hook through which HttpTask hands back the response body, or null when the request
 * did not produce one.
 */
package com.melvalia.emoji.themes.config;

interface Callback {
    void onResult(String json);
}
