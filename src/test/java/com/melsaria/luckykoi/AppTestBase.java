package com.melsaria.luckykoi;

import android.os.Looper;

import com.melsaria.luckykoi.main.PreferenceHolder;

import com.melsaria.luckykoi.api.RetrofitClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubServer;

/**
 * Runs the app against one backend stand-in per test JVM: RetrofitClient reads its address once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        try {
            StubServer stub = StubServer.start(0);
            System.setProperty("luckykoi.host", stub.host());
            return stub;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric makes a new application for each test but keeps static fields: the singletons
     * that hold the last application's preferences, database, main looper (EventBus) and
     * last click are made anew, as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{RetrofitClient.class, ProductDao.class, org.greenrobot.eventbus.EventBus.class,
                com.melsaria.util.AppUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == long.class ? (Object) (-1000L) : null); // AppUtil's last click
                }
            }
        }
        ProductDao.getHelper(RuntimeEnvironment.getApplication());
        System.setProperty("luckykoi.host", server.host()); // each sandbox (e.g. GraphicsMode NATIVE) has its own stand-in
    }

    /** Lets the main looper run, and the backend answer, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static android.content.SharedPreferences prefs() {
        return PreferenceHolder.getInstance().getPreferences();
    }

    /** An observer of a screen's or page's request that notes "ok" or the failure's message. */
    protected static class Recorder extends com.melsaria.luckykoi.api.BaseObserver<Object> {
        private final java.util.List<String> notes;

        Recorder(com.melsaria.luckykoi.main.BaseActivity screen, java.util.List<String> notes) {
            super(screen, false);
            this.notes = notes;
        }

        Recorder(com.melsaria.luckykoi.main.BaseFragment page, java.util.List<String> notes) {
            super(page, false);
            this.notes = notes;
        }

        @Override
        public void onSuccess(com.melsaria.luckykoi.entity.BaseResponse<Object> data) {
            notes.add("ok");
        }

        @Override
        public void onFailure(String message) {
            notes.add(message);
        }
    }

    /** The session runs out: the page gets the HTTP 401 as BaseObserver hands it one for a request of the page's. */
    protected static void expire(com.melsaria.luckykoi.main.BaseFragment page) {
        new Recorder(page, new java.util.ArrayList<String>())
                .onError(new retrofit2.HttpException(retrofit2.Response.error(401, okhttp3.ResponseBody.create(null, ""))));
    }

    /** Logs the phone in through the stand-in (code, then user/register) and stores the session as LoginActivity does. */
    protected static com.google.gson.JsonObject logIn(String phone) {
        com.melsaria.luckykoi.api.ApiService api = RetrofitClient.getInstance().getApiService();
        api.getVerificationCode(phone).blockingFirst();
        api.registerUser(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{\"phoneNumber\":\""
                + phone + "\",\"verificationCode\":\"" + server.codeFor(phone) + "\"}")).blockingFirst();
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("users")) {
            com.google.gson.JsonObject user = e.getAsJsonObject();
            if (user.get("phoneNumber").getAsString().equals(phone)) {
                prefs().edit().putLong("user_id", user.get("id").getAsLong()).putString("user_token", user.get("token").getAsString())
                        .putString("phone", phone).putString("name", user.get("userName").getAsString())
                        .putString("portrait", user.get("userImage").getAsString()).putBoolean("login", true).apply();
                return user;
            }
        }
        throw new AssertionError("no user " + phone);
    }
}
