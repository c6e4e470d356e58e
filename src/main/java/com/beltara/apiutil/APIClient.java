/*
 * Builds Retrofit instances whose OkHttp client adds an AuthInterceptor to every request. Both
 * creator methods store a new SessionManager in a static field before calling createHttpClient,
 * which reads that field. Each call builds a new Retrofit and overwrites the static retrofit field
 * with it.
 */
package com.beltara.apiutil;

import android.content.Context;

import com.beltara.apiutil.interceptors.AuthInterceptor;
import com.beltara.utils.Constants;
import com.beltara.utils.SessionManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    private static Retrofit retrofit = null;
    private static SessionManager sessionManager;

    /**
     * Generates a random UUID as this installation's device id and saves it through the session
     * manager.
     */
    private static void createDeviceId() {
        String id = UUID.randomUUID().toString();
        sessionManager.setDeviceId(id);
    }

    public static Retrofit createServerRetrofit(Context context) {
        sessionManager = new SessionManager(context);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(sessionManager.getServerURL()).addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(context));
        retrofit = builder.build();
        return retrofit;

    }

    public static Retrofit createDomainRetrofit(Context context) {
        sessionManager = new SessionManager(context);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(sessionManager.getServerURL()).addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient(context));
        retrofit = builder.build();
        return retrofit;
    }

    public static Retrofit getClient(Context context) { return createServerRetrofit(context); }

    public static Retrofit getDomainClient(Context context) { return createDomainRetrofit(context); }

    /**
     * Makes sure a device id is stored before the AuthInterceptor is created, generating one when
     * the stored id is blank. Connect and read each time out after 60 seconds, and failed
     * connections are retried.
     */
    private static OkHttpClient createHttpClient(Context context) {
        if (sessionManager.getDeviceId().equalsIgnoreCase(""))
            createDeviceId();
        OkHttpClient.Builder okHttpClientbuilder = new OkHttpClient.Builder();
        okHttpClientbuilder.connectTimeout(60, TimeUnit.SECONDS);
        okHttpClientbuilder.readTimeout(60, TimeUnit.SECONDS);
        okHttpClientbuilder.retryOnConnectionFailure(true);
        okHttpClientbuilder.addInterceptor(new AuthInterceptor(sessionManager, context));
        return okHttpClientbuilder.build();
    }


}
