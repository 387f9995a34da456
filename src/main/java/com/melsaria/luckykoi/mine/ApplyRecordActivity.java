/*
 * Lists loan application records in a swipe-to-refresh list that has a header view and an empty
 * view, and pages through the adapter's load-more hook. initView builds the list, divider, header
 * and empty view; initData styles the title bar and calls loadRecords; initListeners wires back,
 * refresh, item taps and load-more. A refresh sets currentPage to 1 and turns load-more off, and
 * loadRecords turns load-more back on before it replaces the data. loadMoreRecords ends paging at
 * once, so nothing is appended after the first load.
 */
package com.melsaria.luckykoi.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.LoanRecordAdapter;
import com.melsaria.luckykoi.custom.DividerDecoration;
import com.melsaria.luckykoi.entity.LoanRecordEntity;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.yanzhenjie.sofia.Sofia;

import java.util.ArrayList;
import java.util.List;

/**
 * 贷款申请记录
 */

public class ApplyRecordActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    //record list
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoanRecordAdapter loanRecordAdapter;
    //分页
    private int pageSize = 4;
    private int currentPage = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_swipe_recycle);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        refreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are separated by a grayF3 divider whose thickness and left and right margins come
        // from dimension resources.
        recyclerView.addItemDecoration(new DividerDecoration
                .DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF3))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        loanRecordAdapter = new LoanRecordAdapter();
        // The header and empty view are set before the adapter is attached to the list.
        loanRecordAdapter.addHeaderView(createHeaderView());
        loanRecordAdapter.setEmptyView(createEmptyView());
        recyclerView.setAdapter(loanRecordAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.white);
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getResources().getString(R.string.title_loan_apply_record));
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));

        loadRecords();
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loanRecordAdapter.setEnableLoadMore(false);
                loadRecords();
            }
        });
        loanRecordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        loanRecordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreRecords();
            }
        });
    }

    private View createHeaderView() {
        // Inflating against the list's parent without attaching gives the view layout params from
        // that parent and leaves inserting it to the adapter.
        return LayoutInflater.from(this).inflate(R.layout.header_view_1, (ViewGroup) recyclerView.getParent(), false);
    }

    private View createEmptyView() {
        return LayoutInflater.from(this).inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadRecords() {
        // The refresh spinner is stopped first, so every pull-to-refresh ends even though the data
        // is built synchronously.
        refreshLayout.setRefreshing(false);

        loanRecordAdapter.setEnableLoadMore(true);
        List<LoanRecordEntity> data = new ArrayList<>();
        // Builds five records. For i = 2 the amount is (2+1)*1000 = 3000, the deadline is
        // "30Days", and because i is even hasInvited is true with result "error". i = 0 gives
        // "success", i = 4 gives "loading", and odd i leave the result unset.
        for (int i = 0; i < 5; i++) {
            LoanRecordEntity entity = new LoanRecordEntity();
            entity.setImg("");
            entity.setTitle("Loan Fast");
            entity.setTime("2018-12-24 08:1" + i);
            entity.setAmount(String.valueOf((i + 1) * 1000));
            entity.setDeadline(((i + 1) * 10) + "Days");
            if (i % 2 == 0) {
                entity.setHasInvited(true);
                entity.setResult(i == 0 ? "success" : (i == 2 ? "error" : "loading"));
            } else {
                entity.setHasInvited(false);
            }
            data.add(entity);
        }
        // setNewData replaces the whole list instead of appending to it, which is what a refresh
        // needs.
        loanRecordAdapter.setNewData(data);
    }

    private void loadMoreRecords() {
        // Tells the adapter there is no more data, so paging stops after the first load.
        loanRecordAdapter.loadMoreEnd(false);
    }
}
