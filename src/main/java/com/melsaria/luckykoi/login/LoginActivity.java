/*
 * Signs a user in with a phone number and an SMS code, stores the returned account details in
 * shared preferences, then routes onward based on the "source" intent extra. The captcha button
 * checks the phone number, starts a 60-second countdown that locks the button, and requests a
 * code. The login button appears only once the code field has text, and it runs validateInputs
 * before login. After a successful login, one of three things happens before the screen closes.
 * With "apply" it looks up a product and opens it in WebActivity, with "award" it opens
 * DrawActivity, and any other source just closes it.
 */
package com.melsaria.luckykoi.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsaria.util.AppUtil;
import com.melsaria.luckykoi.AppUrls;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.api.BaseObserver;
import android.os.CountDownTimer;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.LoginEntity;
import com.melsaria.luckykoi.entity.ProductEntity;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.luckykoi.product.DrawActivity;
import com.melsaria.luckykoi.product.WebActivity;
import com.yanzhenjie.sofia.Sofia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Taken from the same PreferenceHolder instance that StartingActivity and WelcomeActivity use,
     * so values written here share one preference store with them.
     */
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    /**
     * Every read of this field is trimmed, so leading and trailing spaces never count toward the
     * 11-character check.
     */
    private EditText phoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    /**
     * Two buttons swap visibility rather than one toggling its enabled state; only
     * loginEnabledButton has a click listener, and the code field's watcher decides which one is
     * shown.
     */
    private Button loginDisabledButton;
    private Button loginEnabledButton;
    private LinearLayout protocolLayout;

    /**
     * Built in initView, then used in initData for the title and the back control, and in
     * initListeners for the back click.
     */
    public TitleBarHolder titleBar; //标题栏对象

    /**
     * 短信验证码倒计时
     */
    private CountDownTimer captchaCountDown = new CountDownTimer(60000L, 1000L) {
        // The label subtracts one from the rounded seconds left, so at 59990 ms it shows
        // round(59.99) - 1 = 59 and counts down toward 0; disabling on every tick keeps the button
        // locked for the whole 60 s.
        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setBackgroundResource(R.mipmap.bg_btn_captcha_disable);
            captchaButton.setEnabled(false);
            captchaButton.setText("(" + (Math.round((double) millisUntilFinished / 1000) - 1) + getResources().getString(R.string.tv_captcha_resend));
        }

        @Override
        public void onFinish() {
            // Restores the enabled background and clears the countdown text, so the button can
            // request another code.
            captchaButton.setBackgroundResource(R.mipmap.bg_btn_captcha_enable);
            captchaButton.setEnabled(true);
            captchaButton.setText("");
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_login);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        //实例化标题栏
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        //绑定控件
        phoneInput = findViewById(R.id.et_login_phone);
        captchaInput = findViewById(R.id.et_login_captcha);
        captchaButton = findViewById(R.id.btn_login_captcha);
        loginDisabledButton = findViewById(R.id.btn_login_disable);
        loginEnabledButton = findViewById(R.id.btn_login_enable);
        protocolLayout = findViewById(R.id.ll_login_protocol);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        titleBar.titleText.setText(getResources().getString(R.string.title_login));
        // The back control is made visible only when the screen was opened with source "account";
        // for any other entry its visibility stays as the layout sets it.
        if (getIntent() != null && getIntent().getStringExtra("source") != null && getIntent().getStringExtra("source").equals("account")) {
            titleBar.backLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证输入条件
     */
    private boolean validateInputs() {

        // Checks run in order and stop at the first failure, showing only that message: blank
        // phone, then phone not 11 characters after trimming, then code not exactly 4 characters;
        // for example "138 0000" trims to 8 characters and shows toast_err_phone.
        int errorResId;
        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            errorResId = R.string.hint_mine_phone;
        } else if (phoneInput.getText().toString().trim().length() != 11) {
            errorResId = R.string.toast_err_phone;
        } else if (captchaInput.getText().toString().trim().length() != 4) {
            errorResId = R.string.toast_err_captcha;
        } else {
            return true;
        }

        showToast(errorResId);
        return false;
    }

    /**
     * 请求短信验证码
     */
    private void requestCaptcha() {

        // Uses the trimmed phone the click handler has just checked; the success callback is
        // empty, and on failure only the message is shown while the already started countdown
        // keeps running.
        String phone = phoneInput.getText().toString().trim();
        //请求验证码
        subscribe(apiService.getVerificationCode(phone), new BaseObserver(this, false) {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
            }
        });
    }

    /**
     * 调用登录接口
     */
    private void login() {

        //请求参数
        String params = "";
        // Password and referrer are always sent as empty strings, and only phone and code come
        // from input; if building the JSON throws, params stays the empty string and that body is
        // still sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", "");
            jsonObject.put("phoneNumber", phoneInput.getText().toString().trim());
            jsonObject.put("referrer", "");
            jsonObject.put("verificationCode", captchaInput.getText().toString().trim());

            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                params);

        //请求登录
        subscribe(apiService.registerUser(requestBody), new BaseObserver(this, true) {
            @Override
            public void onSuccess(BaseResponse response) {

                // The response data has no fixed type here, so it is serialised back to JSON and
                // parsed as LoginEntity to get typed getters.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                LoginEntity loginEntity = gson.fromJson(gson.toJson(response.getData()), LoginEntity.class);
                //登录信息存入本地
                prefs.edit().putLong("user_id", loginEntity.getId()).apply();
                // Each value goes through its own editor and apply; apply updates the in-memory
                // preferences at once, so the values are visible to this process right away.
                prefs.edit().putString("user_token", loginEntity.getToken()).apply();
                prefs.edit().putString("phone", loginEntity.getPhoneNumber()).apply();
                prefs.edit().putString("name", loginEntity.getUserName()).apply();
                prefs.edit().putString("portrait", loginEntity.getUserImage()).apply();
                prefs.edit().putBoolean("login", true).apply();

                // With "apply" the product lookup starts and its callback opens the web page
                // later. With "account" nothing extra happens, so finishing returns to the caller.
                // With "award" DrawActivity opens, getting the int extra productId (default 0) as
                // "p_id". Any other or missing source only finishes.
                if (getIntent() != null && getIntent().getStringExtra("source") != null && getIntent().getStringExtra("source").equals("apply")) {//申请页面跳转来的，需要进入产品页
                    openProductPage();
                } else if (getIntent() != null && getIntent().getStringExtra("source") != null && getIntent().getStringExtra("source").equals("account")) {//帐号页面跳转来的，直接回到页面即可
                    ;
                } else if (getIntent() != null && getIntent().getStringExtra("source") != null && getIntent().getStringExtra("source").equals("award")) {//福利页面跳转来的，直接进入抽奖页面
                    Intent intent = new Intent(LoginActivity.this, DrawActivity.class);
                    intent.putExtra("p_id", getIntent().getIntExtra("productId", 0));
                    startActivity(intent);
                }

                // Runs for every source, so this screen closes after every successful login, even
                // while openProductPage's request is still pending.
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
            }
        });
    }

    /**
     * 打开产品页面
     */
    private void openProductPage() {
        //请求产品信息
        subscribe(apiService.getProductById(getIntent().getLongExtra("productId", 0)), new BaseObserver(this, true) {
            // Looks up the product by productId read as a long (default 0), converts the data the
            // same way as in login, and opens the product URL in WebActivity titled with its name.
            @Override
            public void onSuccess(BaseResponse response) {

                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                ProductEntity productEntity = gson.fromJson(gson.toJson(response.getData()), ProductEntity.class);

                //跳转到web页面打开该产品
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("title", productEntity.getProductName());
                intent.putExtra("link", productEntity.getProductUrl());
                startActivity(intent);
            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep this screen and its views alive until it runs out.
        captchaCountDown.cancel();
        super.onDestroy();
    }

    @Override
    protected void initListeners() {

        //标题栏返回按钮
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //验证码变化监听
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the code field decides which login button is shown, and a blank or
                // whitespace-only code shows the disabled one; phone and length checks wait for
                // validateInputs on click.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    loginDisabledButton.setVisibility(View.GONE);
                    loginEnabledButton.setVisibility(View.VISIBLE);
                } else {
                    loginDisabledButton.setVisibility(View.VISIBLE);
                    loginEnabledButton.setVisibility(View.GONE);
                }
            }
        });

        //获取短信验证码
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeats the two phone checks from validateInputs but not the code check; the
                // countdown starts before the request is sent, so the button stays locked even if
                // the request then fails.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) { //未输入手机号
                    showToast(R.string.hint_mine_phone);
                } else if (phoneInput.getText().toString().trim().length() != 11) {
                    showToast(R.string.toast_err_phone);
                } else {
                    captchaCountDown.start();
                    requestCaptcha();
                }
            }
        });

        //登录
        loginEnabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateInputs shows its own toast when it fails, so a false result needs
                // nothing more here.
                if (validateInputs()) login();
            }
        });

        //用户协议点击
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the policy page is gated by AppUtil.isClickAllowed; when it returns
                // false the click is ignored.
                if(AppUtil.isClickAllowed()) {
                    Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.tv_user_protocol));
                    intent.putExtra("link", AppUrls.policyUrl);
                    startActivity(intent);
                }
            }
        });
    }
}
