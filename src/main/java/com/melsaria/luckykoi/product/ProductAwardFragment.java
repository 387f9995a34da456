/*
 * Shows a pull-to-refresh, paged list of awards from getConfigurations and lets a logged-in user
 * exchange one for credits. onCreateView runs initViews, then setupTitle, which starts the first
 * load, then setupListeners. loadAwards always replaces the list with page 1, while loadMoreAwards
 * appends page pageIndex and advances it on success; both pass their rows to showAwards, which
 * decides whether the adapter keeps offering more pages. The "login" flag in prefs gates
 * exchangeAward, and onResponse clears it when a response reports HTTP 401, which also opens the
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

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.ProductAwardAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.custom.DialogUtil;
import com.melsaria.luckykoi.entity.AwardEntity;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.util.AppUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAwardFragment extends BaseFragment {

    private TitleBarHolder titleHolder;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private ProductAwardAdapter awardAdapter;

    /**
     * Read once when the fragment is built; the "login" boolean here is checked before each
     * exchange and set to false on a 401 response.
     */
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    /**
     * Page-end threshold used by showAwards; it is separate from the count of 10 that each request
     * asks for.
     */
    private int pageSize = 5;

    /**
     * Next page number for load-more. Page 1 always comes from loadAwards, so this starts at 2 and
     * a refresh resets it to 2.
     */
    private int pageIndex = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_award, container, false);
        // initViews must run first because setupTitle starts loadAwards, whose callbacks use
        // awardAdapter and refreshLayout.
        initViews(view);
        setupTitle();
        setupListeners();
        return view;
    }

    /**
     * 数据展示
     */
    private void showAwards(boolean isRefresh, List<AwardEntity> list) {
        // A refresh replaces all rows; a load-more appends, and an empty page leaves the adapter's
        // rows untouched.
        if (isRefresh) {
            awardAdapter.setNewData(list);
        } else {
            if (list.size() > 0) {
                awardAdapter.addData(list);
            }
        }

        // A page shorter than pageSize marks the end: with pageSize 5, a page of 3 items calls
        // loadMoreEnd, while a page of 5 or 10 items leaves paging open.
        if (list.size() < pageSize) {
            //第一页如果不够一页就不显示没有更多数据布局
            awardAdapter.loadMoreEnd(isRefresh);
        } else {
            // Re-arms load-more, so reaching the bottom again triggers onLoadMoreRequested for the
            // next page.
            awardAdapter.loadMoreComplete();
        }
    }


    private void setupTitle() {
        titleHolder.titleLayout.setBackgroundResource(R.drawable.bg_public_title);
        titleHolder.titleText.setText(getString(R.string.product_title));
        titleHolder.titleText.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        // The first page load starts here, after the title is styled.
        loadAwards();
    }


    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched off while page 1 reloads so the two requests cannot run
                // together; loadAwards turns it back on in both its success and failure callbacks.
                pageIndex = 2;
                awardAdapter.setEnableLoadMore(false);
                loadAwards();
            }
        });

        awardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        awardAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreAwards();
            }
        });
        awardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the exchange button in a row reacts; taps on other child views of the row
                // are ignored.
                if (view.getId() == R.id.btn_item_product_award) {

                    // The exchange runs only when AppUtil.isClickAllowed returns true and the
                    // saved login flag is set. Without login the user is sent to LoginActivity and
                    // nothing is exchanged.
                    if (AppUtil.isClickAllowed()) {
                        if (prefs.getBoolean("login", false)) {
                            exchangeAward(position);
                        } else {
                            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                            ProductAwardFragment.this.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建空数据页面
     */
    private View createEmptyView() {
        // Inflated against the RecyclerView's parent for its layout params but not attached; the
        // adapter shows it while it has no rows.
        View emptyView = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        TextView emptyText = emptyView.findViewById(R.id.tv_none);
        emptyText.setText(R.string.tv_product_none);
        return emptyView;
    }

    /**
     * 获取奖品
     */
    private void loadAwards() {
        subscribe(apiService.getConfigurations(1, 10), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

                // getData has no element type, so it is written back to JSON and read again as a
                // List of AwardEntity.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(baseResponse.getData());

                List<AwardEntity> awards = gson.fromJson(json, new TypeToken<List<AwardEntity>>() {
                }.getType());
                // No data is an empty first page.
                if (awards == null) {
                    awards = new ArrayList<>();
                }

                //使用假数据加星星
                for (int i = 0; i < awards.size(); i++) {

                    if (i % 6 == 0) {
                        awards.get(i).setStars(5);
                    }
                    ;
                    if (i % 6 == 1) {
                        awards.get(i).setStars(4);
                    }
                    ;
                    if (i % 6 == 2) {
                        awards.get(i).setStars(4.5F);
                    }
                    ;
                    if (i % 6 == 3) {
                        awards.get(i).setStars(4.5F);
                    }
                    ;
                    if (i % 6 == 4) {
                        awards.get(i).setStars(4);
                    }
                    ;
                    if (i % 6 == 5) {
                        awards.get(i).setStars(4.5F);

                    }
                    ;
                }
                // A successful reload stops the spinner and re-enables load-more after the new
                // rows are in place.
                showAwards(true, awards);
                refreshLayout.setRefreshing(false);
                awardAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onFailure(String error) {
                // On failure the current rows stay as they were; only the spinner and the
                // load-more state are restored.
                refreshLayout.setRefreshing(false);
                awardAdapter.setEnableLoadMore(true);
            }
        });
    }

    /**
     * 获取更多奖品
     */
    private void loadMoreAwards() {
        subscribe(apiService.getConfigurations(pageIndex, 10), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // pageIndex advances only on success, so a failed page is requested again on the
                // next load-more.
                pageIndex++;
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(baseResponse.getData());
                List<AwardEntity> awards = gson.fromJson(json, new TypeToken<List<AwardEntity>>() {
                }.getType());

                //使用假数据加星星
                if (awards != null) {
                    // The star cycle restarts at index 0 on each page, so the pattern follows
                    // position within the page, not within the whole list.
                    for (int i = 0; i < awards.size(); i++) {

                        if (i % 6 == 0) {
                            awards.get(i).setStars(5);
                        }
                        ;
                        if (i % 6 == 1) {
                            awards.get(i).setStars(4);
                        }
                        ;
                        if (i % 6 == 2) {
                            awards.get(i).setStars(4.5F);
                        }
                        ;
                        if (i % 6 == 3) {
                            awards.get(i).setStars(4.5F);
                        }
                        ;
                        if (i % 6 == 4) {
                            awards.get(i).setStars(4);
                        }
                        ;
                        if (i % 6 == 5) {
                            awards.get(i).setStars(4.5F);

                        }
                        ;

                    }

                    showAwards(false, awards);

                } else {
                    // A null list is treated as the last page and ends load-more.
                    awardAdapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(String error) {
                // Marks the load-more as failed while leaving pageIndex as it was.
                awardAdapter.loadMoreFail();
            }
        });
    }

    private void initViews(View view) {
        titleHolder = new TitleBarHolder(view);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.addItemDecoration(new DividerDecoration
                .DividerBuilder(getHostActivity())
                .color(getResources().getColor(R.color.grayF3))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        awardAdapter = new ProductAwardAdapter();
        // The empty view is set before the adapter is attached to the RecyclerView.
        awardAdapter.setEmptyView(createEmptyView());
        recyclerView.setAdapter(awardAdapter);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The base handling runs first. A 401 status then clears the login flag, so later exchange
        // taps go to LoginActivity, and shows a toast and opens the login screen.
        super.onResponse(baseResponse);
        if (baseResponse.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            prefs.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);
            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 兑换奖品
     */
    private void exchangeAward(int position) {
        JSONObject jsonObject;
        String jsonString = "";
        try {
            jsonObject = new JSONObject();
            // Credits and product id come from the adapter row at the tapped position, so position
            // must be a valid index into the adapter's data.
            jsonObject.put("prizeCredits", awardAdapter.getItem(position).getExchangeCredits());
            jsonObject.put("productId", awardAdapter.getItem(position).getId());
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is sent as the request body with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonString);
        subscribe(apiService.exchangePrize(body), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // Success only shows a confirmation dialog; the award list is not reloaded.
                DialogUtil.show(getHostActivity(), getResources().getString(R.string.tv_exchange_success),
                        getResources().getString(R.string.btn_ok), null);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }
}
