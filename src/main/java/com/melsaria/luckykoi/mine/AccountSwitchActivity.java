/*
 * Shows a two-column grid with the logged-in account and an add tile, and routes taps on it.
 * initView must run before initData and initListeners, because both use the titleBar and
 * accountAdapter it creates. Tapping the add tile opens login with a source extra, and tapping a
 * non-current account calls onAccountSwitch. The account tile is built from the portrait and phone
 * values in the shared preferences.
 */
package com.melsaria.luckykoi.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.AccountAdapter;
import com.melsaria.luckykoi.entity.AccountEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.yanzhenjie.sofia.Sofia;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号
 */

public class AccountSwitchActivity extends BaseActivity {

    public TitleBarHolder titleBar;
    //account list
    private RecyclerView recyclerView;
    private AccountAdapter accountAdapter;

    /**
     * Read once when the activity is constructed; loadAccounts takes portrait and phone from it
     * and falls back to empty strings when a key is missing.
     */
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_switch);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        recyclerView = findViewById(R.id.rv_account);
        // A span count of 2 puts the two entries that loadAccounts builds, the current account and
        // the add tile, side by side in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        accountAdapter = new AccountAdapter();
        recyclerView.setAdapter(accountAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.backLayout.setVisibility(View.VISIBLE);
        loadAccounts();
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The add check comes first, so the add tile always leads to login. A tap on the
                // current account fails both checks and is ignored.
                if (accountAdapter.getItem(position).isAdd()) {
                    gotoLogin();
                } else if (!accountAdapter.getItem(position).isCurrent()) {
                    onAccountSwitch();
                }
            }
        });
    }

    /**
     * Builds the list of the logged-in account (phone and portrait as login stored them) followed
     * by the add tile. Keep the add tile in the list, since it is the only way to reach login from
     * here.
     */
    private void loadAccounts() {
        List<AccountEntity> data = new ArrayList<>();
        AccountEntity currentAccount = new AccountEntity();
        currentAccount.setUid("");
        currentAccount.setPortrait(prefs.getString("portrait", ""));
        currentAccount.setPhone(prefs.getString("phone", ""));
        currentAccount.setAdd(false);
        // Marking this entry as current is what makes the item listener ignore taps on it.
        currentAccount.setCurrent(true);
        AccountEntity addTile = new AccountEntity();
        addTile.setAdd(true);
        data.add(currentAccount);
        data.add(addTile);
        accountAdapter.setNewData(data);
    }

    private void onAccountSwitch() {

    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The login launch is tagged with source=account. This activity does not finish here, so
        // it stays beneath login on the back stack.
        intent.putExtra("source", "account");
        startActivity(intent);
    }
}
