package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melsaria.luckykoi.login.StartingActivity;
import com.melsaria.luckykoi.login.WelcomeActivity;
import com.melsaria.luckykoi.main.MainActivity;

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
}
