/*
 * Checks that the welcome pager has three pages, and that the enter button on the last page sets
 * "first_login" to false and starts MainActivity.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsaria.luckykoi.login.WelcomeActivity;
import com.melsaria.luckykoi.main.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class WelcomeTest extends AppTestBase {
    @Test
    public void threePagesThenEnterOpensMain() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, where the enter button is looked for.
        pager.setCurrentItem(2);
        ArrayList<View> found = new ArrayList<>();
        pager.findViewsWithText(found, "立即体验", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view found with the button's text.
        found.get(0).performClick();
        assertFalse(prefs().getBoolean("first_login", true));
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
