/*
 * Builds a Retrofit stack for ApiService: an OkHttpClient with a header interceptor and timeouts
 * of 15 s to connect and 20 s to read and write, and a Retrofit instance using Gson and scalar
 * converters with the RxJava2 call adapter. The ApiService proxy is then created from that
 * Retrofit instance. getInstance builds all of this once and returns the same object afterwards.
 * Session headers are read from SharedPreferences on each request rather than when the client is
 * built. A change to the stored user id, token or phone therefore takes effect without rebuilding
 * the client.
 */
package com.melsaria.luckykoi.api;

import android.content.SharedPreferences;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.melsaria.luckykoi.main.PreferenceHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    private final String baseUrl;
    private final String baseUrlWithSlash;
    private String tag = "TAG";
    private Retrofit retrofit;
    private ApiService apiService;
    private OkHttpClient okHttpClient;
    private SharedPreferences preferences;

    private static RetrofitClient instance;

    /**
     * The constructor is public, so calling it directly creates a separate client that the
     * getInstance path never sees.
     */
    public RetrofitClient() {
        // HTTPS only: the session headers below go with every request.
        baseUrl = "https://" + System.getProperty("luckykoi.host", "br-api.example");
        // Retrofit requires a base URL that ends in "/" so that relative paths such as
        // "user/register" are appended instead of replacing the last path segment.
        baseUrlWithSlash = baseUrl + "/";
        // The interceptor below keeps this reference and queries it on every request.
        preferences = PreferenceHolder.getInstance().getPreferences();

        loggingInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = request.newBuilder().header("br-uid", String.valueOf(preferences.getLong("user_id", 0)))
                        .header("br-token", preferences.getString("user_token", ""))
                        .header("br-uphone", preferences.getString("phone", ""))
                        .header("deviceId", "android")
                        .header("currentVersionNum", preferences.getString("v_code", ""))
                        .method(request.method(), request.body())
                        .build();

                Response response = chain.proceed(request);

                MediaType mediaType = response.body().contentType();
                String content = response.body().string();

                Log.e(tag, "----------Request Start----------------");
                Log.e(tag, "| Response:" + content);

                Log.e(tag, "----------Request End----------");

                return response.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
        };
        // Rebuilds each outgoing request with five headers. header() replaces any value already
        // present. When nothing is stored, the user id falls back to "0" and the token, phone and
        // version fall back to empty strings.
        headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // Passing the original method and body keeps POST, PUT and multipart requests
                // intact while only the headers change.
                request = request.newBuilder().header("br-uid", String.valueOf(preferences.getLong("user_id", 0)))
                        .header("br-token", preferences.getString("user_token", ""))
                        .header("br-uphone", preferences.getString("phone", ""))
                        .header("deviceId", "android")
                        .header("currentVersionNum", preferences.getString("v_code", ""))
                        .method(request.method(), request.body())
                        .build();

                return chain.proceed(request);
            }
        };
        // 初始化Retrofit
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        // Retrofit tries converters in the order they were added, and the RxJava2 adapter is what
        // allows ApiService methods to return Observable.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrlWithSlash)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        // 创建ApiService对象
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Creates the client on the first call and returns that same instance on every later call. The
     * second null check inside the lock stops a thread that waited on the lock from building
     * another client.
     */
    public static RetrofitClient getInstance() {
        if (instance == null) {
            //保证异步处理安全操作
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private Interceptor loggingInterceptor, headerInterceptor;


    /**
     * Returns the proxy created in the constructor, so all callers share one OkHttpClient and its
     * connection pool.
     */
    public ApiService getApiService() {
        return apiService;
    }
}
