package com.dralavik.drd.controller.network.retrofit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A custom call factory to intercept and alter the request just before being executed.
 */
class OuiCallFactory implements Call.Factory {
    private final OkHttpClient okHttpClient;
    private final OuiRequestInterceptor interceptor;

    OuiCallFactory(OkHttpClient okHttpClient, OuiRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        this.okHttpClient = okHttpClient;
    }

    @Override
    public Call newCall(Request request) {
        Request.Builder requestBuilder = request.newBuilder();
        String url = request.url().toString();
        // Encode literal '+' signs in the URL
        requestBuilder.url(url.replace("+", "%2B"));
        // Optional; it runs after the '+' rewrite, so it can still replace the URL.
        if (interceptor != null) {
            interceptor.onRequest(requestBuilder);
        }
        return okHttpClient.newCall(requestBuilder.build());
    }

    interface OuiRequestInterceptor {
        void onRequest(Request.Builder builder);
    }
}
