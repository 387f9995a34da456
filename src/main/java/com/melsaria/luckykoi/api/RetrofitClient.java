package com.melsaria.luckykoi.api;

import android.content.SharedPreferences;
import android.util.Log;

import b.aa;
import b.ac;
import b.ad;
import b.u;
import b.v;
import b.x;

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
    private x okHttpClient;
    private SharedPreferences preferences;

    private static RetrofitClient instance;

    public RetrofitClient() {
        baseUrl = "http://br-api.example";
        baseUrlWithSlash = baseUrl + "/";
        preferences = PreferenceHolder.getInstance().getPreferences();

        tokenInterceptor = new u() {
            @Override
            public ac a(a_2 chain) throws IOException {
                aa request = chain.a();
                request = request.e().a("br-uid", String.valueOf(preferences.getLong("user_id", 0)))
                        .a("br-token", preferences.getString("user_token", ""))
                        .a("br-uphone", preferences.getString("phone", ""))
                        .a("deviceId", "android")
                        .a("currentVersionNum", preferences.getString("v_code", ""))
                        .a(request.b(), request.d())
                        .b();

                ac response = chain.a(request);

                v mediaType = response.g().contentType();
                String content = response.g().string();

                Log.e(tag, "----------Request Start----------------");
                Log.e(tag, "| Response:" + content);

                Log.e(tag, "----------Request End----------");

                return response.h()
                        .a(ad.create(mediaType, content))
                        .a();
            }
        };
        headerInterceptor = new u() {
            @Override
            public ac a(a_2 chain) throws IOException {
                aa request = chain.a();

                request = request.e().a("br-uid", String.valueOf(preferences.getLong("user_id", 0)))
                        .a("br-token", preferences.getString("user_token", ""))
                        .a("br-uphone", preferences.getString("phone", ""))
                        .a("deviceId", "android")
                        .a("currentVersionNum", preferences.getString("v_code", ""))
                        .a(request.b(), request.d())
                        .b();

                return chain.a(request);
            }
        };
        // 初始化Retrofit
        okHttpClient = new x.a_2()
                .a(headerInterceptor)
                .a(15, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .a();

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

    private u tokenInterceptor, headerInterceptor;


    public ApiService getApiService() {
        return apiService;
    }
}
