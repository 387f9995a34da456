package com.melsaria.luckykoi;

import android.os.Looper;

import com.melsaria.luckykoi.main.PreferenceHolder;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
            System.setProperty("luckykoi.baseUrl", stub.baseUrl());
            return stub;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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
}
