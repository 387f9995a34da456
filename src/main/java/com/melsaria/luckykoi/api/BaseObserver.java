/*
 * Base RxJava observer that turns each API Observable into two callbacks: onSuccess for responses
 * the server marks successful, and onFailure with a message for everything else. When subscribed,
 * it can show a loading indicator on the activity or fragment given to its constructor, and it
 * hides that indicator on error or completion. It also forwards every response to that screen's
 * onResponse, along with synthetic responses for HTTP 401 and connection failures. Transport and
 * parsing errors are sorted by exception type into numeric codes, and showErrorByCode turns those
 * codes into fixed messages.
 */
package com.melsaria.luckykoi.api;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

import com.google.gson.JsonParseException;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.BaseFragment;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> extends DisposableObserver<T> {

    /**
     * Only one of loadingView and pageView is set, depending on the constructor used; the other
     * stays null, which is why every use below is null-checked.
     */
    protected BaseActivity loadingView;
    protected BaseFragment pageView;
    /**
     * Only onStart reads this flag, so hideLoading still runs on error or completion even when no
     * progress was shown.
     */
    private boolean showProgress;

    public BaseObserver(BaseActivity loadingView, boolean showProgress) {
        this.loadingView = loadingView;
        this.showProgress = showProgress;
    }
    public BaseObserver(BaseFragment pageView, boolean showProgress) {
        this.pageView = pageView;
        this.showProgress = showProgress;
    }

    public abstract void onSuccess(BaseResponse<T> data);

    public abstract void onFailure(String message);

    /**
     * Turns the codes that onError assigns (1001 to 1004) into fixed messages delivered through
     * onFailure.
     */
    private void showErrorByCode(int code) {
        String errorMessage;
        switch (code) {
            case 1003:
                errorMessage = "连接错误";
                break;
            case 1002:
                errorMessage = "HTTP错误";
                break;
            case 1001:
                errorMessage = "解析数据失败";
                break;
            case 1004:
                errorMessage = "连接超时";
                break;
            // Any other code produces no callback at all.
            default:
                return;
        }

        onFailure(errorMessage);
    }

    // 订阅开始时回调
    @Override
    protected void onStart() {
        // RxJava calls onStart once, at subscription, before any item arrives.
        if (null != loadingView && showProgress) {
            // 显示进度条
            loadingView.showLoading();
        }
        if (null != pageView && showProgress) {
            // 显示进度条
            pageView.showLoading();
        }
    }

    @Override
    public void onNext(T t) {
        try {
            // Each emission is expected to be a BaseResponse. A failed cast falls into the catch
            // below and is reported through onFailure.
            BaseResponse<T> response = (BaseResponse<T>) t;
            if (response.isSuccess()) {
                // 成功，回调成功方法
                onSuccess(response);


            } else {
                // 失败，回调失败方法
                onFailure(response.getMessage());
            }

            // The screen's onResponse gets the response after the success or failure callback,
            // whichever outcome occurred.
            if (null != loadingView) {
                loadingView.onResponse(response);
            }
            if (null != pageView) {
                pageView.onResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e.toString());
        }
    }

    @Override
    public void onError(Throwable e) {
        int errorCode;
        Log.e("TAG", "BaseObserver-e:" + e.toString());
        // 关闭加载view
        if (null != loadingView) {
            loadingView.hideLoading();
        }
        if (null != pageView) {
            pageView.hideLoading();
        }

        // Retrofit's HttpException message begins with "HTTP <code>", so a 401 is found by
        // matching the text.
        if (e instanceof HttpException) {
            Log.e("TAG", "BaseObserver-e:4");
            if (e.toString().contains("HTTP 401")) {
                // For a 401, a synthetic response with status 401 goes to the screen, and the
                // method returns without calling onFailure.
                BaseResponse response = new BaseResponse<T>();
                response.setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);

                if (null != loadingView) {
                    loadingView.onResponse(response);
                }
                if (null != pageView) {
                    pageView.onResponse(response);
                }
                return;
            }
            errorCode = 1002;
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            Log.e("TAG", "BaseObserver-e:3");
            // 连接错误
            BaseResponse response = new BaseResponse<T>();
            response.setStatus(1000);

            if (null != loadingView) {
                loadingView.onResponse(response);
            }
            if (null != pageView) {
                pageView.onResponse(response);
            }

            errorCode = 1003;
        } else if (e instanceof InterruptedIOException
                || e instanceof TimeoutException) {

            // OkHttp's socket timeouts are InterruptedIOException subclasses, so the 15 s and 20 s
            // timeouts set in RetrofitClient land here as 1004.
            Log.e("TAG", "BaseObserver-e:2");
            // 连接超时
            errorCode = 1004;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            Log.e("TAG", "BaseObserver-e:1");
            // 解析错误
            errorCode = 1001;
        } else {
            // Errors of any unlisted type skip the code table and pass their own toString text to
            // onFailure.
            String errorMessage;
            if (null != e) {
                Log.e("TAG", "BaseObserver-e:");
                errorMessage = e.toString();
            } else {
                errorMessage = "未知错误";
            }
            onFailure(errorMessage);
            return;
        }

        showErrorByCode(errorCode);
    }

    /**
     * With Retrofit's RxJava2 adapter, a successful call emits one item and then completes. The
     * indicator therefore stays visible through onNext and is hidden only here.
     */
    @Override
    public void onComplete() {
        // 关闭加载view
        if (null != loadingView) {
            loadingView.hideLoading();
        }
        if (null != pageView) {
            pageView.hideLoading();
        }
    }

}
