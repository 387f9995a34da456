/*
 * Builds the home screen: an auto-scrolling banner pager, a winner notice ticker and a recommended
 * award list with pull-to-refresh and paged loading. onCreateView runs initViews to create the
 * views and adapters, then initTitleBar, which also starts the first load through refreshData,
 * then initListeners. Each load goes through subscribe with a BaseObserver, turns the response
 * data into a List of AwardEntity and fills the lists the adapters read. Tapping an award opens
 * DrawActivity when the login preference is set, and LoginActivity with the product id otherwise.
 * A 401 in onResponse clears that preference and opens login.
 */
package com.melsaria.luckykoi.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melsaria.util.AppUtil;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.Tuples;
import com.melsaria.luckykoi.adapter.HomeListAwardAdapter;
import com.melsaria.luckykoi.adapter.LoopPagerAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.custom.GalleryViewPager;
import com.melsaria.luckykoi.custom.PageTransformer;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.custom.VerticalTextView;
import com.melsaria.luckykoi.entity.AwardEntity;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.HomeAwardEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.luckykoi.product.DrawActivity;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private TitleBarHolder titleBar;
    private SwipeRefreshLayout refreshLayout;

    // 轮播图
    private GalleryViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    // 中奖公告
    private LinearLayout noticeLayout;
    private VerticalTextView noticeView;
    // 奖品列表
    private RecyclerView awardList;
    private HomeListAwardAdapter awardAdapter;

    private SharedPreferences preferences = PreferenceHolder.getInstance().getPreferences();
    /**
     * The last list position opened while logged in. onResponse reads it after a 401; it starts at
     * 0, the header row, which holds no award.
     */
    private int clickedPosition;
    /**
     * Replaced, not just cleared, when banners arrive; BannerAdapter and BannerClickListener read
     * this field at call time, so they see the new list.
     */
    private List<AwardEntity> bannerAwards = new ArrayList<>();
    private ArrayList<String> notices = new ArrayList<>();
    /**
     * Backs awardAdapter, which was given this same list, so it is only cleared and appended in
     * place and never reassigned; after a refresh, index 0 is the header row.
     */
    private List<HomeAwardEntity> homeItems = new ArrayList<>();
    // 分页
    private int pageSize = 4;
    /**
     * pageSize is the count below which a response is taken as the last page, while requests ask
     * for 10 items; page is the next page loadMoreAwards fetches, starting at 2 because
     * loadRecommended always fetches page 1.
     */
    private int page = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_award, container, false);

        // initViews must run first, because initTitleBar calls refreshData, which uses
        // refreshLayout and awardAdapter created there.
        initViews(view);
        initTitleBar();
        initListeners();

        return view;
    }

    private void initTitleBar() {
        titleBar.titleLayout.setBackgroundResource(R.drawable.bg_public_title);
        titleBar.titleText.setText(getHostActivity().getResources().getString(R.string.home_title));
        titleBar.titleText.setTextColor(getHostActivity().getResources().getColor(R.color.white));

        // The first data load starts here, before initListeners has attached the load-more
        // listener.
        refreshData();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to 2 because the refresh reloads page 1 itself; load-more stays off until
                // loadRecommended turns it back on in either callback, so no page fetch runs
                // during the refresh.
                page = 2;
                awardAdapter.setEnableLoadMore(false);

                refreshData();
            }
        });

        awardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows are ignored; the position is stored only for logged-in taps, so that
                // a later 401 can reopen login for that award.
                if (AppUtil.isClickAllowed() && !awardAdapter.getItem(position).isHeader) {
                    if (preferences.getBoolean("login", false)) {
                        clickedPosition = position;
                        openDraw(position);
                    } else {
                        // 需要登录
                        Intent openLogin = new Intent(getHostActivity(), LoginActivity.class);
                        openLogin.putExtra("source", "award");
                        openLogin.putExtra("productId", awardAdapter.getItem(position).t.getId());
                        startActivity(openLogin);
                    }
                }
            }
        });

        awardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Same handling as a row tap, but without the header check.
                    case R.id.btn_item_product_award:
                        if (AppUtil.isClickAllowed()) {
                            if (preferences.getBoolean("login", false)) {
                                clickedPosition = position;
                                openDraw(position);
                            } else {
                                // 需要登录
                                Intent openLogin = new Intent(getHostActivity(), LoginActivity.class);
                                openLogin.putExtra("source", "award");
                                openLogin.putExtra("productId", awardAdapter.getItem(position).t.getId());
                                startActivity(openLogin);
                            }
                        }

                        break;
                    case R.id.ll_item_home_more:
                        // 使用 EventBus 进行通知
                        EventBus.getDefault().post(new Tuples.StringBooleanPair("", true));
                        break;
                }
            }
        });

        awardAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreAwards();
            }
        });
    }

    // 刷新数据
    private void refreshData() {
        // Banners are fetched only while none are held, so a refresh after banners arrived reloads
        // just the list; an empty banner response leaves the list empty, and the next refresh
        // tries again.
        if (bannerAwards.size() == 0) {
            loadBanners();
        }

        loadRecommended();

        // The spinner is stopped as soon as the requests are issued, not in their callbacks.
        refreshLayout.setRefreshing(false);
    }

    // 获取轮播图
    private void loadBanners() {
        subscribe(apiService.getHomeBanners(), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse response) {
                // The data is serialised back to JSON and parsed with a TypeToken to get a typed
                // List<AwardEntity> from whatever getData returns.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());

                // Clears the old list before the field points at the parsed one; fromJson yields
                // null for JSON null, which is replaced by an empty list so size checks stay
                // valid.
                bannerAwards.clear();
                bannerAwards = gson.fromJson(json, new TypeToken<List<AwardEntity>>(){}.getType());
                if (bannerAwards == null) {
                    bannerAwards = new ArrayList<>();
                }
                // 通知 PagerAdapter 更新数据
                bannerAdapter.notifyDataSetChanged();

                // 假数据（中奖公告）
                noticeLayout.setVisibility(View.VISIBLE);
                // The ticker row stays hidden from initViews until a banner response succeeds, and
                // its text list is rebuilt on each success.
                notices.clear();
                notices.add("恭喜16*****2425抽到三等奖");
                notices.add("恭喜13*****9748抽到三等奖");
                notices.add("恭喜15*****8188抽到一等奖");
                notices.add("恭喜15*****7489抽到三等奖");
                notices.add("恭喜14*****7089抽到二等奖");
                notices.add("恭喜19*****5166抽到三等奖");
                notices.add("恭喜16*****4376抽到二等奖");
                notices.add("恭喜17*****1064抽到一等奖");
                noticeView.setTextList(notices);
            }

            @Override
            public void onFailure(String message) { }
        });
    }

    // 获取推荐列表
    private void loadRecommended() {
        // Always requests page 1 with 10 items and rebuilds homeItems from scratch.
        subscribe(apiService.getHomeRecommendList(1, 10), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());
                List<AwardEntity> awards;

                awards = gson.fromJson(json, new TypeToken<List<AwardEntity>>(){}.getType());
                // No data is an empty page.
                if (awards == null) {
                    awards = new ArrayList<>();
                }
                homeItems.clear();
                // The header row goes first, so award rows sit at list positions 1 and up.
                homeItems.add(new HomeAwardEntity(true, getString(R.string.home_recommend)));
                for (int i = 0; i < awards.size(); i++) {
                    homeItems.add(new HomeAwardEntity(awards.get(i)));
                }

                awardAdapter.notifyDataSetChanged();
                // Fewer than pageSize awards end paging with the end footer hidden: 3 awards give
                // loadMoreEnd(true), while 10 give loadMoreComplete, so scrolling down then asks
                // for page 2.
                if (awards.size() < pageSize) {
                    awardAdapter.loadMoreEnd(true);
                } else {
                    awardAdapter.loadMoreComplete();
                }
                awardAdapter.setEnableLoadMore(true);
            }

            @Override
            public void onFailure(String message) {
                // Re-enables paging after a failed refresh as well, undoing the switch-off made by
                // the refresh listener.
                awardAdapter.setEnableLoadMore(true);
            }
        });
    }

    // 获取更多
    private void loadMoreAwards() {
        subscribe(apiService.getHomeRecommendList(page, 10), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse response) {
                // page advances only on success, so after loadMoreFail the retry asks for the same
                // page again.
                page++;
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String json = gson.toJson(response.getData());
                List<AwardEntity> awards;

                awards = gson.fromJson(json, new TypeToken<List<AwardEntity>>(){}.getType());
                if (awards != null) {
                    for (int i = 0; i < awards.size(); i++) {
                        homeItems.add(new HomeAwardEntity(awards.get(i)));
                    }
                    awardAdapter.notifyDataSetChanged();

                    // 4 or more new awards keep paging open, while 3 end it with the end footer
                    // shown, as does null data below.
                    if (awards.size() >= pageSize) {
                        awardAdapter.loadMoreComplete();
                    } else {
                        awardAdapter.loadMoreEnd(false);
                    }
                } else {
                    awardAdapter.loadMoreEnd(false);
                }
            }

            @Override
            public void onFailure(String message) {
                awardAdapter.loadMoreFail();
            }
        });
    }

    private void initViews(View view) {
        titleBar = new TitleBarHolder(view);
        refreshLayout = view.findViewById(R.id.srl_home);
        // 设置轮播图
        bannerPager = view.findViewById(R.id.gvp_home);
        bannerPager.setPageTransformer(true, new PageTransformer());
        bannerPager.setDuration(2500L);
        bannerPager.initAutoScroll(2500, null);
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        // 设置中奖公告
        noticeLayout = view.findViewById(R.id.ll_home_notify);
        // Stays hidden until loadBanners succeeds.
        noticeLayout.setVisibility(View.GONE);

        noticeView = view.findViewById(R.id.vtv_home);
        noticeView.setTextStyle(11.0f, 0, R.color.gray33);
        noticeView.setTextStillTime(2000L);
        noticeView.setAnimTime(1000L);

        // 设置列表
        awardList = view.findViewById(R.id.rv_home_list);
        awardList.setNestedScrollingEnabled(false);
        awardList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        awardList.addItemDecoration(new DividerDecoration.DividerBuilder(getHostActivity())
                .color(getResources().getColor(R.color.grayEE))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // The adapter is handed homeItems itself, with separate layouts for award rows and the
        // header row.
        awardAdapter = new HomeListAwardAdapter(R.layout.item_product_award, R.layout.item_home_list_header, homeItems);
        awardList.setAdapter(awardAdapter);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // The base handling runs first; only a 401 gets extra handling here.
        super.onResponse(response);

        // A 401 clears the stored login flag. Login then opens with source "award" and the award
        // at clickedPosition, or with neither when that row holds no award.
        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            preferences.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);

            // 会话过期，注销并跳转到登录页面
            Intent openLogin = new Intent(getHostActivity(), LoginActivity.class);
            // Uses the last logged-in tap; getItem can return null for a position outside the
            // list, which the check below covers along with header rows.
            HomeAwardEntity item = awardAdapter.getItem(clickedPosition);
            if (item != null && item.t != null) {
                openLogin.putExtra("source", "award");
                openLogin.putExtra("productId", item.t.getId());
            }
            startActivity(openLogin);
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Auto-scroll runs only while the fragment is visible; onFragmentInvisible stops both
        // again.
        bannerPager.startAutoScroll();
        noticeView.startAutoScroll();
    }

    @Override
    protected void onFragmentInvisible() {
        super.onFragmentInvisible();

        bannerPager.stopAutoScroll();
        noticeView.stopAutoScroll();
    }

    // 轮播图适配器
    class BannerAdapter extends LoopPagerAdapter {
        @Override
        public View createView(int position) {
            View itemView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_home_banner, null);

            // Position p shows bannerAwards[p - 1], so with 3 banners position 1 shows index 0;
            // position 0, and any call while the list is empty, gets the bare layout with no image
            // or click listener.
            if (bannerAwards.size() > 0) {
                if ((position - 1) >= 0) {
                    RoundedImageView bannerImage = itemView.findViewById(R.id.riv_item_home_banner);
                    Glide.with(getHostActivity())
                            .load(bannerAwards.get(position - 1).getTableImage())
                            .apply(RequestOptions.placeholderOf(R.mipmap.default_banner))
                            .into(bannerImage);

                    // The listener keeps the adapter position and looks the award up again when
                    // tapped.
                    bannerImage.setOnClickListener(new BannerClickListener(position));
                }
            }

            return itemView;
        }

        @Override
        public int getRealCount() {
            // The real banner count, read from the field so that a replaced list is picked up.
            return bannerAwards.size();
        }
    }

    // 轮播图点击事件监听
    private class BannerClickListener implements View.OnClickListener {
        private int position;

        public BannerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Checked again at click time because bannerAwards may have been cleared or replaced
            // since this view was built.
            if (AppUtil.isClickAllowed() && bannerAwards.size() > 0 && (position - 1) >= 0) {
                Intent openProduct = new Intent(getHostActivity(), DrawActivity.class);
                openProduct.putExtra("p_id", bannerAwards.get(position - 1).getId());
                startActivity(openProduct);
            }
        }
    }

    // 打开抽奖页面
    private void openDraw(int position) {
        // 跳转到抽奖页面
        Intent openProduct = new Intent(getHostActivity(), DrawActivity.class);
        // Header rows hold no award in t, so position must be an award row.
        openProduct.putExtra("p_id", awardAdapter.getItem(position).t.getId());
        startActivity(openProduct);
    }
}
