/*
 * Checks what StartingActivity does on launch. It opens WelcomeActivity until the "first_login"
 * preference is false, then MainActivity. On each launch it also compares the stored "ymd" date
 * with today, keeping or clearing the stored draw counts.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melsaria.luckykoi.login.StartingActivity;
import com.melsaria.luckykoi.login.WelcomeActivity;
import com.melsaria.luckykoi.main.MainActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class StartTest extends AppTestBase {
    @Test
    public void firstLaunchOpensWelcomeLaterOnesMain() {
        StartingActivity first = Robolectric.buildActivity(StartingActivity.class).setup().get();
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        prefs().edit().putBoolean("first_login", false).apply();
        StartingActivity later = Robolectric.buildActivity(StartingActivity.class).setup().get();
        next = Shadows.shadowOf(later).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Today's stored date keeps the draw counts; a day, month or year before clears them and stores today. */
    @Test
    public void newDayClearsDrawCounts() {
        String today = ymd(Calendar.getInstance());
        // Each case pairs a Calendar field with an offset. Only the offset 0 keeps the stored date
        // equal to today.
        int[][] cases = {{Calendar.DAY_OF_MONTH, 0}, {Calendar.DAY_OF_MONTH, -1}, {Calendar.MONTH, -1}, {Calendar.YEAR, -1}};
        for (int[] c : cases) {
            Calendar stored = Calendar.getInstance();
            stored.add(c[0], c[1]);
            prefs().edit().putString("ymd", ymd(stored)).apply();
            ProductDao.insertProduct(7, 2);
            Robolectric.buildActivity(StartingActivity.class).setup();
            // Product 7's count of 2 survives only in the same-day case, and every case must leave
            // today stored.
            assertEquals(c[1] == 0 ? 2 : 0, ProductDao.getDrawCount(7));
            assertEquals(today, prefs().getString("ymd", ""));
            // Clearing the products gives the next case a fresh start.
            ProductDao.clearProducts();
        }
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. No field is zero-padded, and the app must store
     * dates in this same form for the comparison above to hold.
     */
    private static String ymd(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
