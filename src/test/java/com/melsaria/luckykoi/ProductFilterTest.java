/*
 * Checks the product tab's list and its filter dropdowns by driving the UI and then reading the
 * product/query requests the app sent to the test server. productTab waits for the tab to replace
 * the home fragment. choose opens one dropdown, picks a row and blocks until a further
 * product/query is counted. lastQuery reduces the newest such request to its sorted filter
 * parameters, so each assertion compares only the bounds and loan type.
 */
package com.melsaria.luckykoi;

import static com.melsaria.luckykoi.HomeTest.await;
import static com.melsaria.luckykoi.HomeTest.count;
import static com.melsaria.luckykoi.HomeTest.start;
import static com.melsaria.luckykoi.HomeTest.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ProductFilterTest extends AppTestBase {
    @After
    public void restore() {
        // Puts the shared server's judge condition back to 0 after each test, so a value set
        // during one test cannot carry into the next.
        server.setJudgeCondition(0);
    }

    /**
     * Returns the fragment HomeTest.shown reports once it is no longer the home fragment.
     */
    private static Fragment productTab(Fragment home) {
        MainActivity main = (MainActivity) home.getActivity();
        // The wait also needs at least one product/query to have been counted. Callers run
        // lastQuery right after this, and lastQuery needs such a request in the log.
        await(() -> HomeTest.shown(main) != home && count("product/query") > 0);
        return HomeTest.shown(main);
    }

    /** The bounds and type of the last product/query, sorted. */
    private static String lastQuery() {
        List<String> requests = server.requests();
        // Walks back from the newest entry. The loop's only exit is the return, so at least one
        // logged request must contain product/query; otherwise get(-1) throws
        // IndexOutOfBoundsException.
        for (int i = requests.size() - 1; ; i--) {
            if (requests.get(i).contains("product/query")) {
                // Drops everything up to the '?' and each appRange, pageSize or currentPage pair.
                // For example, "GET
                // /product/query?currentPage=1&pageSize=5&loanType=2&borrowMoneyMin=" leaves
                // "&loanType=2&borrowMoneyMin=". Splitting that gives "", "loanType=2" and
                // "borrowMoneyMin=".
                String[] params = requests.get(i).replaceAll(".*\\?|&?(appRange|pageSize|currentPage)=\\d+", "").split("&");
                // Sorting makes the result independent of the order the app sends parameters in.
                // The empty element left by a leading '&' sorts first.
                Arrays.sort(params);
                // In the example above, joining gives "&borrowMoneyMin=&loanType=2", and stripping
                // the leading '&' leaves "borrowMoneyMin=&loanType=2".
                return String.join("&", params).replaceFirst("^&", "");
            }
        }
    }

    /** Opens the dropdown of the tab and picks the row; returns the rows the dropdown offered. */
    private static int choose(Fragment filter, int tab, int row) {
        // The count is taken before the click, so the wait below returns only for a query sent
        // after this choice, not for an earlier one.
        long asked = count("product/query");
        filter.getView().findViewById(tab).performClick();
        RecyclerView drop = filter.getView().findViewById(R.id.rv_product);
        tap(drop, row, 0);
        await(() -> count("product/query") > asked);
        // Counted after the choice. The tests read it as the number of rows the dropdown offers: 4
        // for the amount tab and 3 for the type tab.
        return drop.getAdapter().getItemCount();
    }

    @Test
    public void productTabListsPagesAndApplyOpensPage() {
        Fragment home = start(1);
        ((TabLayout) home.getActivity().findViewById(R.id.tab_main)).getTabAt(1).select();
        Fragment filter = productTab(home);
        // The product list is the filter fragment's first child fragment.
        Fragment products = filter.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = products.getView().findViewById(R.id.recycle_view);
        // header row, five products, and the load-more row: five is a full page, so page 2 is asked for
        await(() -> list.getAdapter().getItemCount() == 7);
        // the session runs out before any product is tapped: login opens and just returns
        expire((BaseFragment) products);
        // The intent HomeTest.started reports for the filter carries no "source" extra.
        assertEquals(null, HomeTest.started(filter).getStringExtra("source"));
        // Position 1 is the first product, because position 0 is the header row.
        assertEquals("闪电借", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item_product_title)).getText().toString());
        list.scrollToPosition(6);
        // Position 6 is the load-more row. Reaching it must make the app ask for currentPage=2
        // exactly once, and the list still holds 7 items at that moment.
        await(() -> count("currentPage=2") == 1 && list.getAdapter().getItemCount() == 7);

        list.scrollToPosition(0);
        // With "login" set to true, the apply tap is expected to open the product's own page, as
        // asserted below, rather than login.
        prefs().edit().putBoolean("login", true).apply();
        tap(list, 2, R.id.btn_item_product_apply);
        Intent page = HomeTest.started(filter);
        assertEquals("安心贷", page.getStringExtra("title"));
        // The expected link is built from server.baseUrl(), so the page URL comes from the
        // server's product data.
        assertEquals(server.baseUrl() + "/page/product2", page.getStringExtra("link"));
    }

    @Test
    public void filterChoicesSetQueryBounds() {
        Fragment home = start(1);
        RecyclerView tiles = home.getView().findViewById(R.id.rv_home_loan);
        await(() -> tiles.getAdapter().getItemCount() == 3);
        // Tapping the second home tile opens the product tab already filtered to loanType=2, with
        // every bound empty.
        tap(tiles, 1, 0);
        Fragment filter = productTab(home);
        assertEquals("borrowMoneyMax=&borrowMoneyMin=&loanDaysMax=&loanDaysMin=&loanType=2", lastQuery());

        // Row 2 of the amount tab sets both amount bounds and also relabels the tab.
        assertEquals(4, choose(filter, R.id.ll_tab2, 2));
        assertEquals("borrowMoneyMax=5000&borrowMoneyMin=2000&loanDaysMax=&loanDaysMin=&loanType=2", lastQuery());
        assertEquals("2000-5000元", ((TextView) filter.getView().findViewById(R.id.tv_tab2)).getText().toString());

        choose(filter, R.id.ll_tab3, 1);
        // The loan-days choice adds its own bounds while the amount bounds stay. Choices on
        // different tabs accumulate.
        assertEquals("borrowMoneyMax=5000&borrowMoneyMin=2000&loanDaysMax=30&loanDaysMin=7&loanType=2", lastQuery());

        // "all" drops the bound
        choose(filter, R.id.ll_tab2, 0);
        // Only the amount bounds are cleared; the loan-days bounds from the other tab remain.
        assertEquals("borrowMoneyMax=&borrowMoneyMin=&loanDaysMax=30&loanDaysMin=7&loanType=2", lastQuery());

        assertEquals(3, choose(filter, R.id.ll_tab1, 1));
        assertEquals("borrowMoneyMax=&borrowMoneyMin=&loanDaysMax=30&loanDaysMin=7&loanType=1", lastQuery());
        choose(filter, R.id.ll_tab1, 0);
        // Row 0 of the type tab leaves loanType empty instead of removing the parameter.
        assertEquals("borrowMoneyMax=&borrowMoneyMin=&loanDaysMax=30&loanDaysMin=7&loanType=", lastQuery());

        // a new view of the page offers the same three types
        filter.getFragmentManager().beginTransaction().detach(filter).commitNow();
        // commitNow runs each transaction at once, so the view used below is the one rebuilt by
        // the attach.
        filter.getFragmentManager().beginTransaction().attach(filter).commitNow();
        filter.getView().findViewById(R.id.ll_tab1).performClick();
        assertEquals(3, ((RecyclerView) filter.getView().findViewById(R.id.rv_product)).getAdapter().getItemCount());
    }
}
