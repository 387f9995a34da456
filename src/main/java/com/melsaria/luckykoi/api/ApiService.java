/*
 * Declares the server's HTTP endpoints as a Retrofit interface. RetrofitClient turns it into a
 * live object whose relative paths resolve against its base URL. Every method returns an RxJava
 * Observable that emits one BaseResponse, which is the type BaseObserver.onNext casts each
 * emission to. No request is sent until that Observable is subscribed.
 */
package com.melsaria.luckykoi.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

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
    /**
     * The body is a prebuilt RequestBody, so Retrofit sends it unchanged and Gson plays no part.
     * Callers must serialise the user data to JSON themselves to match the declared content type.
     */
    @Headers("Content-Type: application/json")
    @POST("user/register")
    Observable<BaseResponse> registerUser(
            @Body RequestBody user
    );

    /**
     * Retrofit URL-encodes the phone number and places it in the path segment; the request has no
     * body.
     */
    @POST("user/logout/{phoneNumber}")
    Observable<BaseResponse> logoutUser(
            @Path("phoneNumber") String phoneNumber
    );

    @GET("sms/verificationCode/{userPhone}")
    Observable<BaseResponse> getVerificationCode(
            @Path("userPhone") String phoneNumber
    );

    @GET("banner/list")
    Observable<BaseResponse> getBannerList();

    @GET("recommend/list")
    Observable<BaseResponse> getRecommendList();

    @GET("product/condition")
    Observable<BaseResponse> getProductCondition();

    @GET("product/{productId}")
    Observable<BaseResponse> getProductById(
            @Path("productId") long productId
    );

    /**
     * Each map entry becomes one query parameter. Keys and values are both strings, so the caller
     * must format any numbers.
     */
    @GET("product/query")
    Observable<BaseResponse> queryProducts(
            @QueryMap Map<String, String> params
    );

    @GET("recommend/scrollMessage")
    Observable<BaseResponse> getScrollMessages();

    @Headers("Content-Type: application/json")
    @POST("tableuser/extract")
    Observable<BaseResponse> extractPrize(@Body RequestBody extractData);

    @Headers("Content-Type: application/json")
    @POST("tableuser/exchange")
    Observable<BaseResponse> exchangePrize(@Body RequestBody exchangeData);

    /**
     * Callers build every part, including its form name and file body. The list is sent, in order,
     * as one multipart request.
     */
    @Multipart
    @POST("information/saveUserAvator")
    Observable<BaseResponse> uploadAvatar(
            @Part List<MultipartBody.Part> body
    );

    /**
     * Uses the same prebuilt-JSON pattern as registerUser, but sends it with PUT instead of POST.
     */
    @Headers("Content-Type: application/json")
    @PUT("information/saveInfo")
    Observable<BaseResponse> saveInfo(@Body RequestBody info);

    @GET("information/getBasicInformation")
    Observable<BaseResponse> getBasicInformation();

    @GET("home/bannerList")
    Observable<BaseResponse> getHomeBanners();

    /**
     * Paging travels as the currentPage and pageSize query parameters, and getConfigurations uses
     * the same pair.
     */
    @GET("home/recommendList")
    Observable<BaseResponse> getHomeRecommendList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    @GET("table/getConfigurations")
    Observable<BaseResponse> getConfigurations(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    @GET("appUpdate/getAppVersion")
    Observable<BaseResponse> getAppVersion();

    @Headers("Content-Type: application/json")
    @PUT("event/savefeedback")
    Observable<BaseResponse> saveFeedback(@Body RequestBody feedback);

    @GET("tablebar/getJudgeCondition")
    Observable<BaseResponse> getJudgeCondition();
}
