/*
 * Shows three inflated intro pages in a ViewPager and then lets the user continue to MainActivity.
 * The pages are built once into pageViews in initData. An adapter then adds and removes those same
 * View objects, so swiping back reuses them. enterMainPage sets "first_login" to false, which
 * StartingActivity reads to skip this screen on later launches.
 */
package com.melsaria.luckykoi.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.MainActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.yanzhenjie.sofia.Sofia;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    private ViewPager viewPager;

    /**
     * Filled in initData before setAdapter; the adapter takes its count and items straight from
     * this list.
     */
    private List<View> pageViews = new ArrayList<>(); //页面集合

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_welcome);
        Sofia.with(this).statusBarColor(Color.TRANSPARENT).contentUnderStatusBar();

        viewPager = findViewById(R.id.vp_welcome);
        // Registers this activity as the page listener, though all three of its callbacks are
        // empty.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View page1 = inflater.inflate(R.layout.welcome_page1, null);
        View page2 = inflater.inflate(R.layout.welcome_page2, null);
        View page3 = inflater.inflate(R.layout.welcome_page3, null);

        // Clearing first keeps the list at exactly three pages if initData runs again.
        pageViews.clear();
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initListeners() {

    }

    //页面适配器
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // getCount follows pageViews.size(), so the pager shows exactly the views in the list.
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        // Removes the view from the pager but keeps it in pageViews, so the same instance is added
        // again when it scrolls back into range.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 进入程序
     */
    public void enterMainPage(View view) {

        // Clearing the flag before leaving sends StartingActivity straight to MainActivity next
        // time; index 0 matches what StartingActivity passes.
        prefs.edit().putBoolean("first_login", false).apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);
        finish();
    }
}
