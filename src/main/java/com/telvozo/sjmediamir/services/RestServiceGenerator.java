/*
 * Builds Retrofit service proxies for a given base URL, using Gson to convert bodies, RxJava call
 * adapters and a default OkHttpClient.
 */
package com.telvozo.sjmediamir.services;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class RestServiceGenerator {

    static <S> S createService(Class<S> serviceClass, String apiBaseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
        // Each call builds a new Retrofit instance, so callers that keep the returned proxy avoid
        // rebuilding it.
        return retrofit.create(serviceClass);
    }

    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .build();
    }

    /**
     * The returned interceptor logs the request, passes it on down the chain, logs the response
     * under the same "semLog" tag, and then returns that response unchanged.
     */
    private static Interceptor getAppInterceptor() {
        return chain -> {
            Request request = chain.request();
            Log.d("semLog", "request:\n" + request.toString());

            Response response = chain.proceed(request);
            Log.d("semLog", "response:\n" + response.toString());
            return response;
        };
    }
}
