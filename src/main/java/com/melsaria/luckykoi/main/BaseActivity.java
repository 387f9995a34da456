/*
 * Base activity for the app's screens. onCreate builds a loading dialog and then calls the
 * subclass hooks in a fixed order: initView, initData, initListeners. subscribe runs RxJava
 * Observables on the io scheduler and delivers their results on the main thread. It keeps each
 * subscription in a CompositeDisposable that onDestroy disposes. getResources is overridden so
 * text is read with a default Configuration.
 */
package com.melsaria.luckykoi.main;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melsaria.luckykoi.ToastUtil;
import com.melsaria.luckykoi.api.ApiService;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.api.RetrofitClient;
import com.melsaria.luckykoi.custom.LoadingDialog;
import com.melsaria.luckykoi.entity.BaseResponse;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Taken from the shared RetrofitClient when the activity object is constructed, so it can be
     * used by any of the init hooks.
     */
    protected ApiService apiService = RetrofitClient.getInstance().getApiService();
    private io.reactivex.disposables.CompositeDisposable disposables;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built before the hooks run, so subclasses can already call showLoading
        // inside initView or initData.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Hook order matters: initData may use views found in initView, and listeners are attached
        // only after both have run.
        initView(savedInstanceState);
        initData(savedInstanceState);
        initListeners();
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListeners();

    protected void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    protected void showToast(int resId) {
        ToastUtil.showToast(this, getResources().getString(resId));
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onResponse(BaseResponse response) {
    }

    // 重置为默认配置，不跟随系统设置变化
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // This runs on every call, including showToast(int), and applies the defaults to the
        // shared Resources object before it is returned.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void showLoading() {
        // Before onCreate has built the dialog this does nothing.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The container is created on first use, and each subscription is added to it. The observer
     * receives results through the chained schedulers until onDestroy disposes the container.
     */
    public void subscribe(Observable<?> observable, BaseObserver observer) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        // Because the result of subscribeWith is passed to add, BaseObserver must also be a
        // Disposable. Once the container is disposed, any later add disposes the new subscription
        // at once.
        disposables.add(observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    @Override
    protected void onDestroy() {
        // The container is still null if nothing was ever subscribed.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }
}
