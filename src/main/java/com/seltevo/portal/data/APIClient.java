/*
 * Builds Retrofit instances for the portal server, each on a fresh OkHttp client whose interceptor
 * adds headers to every outgoing request. getClient adds a JSON Content-Type, a Bearer
 * Authorization header when AppPreferences reports a login, and an Accept-Language header from
 * LanguageManager. getClientNonJson adds only the Authorization header. Both read the login state
 * and token inside the interceptor, at request time, and both overwrite the shared retrofit field
 * with the instance they return.
 */
package com.seltevo.portal.data;

import android.content.Context;

import com.seltevo.portal.entity.LanguageManager;
import com.seltevo.portal.utils.AppPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    // The portal server's address; the system property portal.base.url points the app elsewhere.
    public final static String BASE_URL = System.getProperty("portal.base.url", "http://203.0.113.1/");

    /**
     * MediaType for JSON request bodies encoded as UTF-8.
     */
    public final static MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Holds the most recently built instance; each call to either factory method replaces it.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient(Context context) {
        AppPreferences preferences = new AppPreferences(context);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request requestOriginal = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = requestOriginal.newBuilder();
            requestBuilder.addHeader("Content-Type", "application/json");
            // This is checked on each request inside the interceptor, so a token stored after the
            // client is built is still sent. With no login the header is left out entirely.
            if (preferences.hasLogin()) {
                requestBuilder.addHeader("Authorization", "Bearer " + preferences.getAccessToken());
            }
            requestBuilder.addHeader("Accept-Language", LanguageManager.getCurrentLanguage(preferences));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }).readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        // GsonConverterFactory decodes response bodies into the types declared in APIInterface and
        // serializes typed @Body objects such as SymptomRequest.
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        return retrofit;
    }

    public static Retrofit getClientNonJson(Context context) {
        AppPreferences preferences = new AppPreferences(context);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request requestOriginal = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = requestOriginal.newBuilder();
            // Unlike getClient, no Content-Type or Accept-Language header is added here, so each
            // request keeps its body's own content type.
            if (preferences.hasLogin())
                requestBuilder.addHeader("Authorization", "Bearer " + preferences.getAccessToken());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }).readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();

        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        return retrofit;
    }
}
