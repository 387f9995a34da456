/*
 * Shows a paged list of products filtered by loan type, amount range and day range, with
 * pull-to-refresh and load-more, and opens a product's web page when a logged-in user taps it.
 * onCreateView builds the list, then reads the filter arguments, which starts the page-1 request,
 * and then binds the refresh, click and load-more listeners. loadFirstPage and loadNextPage send
 * the same filter map, turn the untyped response data into ProductEntity lists, give each product
 * three fixed labels and pass the result to addOrSetProducts. That method replaces or appends rows
 * and decides whether more pages remain. currentPage and selectedPosition are shared between these
 * callbacks, and a 401 seen in onResponse clears the stored login flag and sends the user to the
 * login screen.
 */
package com.melsaria.luckykoi.product;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.ProductListAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.ProductEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.util.AppUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListFragment extends BaseFragment {

    /**
     * Holds the "login" flag, which is read on every tap and cleared on a 401 response.
     */
    private SharedPreferences preferences = PreferenceHolder.getInstance().getPreferences();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProductListAdapter adapter;

    /**
     * Threshold for detecting the last page: a response with fewer rows than this ends load-more
     * in addOrSetProducts.
     */
    private int pageSize = 4;
    // Next page to request; page 1 is loaded by loadFirstPage()
    private int currentPage = 2;
    /**
     * Last tapped position, kept so a 401 in onResponse can send that product's id to the login
     * screen; -1 until a product is tapped.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Filter values sent with every list request; they start empty and are overwritten by
     * readArguments, where a missing key yields null instead of the empty default.
     */
    private String loanType = "";
    private String borrowMoneyMin = "";
    private String borrowMoneyMax = "";
    private String loanDaysMin = "";
    private String loanDaysMax = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_swipe_recycle, container, false);
        // Order matters: initViews creates the adapter that the first load in readArguments and
        // the listeners in bindListeners both use.
        initViews(root);
        readArguments();
        bindListeners();
        return root;
    }

    private void initViews(View root) {
        refreshLayout = root.findViewById(R.id.swipe_refresh);
        recyclerView = root.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getHostActivity())
                .color(getResources().getColor(R.color.grayF3))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());

        adapter = new ProductListAdapter();
        adapter.addHeaderView(createHeaderView());
        adapter.setEmptyView(createEmptyView());
        recyclerView.setAdapter(adapter);
    }

    private View createHeaderView() {
        // Inflated against the RecyclerView's parent for its layout params but not attached
        // (false), since the adapter adds it as a header.
        return LayoutInflater.from(getHostActivity()).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    private View createEmptyView() {
        View view = LayoutInflater.from(getHostActivity()).inflate(
                R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        TextView textView = view.findViewById(R.id.tv_none);
        textView.setText(R.string.tv_product_none);
        return view;
    }

    /**
     * Copies the filter arguments, then starts the first load, so page 1 is requested even when no
     * arguments were passed.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            loanType = arguments.getString("type");
            borrowMoneyMin = arguments.getString("a_min");
            borrowMoneyMax = arguments.getString("a_max");
            loanDaysMin = arguments.getString("d_min");
            loanDaysMax = arguments.getString("d_max");
        }
        loadFirstPage();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 2 makes the first load-more after a refresh ask for page 2 again;
                // load-more is disabled so it cannot run while page 1 reloads, and loadFirstPage
                // re-enables it on success or failure.
                currentPage = 2;
                adapter.setEnableLoadMore(false);

                loadFirstPage();
            }
        });

        // Logged-in users get the product detail fetched; others go to LoginActivity with source
        // "apply" and the tapped product's id. The child-click listener below repeats this for the
        // apply button.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps are ignored whenever AppUtil.isClickAllowed returns false.
                if (AppUtil.isClickAllowed()) {
                    if (preferences.getBoolean("login", false)) {
                        // Recorded before the request so that a 401 response can pass this product
                        // to the login screen.
                        selectedPosition = position;
                        openProductDetail(position);
                    } else {
                        Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                        intent.putExtra("source", "apply");
                        intent.putExtra("productId", ProductListFragment.this.adapter.getItem(position).getId());
                        startActivity(intent);
                    }
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the apply button is handled; clicks on any other child view are ignored.
                if (view.getId() == R.id.btn_item_product_apply) {
                    if (AppUtil.isClickAllowed()) {
                        if (preferences.getBoolean("login", false)) {
                            selectedPosition = position;
                            openProductDetail(position);
                        } else {
                            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                            intent.putExtra("source", "apply");
                            intent.putExtra("productId", ProductListFragment.this.adapter.getItem(position).getId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Always requests page 1 with the current filters; the result replaces the whole list through
     * addOrSetProducts(true, ...).
     */
    private void loadFirstPage() {
        Map<String, String> map = new HashMap<>();
        map.put("borrowMoneyMin", borrowMoneyMin);
        map.put("borrowMoneyMax", borrowMoneyMax);
        map.put("loanDaysMin", loanDaysMin);
        map.put("loanDaysMax", loanDaysMax);
        map.put("loanType", loanType);
        map.put("currentPage", "1");
        map.put("pageSize", "10");
        map.put("appRange", "1");

        subscribe(apiService.queryProducts(map), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                // response.getData() is untyped, so it is serialized back to JSON and parsed as
                // List<ProductEntity>; a null data field becomes JSON null and parses to null,
                // which the check below turns into an empty list.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());
                List<ProductEntity> productList = gson.fromJson(json,
                        new TypeToken<List<ProductEntity>>() {
                        }.getType());
                // No data is an empty page.
                if (productList == null) {
                    productList = new ArrayList<>();
                }
                // Every product gets the same three label strings from resources, whatever the
                // server sent.
                for (int i = 0; i < productList.size(); i++) {
                    List<String> labels = new ArrayList<>();
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label1));
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label2));
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label3));
                    productList.get(i).setLabels(labels);
                }
                addOrSetProducts(true, productList);

                // Both callbacks stop the refresh spinner and re-enable the load-more that
                // onRefresh disabled.
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
            }

        });
    }

    private void loadNextPage() {
        Map map = new HashMap<String, String>();
        map.put("borrowMoneyMin", borrowMoneyMin);
        map.put("borrowMoneyMax", borrowMoneyMax);
        map.put("loanDaysMin", loanDaysMin);
        map.put("loanDaysMax", loanDaysMax);
        map.put("loanType", loanType);
        // currentPage starts at 2 and is advanced only in onSuccess, so after a failure the next
        // load-more asks for the same page number.
        map.put("currentPage", currentPage + "");
        map.put("pageSize", "10");
        map.put("appRange", "1");

        subscribe(apiService.queryProducts(map), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse response) {
                currentPage++;

                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());
                List<ProductEntity> data = gson.fromJson(json,
                        new TypeToken<List<ProductEntity>>() {
                        }.getType());
                // Same null-to-empty handling as the first page, so addOrSetProducts can always
                // read data.size().
                if (data == null) {
                    data = new ArrayList<>();
                }

                for (int i = 0; i < data.size(); i++) {
                    List<String> labels = new ArrayList<>();
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label1));
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label2));
                    labels.add(ProductListFragment.this.getString(R.string.product_list_label3));
                    data.get(i).setLabels(labels);
                }
                addOrSetProducts(false, data);
            }

            @Override
            public void onFailure(String message) {
                // Reports the failure to the adapter's load-more state; currentPage is left
                // unchanged.
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Fetches the full product by id and opens WebActivity with its name as title and its URL as
     * link; on failure only a toast with the server message is shown.
     */
    private void openProductDetail(int position) {
        subscribe(apiService.getProductById(
                adapter.getItem(position).getId()), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());
                ProductEntity product = gson.fromJson(json, ProductEntity.class);

                Intent intent = new Intent(getHostActivity(), WebActivity.class);
                intent.putExtra("title", product.getProductName());
                intent.putExtra("link", product.getProductUrl());
                ProductListFragment.this.startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * Example: a refresh returning 3 rows calls setNewData and then loadMoreEnd(true), since 3 <
     * 4. A later page with 10 rows is appended and loadMoreComplete keeps load-more active. A
     * later page with 0 rows adds nothing and calls loadMoreEnd(false).
     */
    private void addOrSetProducts(boolean isRefresh, List<ProductEntity> data) {
        if (isRefresh) {
            // A refresh replaces the data even when the list is empty, so stale rows from earlier
            // pages are dropped.
            adapter.setNewData(data);
        } else if (data.size() > 0) {
            adapter.addData(data);
        }

        if (data.size() < pageSize) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // Runs the base handling first, then reacts only to a status of HTTP 401.
        super.onResponse(response);

        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Clearing the flag makes later taps go straight to LoginActivity instead of fetching
            // details.
            preferences.edit().putBoolean("login", false).apply();

            showToast(R.string.toast_unauthorized);
            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
            // When getItem yields null, for example while selectedPosition is still -1 before any
            // tap, the login intent carries no product extras.
            ProductEntity product = adapter.getItem(selectedPosition);
            if (product != null) {
                intent.putExtra("source", "apply");
                intent.putExtra("productId", product.getId());
            }
            startActivity(intent);
        }
    }

}
