/*
 * Base fragment that mirrors BaseActivity. It keeps the host activity from onAttach and uses it
 * for toasts. It builds the loading dialog in onActivityCreated, so showLoading and hideLoading do
 * nothing before that point. It reports visibility through onFragmentVisible and
 * onFragmentInvisible, driven by hide/show changes and by resume/pause. Subscriptions share one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.melsaria.luckykoi.main;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melsaria.luckykoi.ToastUtil;
import com.melsaria.luckykoi.api.ApiService;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.api.RetrofitClient;
import com.melsaria.luckykoi.custom.LoadingDialog;
import com.melsaria.luckykoi.entity.BaseResponse;

public class BaseFragment extends Fragment {
    protected ApiService apiService = RetrofitClient.getInstance().getApiService();
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Set only in onAttach(Activity). Until then showToast and getHostActivity see null.
     */
    private Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * Same pattern as BaseActivity.subscribe: the container is created lazily, every
     * subscription is added to it, and onDestroy disposes it.
     */
    public void subscribe(Observable<?> observable, BaseObserver observer) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach(context) is what makes the support Fragment call onAttach(Activity) above
        // when there is a host activity, which fills the activity field.
        super.onAttach(context);
    }

    public void onResponse(BaseResponse response) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fired when a transaction hides or shows this fragment, for example
        // MainActivity.hideAllFragments followed by ft.show.
        if (!hidden) {
            onFragmentVisible();
        } else {
            onFragmentInvisible();
        }
    }

    /**
     * Empty hooks for subclasses; they can be called from onHiddenChanged, onResume and onPause.
     */
    protected void onFragmentInvisible() {

    }

    protected void onFragmentVisible() {

    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    protected void showToast(String text) {
        ToastUtil.showToast(activity, text);
    }

    protected void showToast(int resId) {
        // The string is resolved through the host activity's resources. When the host is a
        // BaseActivity, that means its default-configuration override.
        ToastUtil.showToast(activity, activity.getResources().getString(resId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in the constructor because the dialog needs the attached activity
        // as its context.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onFragmentVisible is reported here only when isAdded() is true and isHidden() is false.
        if (isAdded() && !isHidden()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        // isVisible is false for a hidden fragment, so a fragment that is already hidden does not
        // report onFragmentInvisible a second time on pause.
        if (isVisible()) {
            onFragmentInvisible();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }
}
