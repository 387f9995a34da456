/*
 * Tests the login screen. Asking for a code starts a 60-second countdown, and a correct code
 * stores the session and forwards to the screen the "source" extra names. Bad input stops at the
 * first failing check with a toast. start(..) builds the screen with a source and product id 3,
 * and type(..) fills a field by its id.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.product.DrawActivity;
import com.melsaria.luckykoi.product.WebActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private LoginActivity start(String source) {
        Intent intent = new Intent().putExtra("source", source).putExtra("productId", 3);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void codeThenLoginStoresSessionAndOpensDraw() {
        LoginActivity login = start("award");
        Button captcha = login.findViewById(R.id.btn_login_captcha);
        type(login, R.id.et_login_phone, "13800000001");
        String word = captcha.getText().toString(); // the word stands on the enabled picture
        captcha.performClick();
        waitFor(() -> server.codeFor("13800000001") != null);
        assertFalse(captcha.isEnabled());
        // Right after the click the countdown already shows 59 seconds. After 60 seconds of clock
        // time the button is enabled again with its first label.
        assertEquals("(59秒后重新获取", captcha.getText().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(captcha.isEnabled());
        assertEquals(word, captcha.getText().toString());

        type(login, R.id.et_login_captcha, server.codeFor("13800000001"));
        login.findViewById(R.id.btn_login_enable).performClick();
        waitFor(login::isFinishing);
        // Success stores the login flag, the phone, and the same token the server holds for that
        // phone's user.
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("13800000001", prefs().getString("phone", ""));
        for (com.google.gson.JsonElement user : server.data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("phoneNumber").getAsString().equals("13800000001")) {
                assertEquals(user.getAsJsonObject().get("token").getAsString(), prefs().getString("user_token", ""));
            }
        }
        // Source "award" forwards to DrawActivity, passing the product id 3 from start(..) as
        // p_id.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("p_id", 0));

        // A second screen with another source shows that the protocol row opens WebActivity on
        // AppUrls.policyUrl.
        LoginActivity again = start("account");
        again.findViewById(R.id.ll_login_protocol).performClick();
        next = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUrls.policyUrl, next.getStringExtra("link"));
    }

    @Test
    public void inputChecksToastTheFirstFault() {
        // With a null source, only the input checks are exercised here.
        LoginActivity login = start(null);
        login.findViewById(R.id.btn_login_captcha).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "1380000");
        login.findViewById(R.id.btn_login_captcha).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // While the code field is empty, the disabled login button is shown. Typing two characters
        // switches to the enabled one, whose click still checks the phone first and the
        // four-character code second.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_disable).getVisibility());

        type(login, R.id.et_login_captcha, "12");
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_enable).getVisibility());
        login.findViewById(R.id.btn_login_enable).performClick();
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "13800000002");
        login.findViewById(R.id.btn_login_enable).performClick();
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());

        // No code was ever asked for this phone, so 1234 is refused: the login flag stays off and
        // the screen stays open.
        type(login, R.id.et_login_captcha, "1234");
        login.findViewById(R.id.btn_login_enable).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("login", false));
        assertFalse(login.isFinishing());
    }
}
