/*
 * On each start this launch screen compares today's date with the one stored under "ymd", and on a
 * new day it calls ProductDao.clearProducts. It then sends first-time users to WelcomeActivity and
 * everyone else to MainActivity with index 0, finishing itself either way. The "first_login" flag
 * it reads defaults to true and is set to false by WelcomeActivity.
 */
package com.melsaria.luckykoi.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melsaria.luckykoi.ProductDao;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;

import java.util.Calendar;

/**
 * 启动页面
 */
public class StartingActivity extends BaseActivity {

    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_starting);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        //判断是否到了新的一天
        if (checkAndUpdateDate()) {

            ProductDao.clearProducts();
        }

        if (prefs.getBoolean("first_login", true)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            openMainPage();
        }
    }

    /**
     * 打开首页
     */
    private void openMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);
        finish();
    }

    /**
     * 判断日期并存储当前日期，新的一天返回true
     */
    private boolean checkAndUpdateDate() {

        //读取上次的日历数据
        String localYmd = prefs.getString("ymd", "2019-1-1");
        // The stored date is "year-month-day" without zero padding, as written below; "2019-1-1"
        // is used when nothing has been stored yet.
        int localYear = Integer.valueOf(localYmd.split("-")[0]);
        int localMonth = Integer.valueOf(localYmd.split("-")[1]);
        int localDay = Integer.valueOf(localYmd.split("-")[2]);
        //获取现在的日历数据
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the stored 1 to 12 value.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        //更新本地日历数据，并判断是否到了新的一天
        if (currentYear > localYear) {//新的一年

            // Year, month and day are compared in that order, each later branch reached only when
            // the earlier field is not greater. For example, stored 2019-1-31 and today 2019-2-1
            // have equal years and month 2 > 1, so "2019-2-1" is stored and true is returned.
            prefs.edit().putString("ymd", currentYear + "-" + currentMonth + "-" + currentDay).apply();
            return true;
        } else if (currentMonth > localMonth) {//新的一月

            prefs.edit().putString("ymd", currentYear + "-" + currentMonth + "-" + currentDay).apply();
            return true;
        } else if (currentDay > localDay) {//新的一天

            prefs.edit().putString("ymd", currentYear + "-" + currentMonth + "-" + currentDay).apply();
            return true;
        }

        // The stored date is rewritten only on the branches that return true.
        return false;
    }

    @Override
    protected void initListeners() {

    }
}
