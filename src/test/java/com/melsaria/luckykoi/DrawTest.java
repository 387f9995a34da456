/*
 * Tests the lucky-draw screen: DrawActivity with its DrawView wheel, the per-product draw count
 * kept by ProductDao, and WeightedRandom's range picking. openDraw gives the wheel a SurfaceHolder
 * proxy backed by a 300 by 300 bitmap canvas, spin taps the wheel's centre and waits for a new
 * result dialog, and stopWheel tears down the surface and the activity after each test. The first
 * test seeds WeightedRandom's shared Random so the prize is fixed.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melsaria.luckykoi.custom.DrawView;
import com.melsaria.luckykoi.product.DrawActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DrawTest extends AppTestBase {
    private ActivityController<DrawActivity> controller;
    private DrawView wheel;

    /** Opens the draw as the award list does; the host's SurfaceView gives no canvas, so a bitmap stands in. */
    private DrawActivity openDraw(int productId) {
        controller = Robolectric.buildActivity(DrawActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawActivity.class).putExtra("p_id", productId)).setup();
        wheel = controller.get().findViewById(R.id.view_draw);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // The proxy returns the bitmap canvas for lockCanvas and null for every other method, so
        // only methods returning void or an object may be called on it.
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
        // Replaced before surfaceCreated so the wheel draws through the proxy.
        ReflectionHelpers.setField(wheel, "surfaceHolder", surface);
        wheel.surfaceCreated(surface);
        return controller.get();
    }

    /** Taps the wheel's middle button and returns the result dialog's message. */
    private String spin() {
        // Keeps the previous dialog so the wait ends only on one this tap opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int center = wheel.getWidth() / 2;
        // A single ACTION_DOWN at the centre is the whole tap; no ACTION_UP is sent.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, center, center, 0));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @After
    public void stopWheel() {
        if (wheel != null) {
            // The surface is stopped before the activity is destroyed.
            wheel.surfaceDestroyed(null);
            controller.destroy();
        }
    }

    @Test
    public void tapSpinsAndAConfirmedPrizeIsSent() {
        logIn("13900000091");
        DrawActivity draw = openDraw(3);
        draw.findViewById(R.id.tv_draw_rule).performClick();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // This seed makes the first pick fall in 89..149 degrees, the 10 points prize.
        ((Random) ReflectionHelpers.getStaticField(WeightedRandom.class, "random")).setSeed(7007);
        assertEquals("恭喜您抽中了幸运奖", spin());
        // The one spin is stored against product 3.
        assertEquals(1, ProductDao.getDrawCount(3));
        // Confirming sends the extract request, whose body records a non-winning 10-point draw for
        // product 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.lastBody("/tableuser/extract") != null);
        assertTrue(server.lastBody("/tableuser/extract").matches(".*\"isWinning\":false,\"extractCredit\":10,\"productId\":3.*"));
    }

    @Test
    public void threeDrawsPerProductCountedInTheDatabase() {
        assertEquals(0, ProductDao.getDrawCount(5));
        // Product 5 starts at 2 draws, so one spin brings it to the limit of 3; product 6 must
        // stay at 0.
        ProductDao.insertProduct(5, 2);
        ProductDao.insertProduct(6, 0);
        assertTrue(ProductDao.hasProduct(5));
        assertFalse(ProductDao.hasProduct(7));

        openDraw(5);
        assertFalse(spin().equals("今天的抽奖次数已用完"));
        assertEquals(3, ProductDao.getDrawCount(5));
        assertEquals(0, ProductDao.getDrawCount(6));
        // A fourth attempt gets the limit message and leaves the count at 3.
        assertEquals("今天的抽奖次数已用完", spin());
        assertEquals(3, ProductDao.getDrawCount(5));

        ProductDao.clearProducts();
        assertFalse(ProductDao.hasProduct(5));
    }

    @Test
    public void weightedRandomKeepsRangesAndWeights() {
        // Ranges 0..10, 11..20 (weight 0) and 21..29, weighted 1 : 0 : 3.
        List<Integer> thresholds = Arrays.asList(10, 20);
        int low = 0, min = 30, max = 0;
        for (int i = 0; i < 20000; i++) {
            int value = WeightedRandom.nextInt(0, 30, thresholds, Arrays.asList(1d, 0d, 3d));
            // Nothing in 11..20 may appear, since that range has weight 0.
            assertTrue("" + value, value <= 10 || value > 20);
            low += value <= 10 ? 1 : 0;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // 0 and 29 show both ends are reached, with 30 itself excluded.
        assertEquals(0, min);
        assertEquals(29, max);
        // Weights 1 : 0 : 3 give the first range a quarter of the picks, about 5000 of 20000; 0.02
        // is the allowed deviation.
        assertEquals(0.25, low / 20000d, 0.02);
    }
}
