/*
 * Main screen with three bottom tabs. A single container holds the fragments, and switching tabs
 * hides all of them and then shows or adds the chosen one. The tab views are built first. A server
 * flag then decides which home and product fragments fill the first two slots; a failed request
 * uses the flag stored in preferences. On startup the screen also compares its version code with
 * the server's, and may show an update dialog that downloads an APK and installs it only if the
 * APK's signature matches the installed app. An EventBus event opens tab 1 with a filter, and two
 * back presses within two seconds close the screen.
 */
package com.melsaria.luckykoi.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maning.updatelibrary.ApkUpdater;
import com.melsaria.util.DensityUtils;
import com.melsaria.util.IdCardUtils;
import com.melsaria.luckykoi.AppUrls;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.Tuples;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.NumberProgressView;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.VersionEntity;
import com.melsaria.luckykoi.home.HomeFragment;
import com.melsaria.luckykoi.home.HomeFragment2;
import com.melsaria.luckykoi.mine.MineFragment;
import com.melsaria.luckykoi.product.ProductAwardFragment;
import com.melsaria.luckykoi.product.ProductFilterFragment;
import com.yanzhenjie.sofia.Sofia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Read when the activity is constructed. This relies on MyApplication.onCreate having called
     * PreferenceHolder.init; otherwise getPreferences returns null.
     */
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();
    private TabLayout tabLayout;
    private Fragment[] fragments;
    private List<Fragment> fragmentList = new ArrayList<>();
    private int[] tabTitles;  //按钮资源
    private int[] tabIcons;
    /**
     * progressView and updateButton are assigned by showUpdateDialog. downloadListener uses both,
     * so it only works once that dialog has been built.
     */
    private NumberProgressView progressView;
    private ImageButton updateButton;
    private long lastBackPressTime;//点击返回控制
    private ApkUpdater.DownloadListener downloadListener = new ApkUpdater.DownloadListener() {
        @Override
        public void onStart() {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void onProgress(long total, long current) {
            // Converts bytes to a percentage. For example, current 512 of total 2048 gives
            // 512*100/2048 = 25.
            progressView.setProgress((int) (current * 100 / total));
        }

        @Override
        public void onComplete(String path) {
            progressView.setProgress(100);
            progressView.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            // Installation starts only if the install permission is granted. On denial nothing
            // happens, and the update button stays visible so the user can try again.
            ApkUpdater.checkInstallPermission(MainActivity.this, new ApkUpdater.PermissionCallback() {
                @Override
                public void onGranted() {
                    installApk(path);
                }

                @Override
                public void onDenied() {

                }
            });
        }

        @Override
        public void onFail(Exception e) {
            // On failure or cancel the bar is reset and the update button is shown again, so the
            // download can be restarted.
            progressView.setProgress(0);
            progressView.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
            progressView.setProgress(0);
            progressView.setVisibility(View.INVISIBLE);
            updateButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 获取首位按钮值
     */
    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
        ImageView imageView = view.findViewById(R.id.menu_img);
        TextView textView = view.findViewById(R.id.menu_txt);
        imageView.setImageResource(tabIcons[position]);
        textView.setText(getResources().getString(tabTitles[position]));
        // Uses the TabLayout's tab text color state list, so the custom text changes color with
        // the selected state just as the selector icons do.
        textView.setTextColor(tabLayout.getTabTextColors());
        return view;
    }

    /**
     * 初始化首页fragment
     */
    private void initTabs(float tabFlag) {
        // Cleared first so that a repeated call rebuilds the list instead of growing it to six
        // entries.
        fragmentList.clear();
        // A flag of 0 picks HomeFragment and ProductAwardFragment. Any other value, for example
        // 1.0, picks HomeFragment2 and ProductFilterFragment. MineFragment is always third.
        if (tabFlag == 0) {
            fragmentList.add(new HomeFragment());
            fragmentList.add(new ProductAwardFragment());
        } else {
            fragmentList.add(new HomeFragment2());
            fragmentList.add(new ProductFilterFragment());
        }
        fragmentList.add(new MineFragment());
        // The start tab comes from the launching intent's "index" extra, or 0 if there is none.
        // Tab 0 is already selected from initData, so select() does not fire onTabSelected for it,
        // and the explicit showFragment call adds the fragment. For other indexes the listener
        // adds it first, and this call then only shows it.
        int index = getIntent().getIntExtra("index", 0);
        tabLayout.getTabAt(index).select();
        showFragment(index, "");
    }

    /**
     * 展示fragment
     */
    private void showFragment(int index, String condition) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);
        // An empty condition is a normal tab switch: a fragment already created is shown again,
        // and otherwise the one from fragmentList is added and cached in fragments.
        if (TextUtils.isEmpty(condition)) {
            if (fragments[index] != null) {
                ft.show(fragments[index]);
            } else if (!fragmentList.isEmpty()) {  // empty until the tab config is in
                fragments[index] = fragmentList.get(index);
                ft.add(R.id.fl_main_container, fragments[index]);
            }
        } else {
            // A non-empty condition is handled only for index 1. With any other index every
            // fragment is left hidden.
            if (index == 1) {
                // The filtered page replaces the earlier one instead of staying hidden behind it.
                if (fragments[index] != null) {
                    ft.remove(fragments[index]);
                }
                fragments[index] = new ProductFilterFragment();
                Bundle bundle = new Bundle();
                // The filter reaches the new fragment as the "type" argument.
                bundle.putString("type", condition);
                fragments[index].setArguments(bundle);
                ft.add(R.id.fl_main_container, fragments[index]);
            }
        }
        ft.commit();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragments(FragmentTransaction ft) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
    }

    /**
     * 显示本地的弹出框
     */
    private void showUpdateDialog(boolean forceUpdate, String version, String versionContent,
                                  String updateAddress) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // Back and outside touches cannot dismiss this dialog. When forceUpdate also hides the
        // cancel icon, the user has no way to close it.
        builder.setCancelable(false);
        final android.app.AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.dialog_update, null);
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.tv_update_title))
                .setText(String.format(getResources().getString(R.string.tv_update), version));
        ((TextView) view.findViewById(R.id.tv_update_content)).setText(versionContent);
        // These fields are assigned here for downloadListener to use.
        updateButton = view.findViewById(R.id.btn_update);
        ImageView cancelButton = view.findViewById(R.id.img_update_cancel);
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        }
        progressView = view.findViewById(R.id.npv_update);
        progressView.setVisibility(View.INVISIBLE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a download address the user is sent to an app market. Otherwise the APK
                // is downloaded into AppUrls.apkPath.
                if (TextUtils.isEmpty(updateAddress)) {
                    openAppStore();
                } else {
                    // The button is hidden during the download. downloadListener shows it again on
                    // completion, failure or cancel.
                    updateButton.setVisibility(View.GONE);
                    ApkUpdater.with(MainActivity.this).setUrl(updateAddress).setPath(AppUrls.apkPath)
                            .setListener(downloadListener).startDownload();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is fixed at 250dp, converted to pixels for the current screen density.
        params.width = DensityUtils.dp2px(this, 250.0F);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * 安装app
     */
    private void installApk(String path) {
        // An APK whose signature does not match the installed app is rejected with a toast and
        // never handed to the installer.
        if (!hasSameSignature(path)) {
            showToast(R.string.tv_install_fail);
            return;
        }
        ApkUpdater.install(this, path, new ApkUpdater.InstallCallback() {
            @Override
            public void onStarted() {
                showToast(R.string.tv_installing);
            }

            @Override
            public void onFail(Exception e) {
                showToast(R.string.tv_install_fail);
            }
        });
    }

    private boolean hasSameSignature(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The check fails if the archive cannot be parsed, has no signatures, or belongs to
            // another package. Any exception also gives false.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Compares the two signature arrays element by element, in order.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取首页按钮条件
     */
    private void fetchTabConfig() {
        subscribe(apiService.getJudgeCondition(), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse result) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                // The data is written back out as JSON text and parsed as a float, so numeric data
                // 1 becomes "1" and then 1.0f. The value is saved under "tab" so that the failure
                // path can reuse it.
                float tabFlag = Float.valueOf(gson.toJson(result.getData()));
                prefs.edit().putFloat("tab", tabFlag).apply();
                initTabs(tabFlag);
            }

            @Override
            public void onFailure(String message) {
                // Only these two failure messages produce a toast. Other failures are silent. The
                // tabs are built from the last stored flag (0 when none is stored).
                if (message.equals("连接错误") || message.equals("连接超时")) {
                    showToast(R.string.toast_net_error);
                }
                initTabs(prefs.getFloat("tab", 0));
            }
        });
    }

    /**
     * 动态获取存储空间权限
     */
    private void requestStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is the one checked in onRequestPermissionsResult.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private String packageName;//包名
    private void checkAppVersion() {
        // If the package lookup fails, the version code falls back to 100.
        int currentVersionCode = 100;
        try {
            // Also stored in a field for openAppStore. That method is reached only through the
            // dialog this method shows, so the field is set by then.
            packageName = getPackageName();
            currentVersionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        prefs.edit().putString("v_code", currentVersionCode + "").apply();//版本号
        final int finalCurrentVersionCode = currentVersionCode;
        subscribe(apiService.getAppVersion(), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse result) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                VersionEntity version = gson.fromJson(gson.toJson(result.getData()), VersionEntity.class);
                int newVersion = version.getNewAppVersionNum();
                // The dialog appears only when the server's number is higher. For example,
                // installed 12 and server 13 shows it; 13 and 13 does not.
                if (finalCurrentVersionCode < newVersion) {
                    showUpdateDialog(version.isMustUpdate(), version.getNewAppVersion(),
                            version.getNewVersionDescription(), version.getUpdateAddress());
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * 跳转到应用市场
     */
    private void openAppStore() {
        // Checks four market packages in a fixed order and opens this app's detail page in the
        // first one that is installed.
        if (IdCardUtils.isAppInstalled(this, "com.pp.assistant")) {
            IdCardUtils.launchAppDetail(this, packageName, "com.pp.assistant", "com.pp.assistant.activity.MainActivity");
        } else if (IdCardUtils.isAppInstalled(this, "com.wandoujia.phoenix2")) {
            IdCardUtils.launchAppDetail(this, packageName, "com.wandoujia.phoenix2", "com.pp.assistant.activity.PPMainActivity");
        } else if (IdCardUtils.isAppInstalled(this, "com.baidu.appsearch")) {
            IdCardUtils.launchAppDetail(this, packageName, "com.baidu.appsearch", "com.baidu.appsearch.SplashActivity");
        } else if (IdCardUtils.isAppInstalled(this, "com.dragon.android.pandaspace")) {
            IdCardUtils.launchAppDetail(this, packageName, "com.dragon.android.pandaspace", "com.baidu.appsearch.LauncherActivity");
        } else {
            // If none of those markets is installed, the fallback is a web page opened with
            // ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://m.pp.cn/detail.html?appid=YOUR_PP_APP_ID&ch_src=pp_dev&ch=default"));
            startActivity(intent);
        }
    }

    @Override
    protected void initListeners() {
        // Only the first callback acts. It passes tab.getPosition() as the fragment index, so tab order must
        // match the order of fragments.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition(), "");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        Sofia.with(this).statusBarColor(Color.TRANSPARENT).contentUnderStatusBar();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tabLayout = findViewById(R.id.tab_main);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tabTitles = new int[]{R.string.main_tab1, R.string.main_tab2, R.string.main_tab3};  //按钮的文字标题
        tabIcons = new int[]{R.drawable.main_menu1_selector, R.drawable.main_menu2_selector, R.drawable.main_menu3_selector};
        // Sized from tabTitles, so tabTitles, tabIcons and the fragment list must all have the
        // same length.
        fragments = new Fragment[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(createTabView(i));
            tabLayout.addTab(tab, i);
        }
        // The tab config request is asynchronous, so the fragments are created only when its
        // result arrives, after initListeners has run.
        fetchTabConfig();
        requestStoragePermission();
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Selecting tab 1 first keeps the tab strip in step, and showFragment
     * then replaces slot 1 with a ProductFilterFragment for the event's text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeMoreEvent(Tuples.StringBooleanPair event) {
        if (event.getFlag()) {
            tabLayout.getTabAt(1).select();
            showFragment(1, event.getText());
        }
    }

    /**
     * 调用物理按键 返回键 监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // The first press shows a toast and records the time. For example, a second press 1500
            // ms later closes the screen, while one 2500 ms later shows the toast again and
            // restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(R.string.toast_main_back);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the request made in requestStoragePermission.
        if (requestCode == 0 && grantResults.length > 0) {
            int result = grantResults[0];
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
