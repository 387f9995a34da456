/*
 * Checks how BaseObserver turns errors and server answers into failure messages and screen
 * callbacks, and that answers for a destroyed activity or fragment are not delivered. Screen is a
 * bare BaseActivity that records each status passed to its onResponse.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsaria.luckykoi.api.ApiService;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.api.RetrofitClient;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.BaseFragment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import retrofit2.HttpException;
import retrofit2.Response;

public class BaseObserverTest extends AppTestBase {
    public static class Screen extends BaseActivity {
        final List<Integer> statuses = new ArrayList<>();

        @Override
        protected void initView(Bundle savedInstanceState) {
        }

        @Override
        protected void initData(Bundle savedInstanceState) {
        }

        @Override
        protected void initListeners() {
        }

        /**
         * Collects every status handed to the screen, including ones coming from errors rather
         * than answers.
         */
        @Override
        public void onResponse(BaseResponse response) {
            statuses.add(response.getStatus());
        }
    }

    @Test
    public void errorsBecomeMessagesAndStatuses() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<String> failures = new ArrayList<>();
        // Recorder notes "ok" on success and the message on failure, so failures lists outcomes in
        // call order.
        BaseObserver<Object> observer = new Recorder(screen, failures);
        observer.onError(new ConnectException());
        observer.onError(new SocketTimeoutException());
        observer.onError(new JsonParseException("bad"));
        observer.onError(new HttpException(Response.error(401, ResponseBody.create(null, ""))));
        observer.onError(new HttpException(Response.error(500, ResponseBody.create(null, ""))));
        // Seven calls yield six messages, one HTTP error giving none, and four statuses; the two
        // onNext bodies supply the final 500 and 200.
        observer.onNext(new Gson().fromJson("{\"status\":500,\"message\":\"验证码错误\"}", BaseResponse.class));
        observer.onNext(new Gson().fromJson("{\"status\":200,\"message\":\"查询成功\"}", BaseResponse.class));
        assertEquals("[连接错误, 连接超时, 解析数据失败, HTTP错误, 验证码错误, ok]", failures.toString());
        assertEquals("[1000, 401, 500, 200]", screen.statuses.toString());
    }

    /** A screen or page closed before its answer comes takes no answer. */
    @Test
    public void answersAfterDestroyAreDropped() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        BaseFragment page = new BaseFragment();
        screen.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        List<String> answers = new ArrayList<>();
        // Remembers the request count so the loop can tell when both banner requests reached the
        // server.
        int asked = server.requests().size();
        ApiService api = RetrofitClient.getInstance().getApiService();
        screen.subscribe(api.getBannerList(), new Recorder(screen, answers));
        page.subscribe(api.getBannerList(), new Recorder(page, answers));
        long end = System.currentTimeMillis() + 10000;
        // The loop yields rather than idling the main looper, so nothing queued on it runs before
        // destroy.
        while (server.requests().size() < asked + 2 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Destroying the activity also destroys the fragment added to it, covering both
        // subscribers.
        controller.destroy();
        long later = System.currentTimeMillis() + 1000;
        // Lets the main looper run for a further second; anything delivered now would land in
        // answers.
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals("[]", answers.toString());
    }
}
