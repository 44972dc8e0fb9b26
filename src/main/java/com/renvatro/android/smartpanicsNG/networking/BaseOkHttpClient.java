/*
 * Builds an OkHttpClient with the builder's default settings, returning a new instance on each
 * call.
 */
package com.renvatro.android.smartpanicsNG.networking;

import okhttp3.OkHttpClient;

public class BaseOkHttpClient {
    public static OkHttpClient getUnsafeOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
