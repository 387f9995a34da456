/*
 * Builds three screens directly with Robolectric.buildActivity and checks what they show and
 * start: the apply record list, the account switch grid and the web page. Where a screen waits on
 * backend answers, the main looper is idled before its views are read.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.mine.AccountSwitchActivity;
import com.melsaria.luckykoi.mine.ApplyRecordActivity;
import com.melsaria.luckykoi.product.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

public class ScreensTest extends AppTestBase {
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row at
     * position must be on screen.
     */
    private static int resultColor(RecyclerView list, int position) {
        TextView result = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_item_review_result);
        return result.getCurrentTextColor();
    }

    /**
     * The 3000dp-tall qualifier lets all seven rows be laid out at once, so resultColor and
     * position 6 can each find their row.
     */
    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void loanRecordsShowStepsAndRefresh() {
        ApplyRecordActivity activity = Robolectric.buildActivity(ApplyRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) list.getAdapter();
        // Runs the tasks posted to the main looper, so the loaded records are in the adapter
        // before it is counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Seven items in all. Position 6 is a row whose whole itemView is a TextView.
        assertEquals(7, adapter.getItemCount());
        assertEquals("申请记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Rows 2 and 5 share one colour, while rows 1 and 3 each have their own.
        assertEquals(0xFF3CC46E, resultColor(list, 1));
        assertEquals(0xFFCFCFCF, resultColor(list, 2));
        assertEquals(0xFFF2473F, resultColor(list, 3));
        assertEquals(0xFFCFCFCF, resultColor(list, 5));
        assertEquals("没有更多了", ((TextView) list.findViewHolderForAdapterPosition(6).itemView).getText().toString());

        // The adapter is emptied first, so the count of 7 below can only come from the reload the
        // refresh triggers.
        adapter.setNewData(null);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh);
        HomeTest.refresh(refresh);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, adapter.getItemCount());
        // The indicator must be switched off once the reload is done.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void accountSwitchAddTileOpensLogin() {
        logIn("13900000016");
        AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_account);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View current = grid.getChildAt(0);
        // The grid shows the logged-in number with a +86 prefix.
        assertEquals("+8613900000016", ((TextView) current.findViewById(R.id.tv_item_account)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.tv_item_account_current).getVisibility());
        // Only the first tile, the current account, shows the current marker.
        assertTrue(grid.getChildAt(1).findViewById(R.id.tv_item_account_current).getVisibility() != View.VISIBLE);
        current.performClick();
        // Clicking the current account starts no activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        grid.getChildAt(1).performClick();
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The second tile opens LoginActivity with source "account".
        assertEquals("account", login.getStringExtra("source"));
    }

    @Test
    public void webPageLoadsLinkAndGoesBack() {
        String link = server.baseUrl() + "/page/about";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "关于我们").putExtra("link", link);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The shadow's last loaded URL must equal the "link" extra exactly.
        assertEquals(link, Shadows.shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        activity.findViewById(R.id.fl_back).performClick();
        // The back control finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
