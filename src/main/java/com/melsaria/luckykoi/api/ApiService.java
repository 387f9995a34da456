package com.melsaria.luckykoi.api;

import a.a.l;

import b.ab;
import b.w;

import com.melsaria.luckykoi.entity.BaseResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    @Headers("Content-Type: application/json")
    @POST("user/register")
    l<BaseResponse> registerUser(
            @Body ab user
    );

    @POST("user/logout/{phoneNumber}")
    l<BaseResponse> logoutUser(
            @Path("phoneNumber") String phoneNumber
    );

    @GET("sms/verificationCode/{userPhone}")
    l<BaseResponse> getVerificationCode(
            @Path("userPhone") String phoneNumber
    );

    @GET("banner/list")
    l<BaseResponse> getBannerList();

    @GET("recommend/list")
    l<BaseResponse> getRecommendList();

    @GET("product/condition")
    l<BaseResponse> getProductCondition();

    @GET("product/{productId}")
    l<BaseResponse> getProductById(
            @Path("productId") long productId
    );

    @GET("product/query")
    l<BaseResponse> queryProducts(
            @QueryMap Map<String, String> params
    );

    @GET("recommend/scrollMessage")
    l<BaseResponse> getScrollMessages();

    @Headers("Content-Type: application/json")
    @POST("tableuser/extract")
    l<BaseResponse> extractPrize(@Body ab extractData);

    @Headers("Content-Type: application/json")
    @POST("tableuser/exchange")
    l<BaseResponse> exchangePrize(@Body ab exchangeData);

    @Multipart
    @POST("information/saveUserAvator")
    l<BaseResponse> uploadAvatar(
            @Part List<w.b_2> body
    );

    @Headers("Content-Type: application/json")
    @PUT("information/saveInfo")
    l<BaseResponse> saveInfo(@Body ab info);

    @GET("information/getBasicInformation")
    l<BaseResponse> getBasicInformation();

    @GET("home/bannerList")
    l<BaseResponse> getHomeBanners();

    @GET("home/recommendList")
    l<BaseResponse> getHomeRecommendList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    @GET("table/getConfigurations")
    l<BaseResponse> getConfigurations(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    @GET("appUpdate/getAppVersion")
    l<BaseResponse> getAppVersion();

    @Headers("Content-Type: application/json")
    @PUT("event/savefeedback")
    l<BaseResponse> saveFeedback(@Body ab feedback);

    @GET("tablebar/getJudgeCondition")
    l<BaseResponse> getJudgeCondition();
}
