/*
 * Drives the feedback screen end to end against the test server. The length counter and the submit
 * button react to typed text. The picture grid asks for up to three images and never shows more
 * than three tiles. A submit sends the trimmed text with the user's id and closes the screen. All
 * steps run in order on one activity, so each assertion sees the state the earlier steps left.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.melsaria.luckykoi.entity.PictureEntity;
import com.melsaria.luckykoi.mine.FeedbackActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {
    @Test
    public void countsPicksAndSendsFeedback() {
        // The logged-in user's id is kept so the submitted body can be checked for it later.
        long id = logIn("13800001401").get("id").getAsLong();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_feedback);
        TextView counter = activity.findViewById(R.id.tv_feedback_length);
        TextView submit = activity.findViewById(R.id.btn_feedback_submit);
        RecyclerView grid = activity.findViewById(R.id.rv_feedback_upload);
        assertFalse(submit.isEnabled());
        // Blank text keeps submit off and the counter at 0/200, while a word padded with one space
        // on each side counts those spaces, giving 5/200.
        content.setText("   ");
        assertFalse(submit.isEnabled());
        assertEquals("0/200", counter.getText().toString());
        // 250 'a' characters are typed, but the field keeps only 200, so the counter stops at
        // 200/200.
        content.setText(new String(new char[250]).replace('\0', 'a'));
        assertEquals(200, content.length());
        assertEquals("200/200", counter.getText().toString());
        content.setText(" 很好用 ");
        assertEquals("5/200", counter.getText().toString());
        assertTrue(submit.isEnabled());

        // The camera permission is granted up front and queued main-thread work is run, so the tap
        // on the first grid tile goes straight to the image picker.
        Shadows.shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("max_select_count", 0));
        BaseQuickAdapter<PictureEntity> pictures = (BaseQuickAdapter<PictureEntity>) grid.getAdapter();
        // Two picked paths plus the add tile make three tiles, with the add tile last.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"))));
        assertEquals(3, pictures.getItemCount());
        assertTrue(pictures.getItem(2).isAdd());
        // Three picked paths fill all three tiles, so the add tile is dropped.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"))));
        assertEquals(3, pictures.getItemCount());
        assertEquals("/sdcard/c.png", pictures.getItem(2).getPath());
        assertFalse(pictures.getItem(2).isAdd());

        // Two seconds pass before the click, as the other tests do before their taps.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        submit.performClick();
        waitFor(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonArray feedback = server.data().getAsJsonArray("feedback");
        // The stored entry is the text without its padding spaces.
        assertEquals("很好用", feedback.get(feedback.size() - 1).getAsJsonObject().get("feedback").getAsString());
        assertTrue(server.lastBody("/event/savefeedback").contains("\"userId\":" + id));
    }
}
