/*
 * Collects feedback text of up to 200 characters and up to three picked pictures, then posts the
 * text to the server. The text watcher keeps the submit button's enabled state and background, and
 * the length counter, in step with the input. The picture grid starts with one add tile. A tap on
 * any tile checks the camera permission and then opens the multi-image selector with request code
 * 2, and onActivityResult rebuilds the grid from the returned paths. The submitted JSON holds the
 * trimmed text and the stored user id; an unauthorized response clears the login flag and opens
 * login.
 */
package com.melsaria.luckykoi.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.adapter.PictureAdapter;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.PictureEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.util.AppUtil;
import com.yanzhenjie.sofia.Sofia;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    //feedback input
    private EditText contentInput;
    private TextView lengthText;
    //upload recycler view
    private RecyclerView uploadRecycler;
    private PictureAdapter pictureAdapter;
    //submit
    private Button submitButton;

    private SharedPreferences preferences = PreferenceHolder.getInstance().getPreferences();

    private ArrayList<String> selectedPaths = new ArrayList<>();//存放从picker选择的图片
    /**
     * This value sets the selector's pick limit and the grid's column count, and decides when the
     * add tile is dropped, so changing it changes all three.
     */
    private int maxPictureCount = 3;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        contentInput = findViewById(R.id.et_feedback);
        lengthText = findViewById(R.id.tv_feedback_length);
        uploadRecycler = findViewById(R.id.rv_feedback_upload);
        uploadRecycler.setLayoutManager(new GridLayoutManager(this, maxPictureCount));
        pictureAdapter = new PictureAdapter();
        uploadRecycler.setAdapter(pictureAdapter);
        submitButton = findViewById(R.id.btn_feedback_submit);
        // The button stays disabled until the text watcher sees non-blank text.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getResources().getString(R.string.title_feedback));
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));
        //限制输入字数
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        lengthText.setText("0/200");

        List<PictureEntity> data = new ArrayList<>();
        // One entry with an empty path and the add flag, so the grid opens showing only the add
        // control.
        data.add(new PictureEntity("", true));
        pictureAdapter.setNewData(data);
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input made only of whitespace counts as empty: submit is disabled and the
                // counter shows 0/200 even though characters are present. Otherwise the counter
                // shows the untrimmed length, so "  hi" shows 4/200.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.bg_feedback_submit);
                    submitButton.setEnabled(true);
                    lengthText.setText(editable.toString().length() + "/200");
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    submitButton.setEnabled(false);
                    lengthText.setText("0/200");
                }
            }
        });
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Request code 0 links this permission request to onRequestPermissionsResult,
                // which opens the selector once the permission is granted.
                if (ContextCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    openPictureSelector();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isClickAllowed()) {
                    submitFeedback();
                }
            }
        });
    }

    private void openPictureSelector() {
        // Passing selectedPaths as chosen pre-selects earlier picks. Request code 2 matches the
        // check in onActivityResult, and showCamera(true) adds a camera entry to the selector.
        MultiImageSelector.create(FeedbackActivity.this).showCamera(true).count(maxPictureCount).multi()
                .chosen(selectedPaths).start(FeedbackActivity.this, 2);
    }

    private void submitFeedback() {
        // Stays an empty string if building the JSON throws; the request is still sent with that
        // body.
        String paramJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feedback", contentInput.getText().toString().trim());
            // user_id falls back to 0 when none is stored.
            jsonObject.put("userId", preferences.getLong("user_id", 0));
            paramJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramJson);
        // On success the activity closes after the toast. On failure it stays open and shows the
        // server's message.
        subscribe(apiService.saveFeedback(body), new BaseObserver<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse data) {
                showToast(R.string.toast_feedback_success);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public void onResponse(BaseResponse response) {
        // The base handling runs first. A 401 status then marks the user as logged out and opens
        // login, while this activity stays open under it.
        super.onResponse(response);
        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            preferences.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            //获取选择图片的返回
            selectedPaths.clear();
            // The returned select_result list takes the place of the old one, so the grid is
            // rebuilt in full from the latest selection each time.
            selectedPaths = data.getStringArrayListExtra("select_result");
            List<PictureEntity> list = new ArrayList<>();
            for (int i = 0; i < selectedPaths.size(); i++) {
                list.add(new PictureEntity(selectedPaths.get(i), false));
            }
            // With 2 pictures the grid shows 2 + the add tile.
            // With 3 pictures it shows no add tile.
            if (list.size() < maxPictureCount) {
                list.add(new PictureEntity("", true));
            }
            //选择图片后再重新设置adapter数据
            pictureAdapter.setNewData(list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the camera request, is handled here, and only the first grant
        // result is checked because a single permission was requested.
        if (requestCode == 0 && grantResults.length > 0) {
            //允许授权
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPictureSelector();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
