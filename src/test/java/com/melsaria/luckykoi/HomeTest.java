package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.product.ProductFilterFragment;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {
    @After
    public void restore() {
        server.setJudgeCondition(0);
    }

    /** MainActivity as the app starts it, with the stand-in's tab flag; returns the fragment on screen. */
    static Fragment start(int flag) {
        first = server.requests().size();
        server.setJudgeCondition(flag);
        prefs().edit().putBoolean("first_login", false).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) != null);
        return shown(main);
    }

    static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_main_container && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** Lets the click interval pass, then taps the row at the adapter position. */
    static void tap(RecyclerView list, int position, int childId) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }

    /** The next activity the fragment's screen started (the storage permission request skipped). */
    static Intent started(Fragment f) {
        waitFor(() -> Shadows.shadowOf(f.getActivity()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        return next.getComponent() == null ? started(f) : next;
    }

    /** Waits with the clock running, so that layout passes (and the rows they bind) happen. */
    static void await(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static int first;

    /** A pull on the refresh layout. */
    static void refresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** How many requests since start(..) contained the text. */
    static long count(String request) {
        List<String> requests = server.requests();
        return requests.subList(first, requests.size()).stream().filter(r -> r.contains(request)).count();
    }

    @Test
    public void awardHomeShowsAwardsPagesAndOpensDrawOrLogin() throws Exception {
        Fragment home = start(0);
        RecyclerView list = home.getView().findViewById(R.id.rv_home_list);
        // the session runs out before any award is tapped: login opens and just returns
        expire((BaseFragment) home);
        assertEquals(null, started(home).getStringExtra("source"));
        // header, awards 1, 2, 3, 5; four is a full page, so page 2 is asked for
        await(() -> list.getAdapter().getItemCount() == 6 && ((TextView) list.getChildAt(5)).getText().toString().equals("没有更多了"));
        assertEquals(1, count("recommendList?currentPage=2"));
        assertEquals("充电宝", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item_product_title)).getText().toString());
        ViewPager pager = home.getView().findViewById(R.id.gvp_home);
        assertEquals(3, ((com.melsaria.luckykoi.adapter.LoopPagerAdapter) pager.getAdapter()).getRealCount());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_home_notify).getVisibility());
        // a few slides on, the pager holds just the pages it keeps, each a banner's own: those made
        // before the banners came, and those slid past, are gone
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(ReflectionHelpers.<List<?>>getField(pager, "mItems").size(), pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(pager.getChildAt(i).findViewById(R.id.riv_item_home_banner).hasOnClickListeners());
        }

        // pull-to-refresh loads page 1 anew and pages from 2 again, without doubling rows
        refresh(home.getView().findViewById(R.id.srl_home));
        await(() -> count("recommendList?currentPage=2") == 2);
        assertEquals(2, count("recommendList?currentPage=1"));
        assertEquals(6, list.getAdapter().getItemCount());

        tap(list, 0, 0); // the header row holds no award: nothing opens
        tap(list, 2, 0);
        Intent login = started(home);
        assertEquals("com.melsaria.luckykoi.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("award", login.getStringExtra("source"));
        assertEquals(2, login.getIntExtra("productId", 0));

        prefs().edit().putBoolean("login", true).apply();
        tap(list, 1, R.id.btn_item_product_award);
        Intent draw = started(home);
        assertEquals("com.melsaria.luckykoi.product.DrawActivity", draw.getComponent().getClassName());
        assertEquals(1, draw.getIntExtra("p_id", 0));
        // after a tap the session runs out: login goes on to that award's draw
        expire((BaseFragment) home);
        Intent relogin = started(home);
        assertEquals("award", relogin.getStringExtra("source"));
        assertEquals(1, relogin.getIntExtra("productId", 0));
    }

    @Test
    public void loanHomeOpensBannersProductsAndFilteredTab() {
        Fragment home = start(1);
        RecyclerView list = home.getView().findViewById(R.id.rv_home_list);
        RecyclerView tiles = home.getView().findViewById(R.id.rv_home_loan);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && tiles.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_home_notify).getVisibility());
        expire((BaseFragment) home); // before any product is tapped: login opens and just returns
        assertEquals(null, started(home).getStringExtra("source"));

        ViewPager pager = home.getView().findViewById(R.id.gvp_home);
        ((View) pager.getAdapter().instantiateItem(pager, 2)).findViewById(R.id.riv_item_home_banner).performClick();
        assertEquals(server.baseUrl() + "/page/product2", started(home).getStringExtra("link"));
        tap(list, 0, 0); // the header row holds no product: nothing opens

        tap(list, 3, 0);
        Intent login = started(home);
        assertEquals("apply", login.getStringExtra("source"));
        assertEquals(4L, login.getLongExtra("productId", 0));

        prefs().edit().putBoolean("login", true).apply();
        tap(list, 2, R.id.btn_item_product_apply);
        Intent page = started(home);
        assertEquals("安心贷", page.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/page/product2", page.getStringExtra("link"));

        tap(tiles, 0, 0);
        await(() -> count("loanType=1") == 1);
        Fragment filter = shown((MainActivity) home.getActivity());
        assertEquals(ProductFilterFragment.class, filter.getClass());
        assertEquals("极速贷", ((TextView) filter.getView().findViewById(R.id.tv_tab1)).getText().toString());
    }

    /** Lists with nothing in them yet come without data. */
    @Test
    public void loanHomeWithNoDataYetShowsHeaderOnly() {
        JsonObject data = server.data();
        JsonElement banners = data.remove("banners"), notices = data.remove("scrollMessages"), ids = data.remove("recommendIds");
        data.add("recommendIds", new JsonArray());
        try {
            Fragment home = start(1);
            RecyclerView list = home.getView().findViewById(R.id.rv_home_list);
            RecyclerView tiles = home.getView().findViewById(R.id.rv_home_loan);
            await(() -> count("recommend/list") == 1 && list.getAdapter().getItemCount() == 1 && tiles.getAdapter().getItemCount() == 3);
            ViewPager pager = home.getView().findViewById(R.id.gvp_home);
            assertEquals(0, ((com.melsaria.luckykoi.adapter.LoopPagerAdapter) pager.getAdapter()).getRealCount());
            assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_home_notify).getVisibility());
        } finally {
            data.add("banners", banners);
            data.add("scrollMessages", notices);
            data.add("recommendIds", ids);
        }
    }
}
