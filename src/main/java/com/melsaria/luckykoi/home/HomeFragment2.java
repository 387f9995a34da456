/*
 * Builds the home screen: it loads a banner list, scrolling notice lines and recommended products
 * from the server, and shows them in a looping pager, a vertical text ticker and a
 * header-plus-products list, next to a fixed three-cell grid of loan points. onCreateView creates
 * the views, then initTitleBar starts the first refreshData, then bindListeners wires clicks;
 * pull-to-refresh calls refreshData again. A product tap checks the stored "login" flag: logged-in
 * users fetch the product by id and open its URL in WebActivity, others go to LoginActivity with
 * the product id. clickedPosition is shared with onResponse, which on a 401 clears the flag and
 * routes to login for that product.
 */
package com.melsaria.luckykoi.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.melsaria.luckykoi.adapter.HomeListAdapter;
import com.melsaria.luckykoi.adapter.HomeLoanAdapter;
import com.melsaria.luckykoi.adapter.LoopPagerAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.custom.GalleryViewPager;
import com.melsaria.luckykoi.custom.PageTransformer;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.custom.VerticalTextView;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.HomeBannerEntity;
import com.melsaria.luckykoi.entity.HomeListEntity;
import com.melsaria.luckykoi.entity.HomeLoanEntity;
import com.melsaria.luckykoi.entity.ProductEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.luckykoi.product.WebActivity;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class HomeFragment2 extends BaseFragment {

    // 数据
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();
    /**
     * BannerPagerAdapter and BannerClickListener read this field on every call, so loadBanners can
     * swap in a new list object and they still see it; while it is empty, each refresh asks for
     * banners again.
     */
    private List<HomeBannerEntity> bannerList = new ArrayList<>();  // 轮播图列表数据
    /**
     * Replaced by the parsed response in loadNotices and then handed to noticeText.
     */
    private ArrayList<String> noticeList = new ArrayList<>();  // 产品字段列表数据
    /**
     * This same list object is given to HomeListAdapter in initViews, so loadProducts must clear
     * and refill it in place; assigning a new list would leave the adapter showing the old rows.
     */
    private List<HomeListEntity> listData = new ArrayList<>();  // 列表数据
    /**
     * Set only on the logged-in path, just before openProductDetail, and read by onResponse; it
     * keeps its last value across reloads.
     */
    private int clickedPosition;  // 点击的列表position，0 为没有产品的标题行

    // 界面
    private TitleBarHolder titleBar;
    private SwipeRefreshLayout refreshLayout;  // 下拉列表
    private GalleryViewPager bannerPager;  // 轮播图
    private HomeFragment2.BannerPagerAdapter bannerAdapter;  // 轮播图适配器
    private LinearLayout noticeLayout;// 整个产品字段
    private VerticalTextView noticeText;  // 产品字段滚动条
    private RecyclerView loanRecycler;  // 借款优势
    private HomeLoanAdapter loanAdapter;
    private RecyclerView listRecycler;  // 列表
    private HomeListAdapter listAdapter;

    /**
     * 初始化头部
     */
    private void initTitleBar() {
        titleBar.titleLayout.setBackgroundResource(R.drawable.bg_public_title);
        titleBar.titleText.setText(getHostActivity().getResources().getString(R.string.home_title));
        titleBar.titleText.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        // The first load starts here, so initViews must already have created refreshLayout and all
        // three adapters.
        refreshData();
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        loanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only grid positions 0 and 1 post their loan text with true to the EventBus; the
                // third cell, position 2, does nothing on click.
                if(position != 2) {
                    EventBus.getDefault().post(new Tuples.StringBooleanPair(loanAdapter.getItem(position).getLoan(), true));
                }
            }
        });
        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The header row holds no product.
                if(AppUtil.isClickAllowed() && !listAdapter.getItem(position).isHeader) {
                    // The position is saved before the request so that a 401 in onResponse can
                    // send the user to login for this same product.
                    if(prefs.getBoolean("login", false)) {
                        clickedPosition = position;
                        openProductDetail(position);
                    } else {
                        // Not logged in: LoginActivity gets source "apply" and the product id so
                        // that login can carry on to this product.
                        Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                        intent.putExtra("source", "apply");
                        intent.putExtra("productId", listAdapter.getItem(position).t.getId());
                        startActivity(intent);
                    }
                }
            }
        });
        // Child views: the apply button runs the same login check as a row tap, and the "more"
        // view posts a "more" pair to the EventBus.
        listAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_item_product_apply:  // 申请产品
                        if(AppUtil.isClickAllowed()) {
                            if(prefs.getBoolean("login", false)) {
                                clickedPosition = position;
                                openProductDetail(position);
                            } else {
                                Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                                intent.putExtra("source", "apply");
                                intent.putExtra("productId", listAdapter.getItem(position).t.getId());
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.id.ll_item_home_more:  // 更多优质产品
                        EventBus.getDefault().post(new Tuples.StringBooleanPair("more", true));
                        break;
                }
            }
        });
    }

    /**
     * 刷新主页
     */
    private void refreshData() {
        // Banners are fetched only while the list is empty, so once loaded they stay as they are
        // across refreshes; a failed or empty load is tried again on the next refresh.
        if(bannerList.size() == 0) {
            loadBanners();
        }
        loadNotices();
        loadProducts();
        // This is called in the same pass that starts the three requests, not from their
        // callbacks.
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载轮播图列表
     */
    private void loadBanners() {
        subscribe(apiService.getBannerList(), new BaseObserver(HomeFragment2.this, false) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // The untyped getData() is written to JSON and read back with a TypeToken to get a
                // typed List<HomeBannerEntity>.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String listJson = gson.toJson(baseResponse.getData());
                // The cleared list is dropped by the next assignment; a null result becomes an
                // empty list, so getRealCount never sees null.
                bannerList.clear();
                bannerList = gson.fromJson(listJson, new TypeToken<List<HomeBannerEntity>>(){}.getType());
                if (bannerList == null) {
                    bannerList = new ArrayList<>();
                }
                bannerAdapter.notifyDataSetChanged();
            }

            // Failure is ignored; the list stays as it was, and an empty list means the next
            // refresh retries.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 加载产品字列表
     */
    private void loadNotices() {
        subscribe(apiService.getScrollMessages(), new BaseObserver(HomeFragment2.this, false) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String listJson = gson.toJson(baseResponse.getData());
                // 产品字段列表
                noticeLayout.setVisibility(View.VISIBLE);  // 显示产品字段滚动条
                noticeList.clear();
                noticeList = gson.fromJson(listJson, new TypeToken<List<String>>(){}.getType());
                if (noticeList == null) {
                    noticeList = new ArrayList<>();
                }
                noticeText.setTextList(noticeList);
                // 借款优势
                List<HomeLoanEntity> loanList = new ArrayList<>();
                loanList.add(new HomeLoanEntity(R.mipmap.home_loan_fast, getString(R.string.home_loan_fast)));
                loanList.add(new HomeLoanEntity(R.mipmap.home_loan_amount, getString(R.string.home_loan_amount)));
                loanList.add(new HomeLoanEntity(R.mipmap.home_loan_review, getString(R.string.home_loan_review)));
                loanAdapter.setNewData(loanList);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 加载推荐产品列表
     */
    private void loadProducts() {
        subscribe(apiService.getRecommendList(), new BaseObserver(HomeFragment2.this, true) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String listJson = gson.toJson(baseResponse.getData());
                List<ProductEntity> productList = gson.fromJson(listJson, new TypeToken<List<ProductEntity>>(){}.getType());
                // No data is an empty list.
                if (productList == null) {
                    productList = new ArrayList<>();
                }
                // The header row always goes in first at index 0, so product i sits at adapter
                // position i + 1; three products give four rows.
                listData.clear();
                listData.add(new HomeListEntity(true, getString(R.string.home_recommend)));
                for(int i = 0; i < productList.size(); i++) {
                    listData.add(new HomeListEntity(productList.get(i)));
                }
                listAdapter.notifyDataSetChanged();
            }

            // On failure the previous rows stay on screen.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        titleBar = new TitleBarHolder(view);
        // 下拉列表
        refreshLayout = view.findViewById(R.id.srl_home);
        // 轮播图
        bannerPager = view.findViewById(R.id.gvp_home);
        // The pager slides with PageTransformer and starts auto-scroll with these timings;
        // scrolling is then started and stopped by onFragmentVisible and onFragmentInvisible.
        bannerPager.setPageTransformer(true, new PageTransformer());
        bannerPager.setDuration(2500);
        bannerPager.initAutoScroll(2500, null);
        bannerAdapter = new HomeFragment2.BannerPagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        // 产品字段
        noticeLayout = view.findViewById(R.id.ll_home_notify);
        // Hidden until loadNotices succeeds.
        noticeLayout.setVisibility(View.GONE);
        noticeText = view.findViewById(R.id.vtv_home);
        noticeText.setTextStyle(11.0F, 0, R.color.gray33);
        noticeText.setTextStillTime(2000);
        noticeText.setAnimTime(1000);
        // 借款优势
        loanRecycler = view.findViewById(R.id.rv_home_loan);
        loanRecycler.setNestedScrollingEnabled(false);
        loanRecycler.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        loanAdapter = new HomeLoanAdapter();
        loanRecycler.setAdapter(loanAdapter);
        // 列表
        listRecycler = view.findViewById(R.id.rv_home_list);
        listRecycler.setNestedScrollingEnabled(false);
        listRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        listRecycler.addItemDecoration(new DividerDecoration.DividerBuilder(getHostActivity())
                .color(getResources().getColor(R.color.grayEE))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // listData is passed in directly, which is why loadProducts refills it in place.
        listAdapter = new HomeListAdapter(R.layout.item_home_list_product, R.layout.item_home_list_header, listData);
        listRecycler.setAdapter(listAdapter);
    }

    /**
     * 打开产品详情
     * @param position
     */
    private void openProductDetail(int position) {
        // The product is fetched again by id, and WebActivity gets the name and URL from this
        // response rather than from the list row; on failure the server message is shown as a
        // toast.
        subscribe(apiService.getProductById(listAdapter.getItem(position).t.getId()), new BaseObserver(HomeFragment2.this, true) {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                String objectJson = gson.toJson(baseResponse.getData());
                ProductEntity productEntity = gson.fromJson(objectJson, ProductEntity.class);
                // 打开申请页面
                Intent intent = new Intent(getHostActivity(), WebActivity.class);
                intent.putExtra("title", productEntity.getProductName());
                intent.putExtra("link", productEntity.getProductUrl());
                startActivity(intent);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 创建主页
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews creates the views and adapters that initTitleBar's refresh
        // and bindListeners both use.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        initTitleBar();
        bindListeners();
        return view;
    }

    /**
     * 未授权
     * @param baseResponse
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // The base handling runs first for every response; only a 401 adds the steps below.
        super.onResponse(baseResponse);
        // On 401 the stored login flag is cleared before going to login. After that, list clicks
        // take the not-logged-in branch. Login goes on to the clicked product, if there is one.
        if (baseResponse.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            prefs.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);
            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
            // The null checks cover a position that no longer holds a product row, such as the
            // header or a row gone after a shorter reload; login is then opened without product
            // extras.
            HomeListEntity item = listAdapter.getItem(clickedPosition);
            if (item != null && item.t != null) {
                intent.putExtra("source", "apply");
                intent.putExtra("productId", item.t.getId());
            }
            startActivity(intent);
        }
    }

    /**
     * 开启滚动条
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Both scrollers run only while the fragment is visible, and onFragmentInvisible stops
        // them again.
        bannerPager.startAutoScroll();
        noticeText.startAutoScroll();
    }

    /**
     * 关闭滚动条
     */
    @Override
    protected void onFragmentInvisible() {
        super.onFragmentInvisible();
        bannerPager.stopAutoScroll();
        noticeText.stopAutoScroll();
    }

    /**
     * 轮播图
     */
    class BannerPagerAdapter extends LoopPagerAdapter {

        @Override
        public int getRealCount() {
            // Only the real banner count is reported; LoopPagerAdapter's looping positions reach
            // createView.
            return bannerList.size();
        }

        @Override
        public View createView(int position) {
            View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_home_banner, null);
            // Pages are one-based against bannerList: with three banners, position 1 shows item 0
            // and position 3 shows item 2, while position 0 and any page built while the list is
            // empty stay blank with no click listener.
            if(bannerList.size() > 0 && position - 1 >= 0) {
                RoundedImageView imageView = view.findViewById(R.id.riv_item_home_banner);
                Glide.with(getHostActivity())
                        .load(bannerList.get(position - 1).getBannerImageUrl())
                        .apply(RequestOptions.placeholderOf(R.mipmap.default_banner))
                        .into(imageView);
                // The listener keeps the same one-based position, so it opens the banner shown on
                // this page.
                imageView.setOnClickListener(new HomeFragment2.BannerClickListener(position));
            }
            return view;
        }
    }

    /**
     * 轮播图监听
     */
    private class BannerClickListener implements View.OnClickListener {

        /**
         * Same one-based page position as in createView; index 0 of bannerList is position 1.
         */
        private int position;

        public BannerClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The guard repeats createView's check and adds the click throttle; the page opens the
            // banner's product URL under a fixed detail title.
            if(AppUtil.isClickAllowed() && bannerList.size() > 0 && position - 1 >= 0) {
                Intent intent = new Intent(getHostActivity(), WebActivity.class);
                intent.putExtra("title", getString(R.string.title_product_detail));
                intent.putExtra("link", bannerList.get(position - 1).getProductUrl());
                startActivity(intent);
            }
        }
    }
}
