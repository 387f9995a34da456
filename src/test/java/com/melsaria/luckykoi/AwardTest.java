/*
 * Drives the prize-list tab of MainActivity and the award home against the stub server, whose
 * "awards" array each test grows or empties and restores in a finally block so later tests see the
 * original data. The first test pages through an enlarged list and checks that an exchange opens
 * login when logged out, is refused by a toast, and succeeds with a dialog and a request body. The
 * second checks both lists when the server has no awards. row() measures and lays the list out by
 * hand so holders exist for the positions read.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.product.ProductAwardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AwardTest extends AppTestBase {
    @Test
    public void prizeListPagesAndExchangeAsksLoginOrSends() {
        JsonArray awards = server.data().getAsJsonArray("awards");
        // Appends copies of the first six awards, giving the 12 entries the paging below relies
        // on.
        for (int i = 0; i < 6; i++) {
            awards.add(awards.get(i).deepCopy());
        }
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabLayout tabs = main.findViewById(R.id.tab_main);
            waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 0);
            tabs.getTabAt(1).select();
            // 12 awards: page 1 brings 10, the load-more row asks for page 2 with the last 2.
            waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProductAwardFragment));
            View page = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProductAwardFragment)
                    .findFirst().get().getView();
            assertEquals("产品", ((android.widget.TextView) page.findViewById(R.id.tv_title)).getText().toString());
            RecyclerView list = page.findViewById(R.id.recycle_view);
            // 13 items are the 10 awards of page 1, the 2 of page 2 and the load-more row; the
            // request log confirms page 2 was actually asked for.
            waitFor(() -> row(list, 0) != null && list.getAdapter().getItemCount() == 13 && server.requests().stream()
                    .anyMatch(r -> r.contains("getConfigurations?currentPage=2")));
            // Each star is a child of this strip, so the first two awards show five and four
            // stars.
            assertEquals(5, ((ViewGroup) row(list, 0).findViewById(R.id.ll_item_product_star)).getChildCount());
            assertEquals(4, ((ViewGroup) row(list, 1).findViewById(R.id.ll_item_product_star)).getChildCount());

            // With the session cleared by newProcess, an exchange tap opens LoginActivity.
            row(list, 2).findViewById(R.id.btn_item_product_award).performClick();
            assertEquals(LoginActivity.class.getName(),
                    Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            logIn("13900000081");
            // Each two-second idle advances the main looper's clock between taps.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The test expects the first award to be refused by the toast and the third to succeed
            // with the dialog.
            row(list, 0).findViewById(R.id.btn_item_product_award).performClick();
            waitFor(() -> "积分不足，无法兑换".equals(ShadowToast.getTextOfLatestToast()));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            row(list, 2).findViewById(R.id.btn_item_product_award).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "兑换成功".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // The exchange body for the third row must carry 50 credits and product id 3.
            assertTrue(server.lastBody("/tableuser/exchange").matches(".*\"prizeCredits\":50.*\"productId\":3.*"));
        } finally {
            // Removes the six appended copies from the end, even when an assertion above fails.
            for (int i = 0; i < 6; i++) {
                awards.remove(awards.size() - 1);
            }
        }
    }

    /** Answers about no awards come without data: award home keeps its header, the prize list shows its empty view. */
    @Test
    public void noAwardsComeWithoutData() {
        JsonArray awards = server.data().getAsJsonArray("awards");
        // The original array stays in awards and is put back after the first load and in finally.
        server.data().add("awards", new JsonArray());
        try {
            Fragment home = HomeTest.start(0);
            RecyclerView homeList = home.getView().findViewById(R.id.rv_home_list);
            // With no awards the home list has only its header row; after the data returns and a
            // refresh it grows to 6.
            HomeTest.await(() -> homeList.getAdapter().getItemCount() == 1);
            server.data().add("awards", awards);
            HomeTest.refresh(home.getView().findViewById(R.id.srl_home));
            HomeTest.await(() -> homeList.getAdapter().getItemCount() == 6);
            ((TabLayout) home.getActivity().findViewById(R.id.tab_main)).getTabAt(1).select();
            HomeTest.await(() -> HomeTest.shown((MainActivity) home.getActivity()) instanceof ProductAwardFragment);
            View prizes = HomeTest.shown((MainActivity) home.getActivity()).getView();
            RecyclerView list = prizes.findViewById(R.id.recycle_view);
            // 7 rows: the six awards plus one more row.
            HomeTest.await(() -> list.getAdapter().getItemCount() == 7);

            server.data().add("awards", new JsonArray());
            // Both lists are refreshed over empty data; each must drop to one row, the header on
            // home and the empty view in the prize list.
            HomeTest.refresh(home.getView().findViewById(R.id.srl_home));
            HomeTest.refresh(prizes.findViewById(R.id.swipe_refresh));
            HomeTest.await(() -> homeList.getAdapter().getItemCount() == 1 && list.getAdapter().getItemCount() == 1);
            assertEquals("暂无产品", ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_none)).getText().toString());
        } finally {
            server.data().add("awards", awards);
        }
    }

    /**
     * Lays the list out at 480 by 4000 pixels so rows are bound; returns null while no holder
     * exists, which the wait conditions treat as not ready.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
