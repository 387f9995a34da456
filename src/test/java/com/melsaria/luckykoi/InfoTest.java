/*
 * Checks the personal-info screen against the server's user record. It loads the stored fields,
 * filters the typed name, and checks the ID number before any save request is sent. The stored
 * "tab" float decides which choice rows are shown. The last test calls IdCardUtils.isValid
 * directly.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melsaria.luckykoi.mine.MineInfoActivity;
import com.melsaria.util.IdCardUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTestBase {
    @Test
    public void loadsPicksChecksAndSavesInfo() {
        // The returned object is the server's live record for this user. Values added here show on
        // the screen, and the save is checked by reading the same object back.
        JsonObject user = logIn("13800001301");
        user.addProperty("userName", "李四");
        user.addProperty("job", 3);
        // With tab set to 1, the education row is shown, as checked below.
        prefs().edit().putFloat("tab", 1f).apply();
        MineInfoActivity activity = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_mine_name);
        EditText idCard = activity.findViewById(R.id.et_mine_idcard);
        waitFor(() -> name.length() > 0);
        assertEquals("李四", name.getText().toString());
        assertEquals("13800001301", ((TextView) activity.findViewById(R.id.et_mine_phone)).getText().toString());
        assertEquals("办事人员和有关人员", ((TextView) activity.findViewById(R.id.tv_mine_job)).getText().toString());

        View education = activity.findViewById(R.id.fl_mine_degree_education);
        assertEquals(View.VISIBLE, education.getVisibility());
        education.performClick();
        // Picking the item at index 4 shows its label on the row, and the save stores education as
        // 5.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("本科", ((TextView) activity.findViewById(R.id.tv_mine_degree_education)).getText().toString());
        // The space and the digit are dropped as they are typed, leaving only the other
        // characters.
        name.setText("张三 3·A");
        assertEquals("张三·A", name.getText().toString());

        // This number differs from a valid one only in its last character. The save stops with a
        // toast, and no save request reaches the server.
        idCard.setText("110105200002290014");
        activity.findViewById(R.id.btn_mine_info_save).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().contains("PUT /information/saveInfo"));

        // A valid number ending in X is saved. The filtered name, the ID, the unchanged job 3 and
        // the chosen education all land in the record.
        idCard.setText("11010519491231002X");
        activity.findViewById(R.id.btn_mine_info_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张三·A", user.get("userName").getAsString());
        assertEquals("11010519491231002X", user.get("identityCard").getAsString());
        assertEquals(3, user.get("job").getAsInt());
        assertEquals(5, user.get("education").getAsInt());
    }

    /** With the rows hidden, the stored job and education are kept and saved back as they were. */
    @Test
    public void hiddenRowsKeepStoredChoices() {
        JsonObject user = logIn("13800001302");
        user.addProperty("job", 3);
        user.addProperty("education", 5);
        // Tab 0 hides the job row. The save still sends the stored job 3 and education 5 back
        // unchanged.
        prefs().edit().putFloat("tab", 0f).apply();
        MineInfoActivity activity = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.et_mine_name);
        waitFor(() -> name.length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_mine_job).getVisibility());
        activity.findViewById(R.id.btn_mine_info_save).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, user.get("job").getAsInt());
        assertEquals(5, user.get("education").getAsInt());
    }

    @Test
    public void idCardRule() {
        // The first three cases pass, with X accepted in either case. The rest fail: a wrong last
        // character, two other eighteen-character numbers, a number one character short, a letter
        // before the last place, and null, which gives false rather than throwing.
        assertTrue(IdCardUtils.isValid("110105200002290013"));
        assertTrue(IdCardUtils.isValid("11010519491231002X"));
        assertTrue(IdCardUtils.isValid("11010519491231002x"));
        assertFalse(IdCardUtils.isValid("110105200002290014"));
        assertFalse(IdCardUtils.isValid("110105190002290017"));
        assertFalse(IdCardUtils.isValid("110105209912310010"));
        assertFalse(IdCardUtils.isValid("11010520000229001"));
        assertFalse(IdCardUtils.isValid("1101052000022900A3"));
        assertFalse(IdCardUtils.isValid(null));
    }
}
