/*
 * Tests MainActivity's tabs and its update check against the shared test server. The server's
 * judge flag picks the tab set: with 0 the home is HomeFragment and tab 1 is the award list, with
 * 1 the home is HomeFragment2 and tab 1 is the filter list. When the server gives no answer, the
 * stored "tab" preference decides. Each start also asks for the app version and may show an update
 * dialog, so the version fields the tests change are put back after every test.
 */
package com.melsaria.luckykoi;

import static com.melsaria.luckykoi.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsaria.luckykoi.home.HomeFragment;
import com.melsaria.luckykoi.home.HomeFragment2;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.mine.MineFragment;
import com.melsaria.luckykoi.product.ProductAwardFragment;
import com.melsaria.luckykoi.product.ProductFilterFragment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {
    @After
    public void restore() {
        // Other tests read these values, so each test ends with flag 0, version 2, no forced
        // update and the served file's address.
        server.setJudgeCondition(0);
        JsonObject v = server.data().getAsJsonObject("version");
        v.addProperty("newAppVersionNum", 2);
        v.addProperty("mustUpdate", false);
        v.addProperty("updateAddress", server.baseUrl() + "/files/update.apk");
    }

    private static MainActivity start() {
        // Counting the version requests made before this start lets the wait below tell a new
        // request from the old ones.
        long asked = server.requests().stream().filter(r -> r.contains("getAppVersion")).count();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity) != null
                && server.requests().stream().filter(r -> r.contains("getAppVersion")).count() > asked);
        // Another half second of wall-clock time lets the version answer arrive, and any dialog it
        // brings appear, before the caller reads it.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        return activity;
    }

    /**
     * Selects a tab, then waits until the shown fragment has the expected class.
     */
    private static void tab(MainActivity activity, int index, Class<?> expected) {
        ((TabLayout) activity.findViewById(R.id.tab_main)).getTabAt(index).select();
        waitFor(() -> expected.isInstance(shown(activity)));
    }

    @Test
    public void tabsFollowTheServerFlagMoreOpensFilterBackTwiceCloses() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);
        tab(activity, 1, ProductAwardFragment.class);
        tab(activity, 2, MineFragment.class);
        // A posted "more" event switches to the filter fragment with type "more" and moves the tab
        // bar to position 1.
        EventBus.getDefault().post(new Tuples.StringBooleanPair("more", true));
        waitFor(() -> shown(activity) instanceof ProductFilterFragment);
        assertEquals("more", shown(activity).getArguments().getString("type"));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_main)).getSelectedTabPosition());
        // The first back press only shows a toast; the second finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.toast_main_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // With flag 1, a new start builds the loan tabs, where position 1 is the filter fragment.
        server.setJudgeCondition(1);
        MainActivity loan = start();
        assertTrue(shown(loan) instanceof HomeFragment2);
        tab(loan, 1, ProductFilterFragment.class);
    }

    /** A tab tapped before the flag is in waits for it; with no answer the last stored flag builds the tabs. */
    @Test
    public void tabsWithoutTheServerFlagComeFromTheStoredOne() throws Exception {
        prefs().edit().putFloat("tab", 1f).apply();
        MainActivity activity;
        // a server that takes the requests and answers none, then goes away
        try (ServerSocket mute = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free port. The socket queues up to 50 connections but
            // never answers them, so the flag request gets no reply before the socket closes at
            // the end of the block. The stored tab 1 then builds the loan tabs.
            System.setProperty("luckykoi.host", "127.0.0.1:" + mute.getLocalPort());
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) activity.findViewById(R.id.tab_main)).getTabAt(2).select();
        }
        waitFor(() -> shown(activity) instanceof HomeFragment2);
    }

    @Test
    public void newerVersionDownloadsAndChecksTheSignature() throws Exception {
        // Install requests are allowed, so the update click gets past the install permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title carries the version name, and the cancel button shows while mustUpdate is
        // false.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString().contains("1.1.0"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_update_cancel).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        String fail = activity.getString(R.string.tv_install_fail);
        // The test expects the install-failure toast, and the bytes written to AppUrls.apkPath
        // must still equal the text served for download.
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("luckykoi update package", new String(Files.readAllBytes(new File(AppUrls.apkPath).toPath()), "UTF-8"));
    }

    /** A forced update has no cancel; no address opens a store page; a version not newer shows nothing. */
    @Test
    public void forcedUpdateWithoutAddressOpensStoreSameVersionShowsNothing() {
        JsonObject v = server.data().getAsJsonObject("version");
        v.addProperty("mustUpdate", true);
        // A forced update with an empty address hides the cancel button, and the update button
        // opens an ACTION_VIEW intent instead of downloading.
        v.addProperty("updateAddress", "");
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.img_update_cancel).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        // Version 1 is not newer. Resetting the shadow first means the null check below sees only
        // dialogs from the next start.
        v.addProperty("newAppVersionNum", 1);
        ShadowAlertDialog.reset();
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
