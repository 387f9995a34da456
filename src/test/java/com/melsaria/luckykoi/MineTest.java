/*
 * Tests the Mine tab of MainActivity and the info screen against the test server. Profile rows
 * open their screens, and quitting logs the user out. A portrait goes through the camera
 * permission, an album pick and a crop before it is uploaded and shown. An expired session clears
 * the login and opens LoginActivity. openMineTab() selects tab 2 and waits for its views, while
 * text(..) and next(..) read a TextView and the class of the next started activity.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.mine.AccountSwitchActivity;
import com.melsaria.luckykoi.mine.ApplyRecordActivity;
import com.melsaria.luckykoi.mine.MineInfoActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestBase {
    /** Opens MainActivity and taps the Mine tab. */
    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the first fragment before selecting tab 2, and then for the nickname view,
        // keeps lookups away from a half-built Mine layout.
        waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.tv_mine_nickname) != null);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileRowsAndQuit() {
        logIn("13900000011");
        MainActivity main = openMineTab();
        // A new user shows the default nickname and 100 points once the profile answer is bound.
        waitFor(() -> text(main, R.id.tv_mine_nickname).equals("新用户"));
        assertEquals("积分：100", text(main, R.id.tv_mine_bp));
        main.findViewById(R.id.fl_mine_apply_record).performClick();
        assertEquals(ApplyRecordActivity.class.getName(), next(main));
        main.findViewById(R.id.tv_mine_account_switch).performClick();
        assertEquals(AccountSwitchActivity.class.getName(), next(main));

        // Confirming the quit dialog posts the logout with the phone, clears the login flag, and
        // sets the nickname back to the login prompt.
        main.findViewById(R.id.tv_mine_account_quit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prefs().getBoolean("login", true));
        assertTrue(server.requests().contains("POST /user/logout/13900000011"));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("登录/注册", text(main, R.id.tv_mine_nickname));
    }

    /**
     * NATIVE graphics mode gives Bitmap real pixels, so the red image can be read back from the
     * view at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitIsPickedCroppedUploadedAndShown() throws Exception {
        logIn("13900000012");
        // Storage is granted ahead of time, so tapping the portrait asks only for the camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openMineTab();
        ShadowActivity shadow = Shadows.shadowOf(main);
        main.findViewById(R.id.img_mine_portrait).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadow.grantPermissions(Manifest.permission.CAMERA);
        // The shadow does not call back on its own, so the grant is delivered by hand. Item 1 of
        // the choice dialog then opens the album pick.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked content URI leads to a crop intent that carries UCrop's output URI.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivity();
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes an 80 by 80 red PNG at the output path itself, then returns that URI as
        // the crop result.
        Bitmap red = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // Success shows in two places: the server's user list gains an avatar path, and the
        // portrait shows a bitmap whose pixel at (20, 20) is red.
        waitFor(() -> server.data().getAsJsonArray("users").toString().contains("/files/avatar/"));
        ImageView portrait = main.findViewById(R.id.img_mine_portrait);
        waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
    }

    @Test
    public void expiredSessionClearsLoginAndOpensLogin() {
        // A login flag with id 999 and token "old" leads the first profile request to end the
        // session with a toast, open LoginActivity and reset the nickname.
        prefs().edit().putBoolean("login", true).putLong("user_id", 999).putString("user_token", "old").apply();
        MainActivity main = openMineTab();
        waitFor(() -> !prefs().getBoolean("login", true));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(main));
        assertEquals("登录/注册", text(main, R.id.tv_mine_nickname));

        // The info screen reacts the same way: with the flag set back on and the same token, it
        // finishes, clears the flag again and opens LoginActivity.
        prefs().edit().putBoolean("login", true).apply();
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        waitFor(info::isFinishing);
        assertEquals(false, prefs().getBoolean("login", true));
        assertEquals(LoginActivity.class.getName(), next(info));
    }
}
