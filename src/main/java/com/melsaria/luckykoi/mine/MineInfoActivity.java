/*
 * Edits the user's profile: name, phone, ID card, and the job, education and loan-use codes chosen
 * from fixed dictionaries. initData fills the three dictionaries and then fetches the profile,
 * whose numeric codes are turned into labels by their position in those lists. Each picker writes
 * the chosen label into its row and the matching code into jobCode, educationCode or loanUseCode.
 * One onClick handles the registered controls by view id. Saving checks the name and any entered
 * ID card, then posts the form with the stored user id and token as JSON.
 */
package com.melsaria.luckykoi.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.ActionSheetListener;
import com.melsaria.luckykoi.custom.NameInputFilter;
import com.melsaria.luckykoi.custom.OptionPicker;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.UserEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.melsaria.util.IdCardUtils;
import com.yanzhenjie.sofia.Sofia;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarHolder titleBar;
    //basic info
    private FrameLayout portraitLayout;
    private RoundedImageView portraitView;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText idCardInput;
    //personal info
    private FrameLayout jobLayout;
    private TextView jobText;
    private FrameLayout educationLayout;
    private TextView educationText;
    private FrameLayout loanUseLayout;
    private TextView loanUseText;
    //save button
    private Button saveButton;

    /**
     * Holds the last profile loaded from the server; it stays null until loadUserInfo succeeds
     * with data.
     */
    private UserEntity userEntity;

    private SharedPreferences preferences = PreferenceHolder.getInstance().getPreferences();

    /**
     * Each dictionary is ordered so that code n sits at index n - 1; fillUserInfo relies on this
     * to turn a code into a label.
     */
    private List<UserEntity> jobList = new ArrayList<>();
    private List<UserEntity> educationList = new ArrayList<>();
    private List<UserEntity> loanUseList = new ArrayList<>();

    /**
     * 0 means no choice. These codes are sent on save as they stand, so a row that was never
     * loaded or picked saves 0.
     */
    private int jobCode = 0;
    private int educationCode = 0;
    private int loanUseCode = 0;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_info);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        portraitLayout = findViewById(R.id.fl_mine_portrait);
        portraitView = findViewById(R.id.img_mine_portrait);
        nameInput = findViewById(R.id.et_mine_name);
        nameInput.setFilters(new InputFilter[]{new NameInputFilter()});
        phoneInput = findViewById(R.id.et_mine_phone);
        idCardInput = findViewById(R.id.et_mine_idcard);
        jobLayout = findViewById(R.id.fl_mine_job);
        jobText = findViewById(R.id.tv_mine_job);
        educationLayout = findViewById(R.id.fl_mine_degree_education);
        educationText = findViewById(R.id.tv_mine_degree_education);
        loanUseLayout = findViewById(R.id.fl_mine_loan_use);
        loanUseText = findViewById(R.id.tv_mine_loan_use);
        saveButton = findViewById(R.id.btn_mine_info_save);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.white);
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getResources().getString(R.string.title_mine_info));
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));

        // The dictionaries must be filled before user info loads, whether or not their rows show,
        // because fillUserInfo looks up labels in them for any non-zero code.
        if (preferences.getFloat("tab", 0) != 0.0f) {
            jobLayout.setVisibility(View.VISIBLE);
            educationLayout.setVisibility(View.VISIBLE);
            loanUseLayout.setVisibility(View.VISIBLE);
            initDictionaries();
        } else {
            initDictionaries();
        }
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        loanUseLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void showJobPicker(View view) {
        // Labels are copied in list order, so the position the picker reports maps straight back
        // into jobList to fetch the code.
        String[] jobs = new String[jobList.size()];
        for (int i = 0; i < jobList.size(); i++) {
            jobs[i] = jobList.get(i).getPurpose();
        }
        OptionPicker.getInstance().with(MineInfoActivity.this).show(view, jobs, new ActionSheetListener() {
            @Override
            public void onSelected(String name, int position) {
                jobText.setText(name);
                jobCode = jobList.get(position).getPurposeCode();
            }
        });
    }

    private void showEducationPicker(View view) {
        String[] educations = new String[educationList.size()];
        for (int i = 0; i < educationList.size(); i++) {
            educations[i] = educationList.get(i).getPurpose();
        }
        OptionPicker.getInstance().with(MineInfoActivity.this).show(view, educations, new ActionSheetListener() {
            @Override
            public void onSelected(String name, int position) {
                educationText.setText(name);
                educationCode = educationList.get(position).getPurposeCode();
            }
        });
    }

    private void showLoanUsePicker(View view) {
        String[] loanUses = new String[loanUseList.size()];
        for (int i = 0; i < loanUseList.size(); i++) {
            loanUses[i] = loanUseList.get(i).getPurpose();
        }
        OptionPicker.getInstance().with(MineInfoActivity.this).show(view, loanUses, new ActionSheetListener() {
            @Override
            public void onSelected(String name, int position) {
                loanUseText.setText(name);
                loanUseCode = loanUseList.get(position).getPurposeCode();
            }
        });
    }

    private void initDictionaries() {
        //job
        jobList.add(new UserEntity(1, "公务员"));
        jobList.add(new UserEntity(2, "专业技术人员"));
        jobList.add(new UserEntity(3, "办事人员和有关人员"));
        jobList.add(new UserEntity(4, "商业、服务业人员"));
        jobList.add(new UserEntity(5, "生产人员"));
        jobList.add(new UserEntity(6, "生产、运输设备有关人员"));
        jobList.add(new UserEntity(7, "军人"));
        jobList.add(new UserEntity(8, "其他从业人员"));
        //education
        educationList.add(new UserEntity(1, "小学"));
        educationList.add(new UserEntity(2, "初中"));
        educationList.add(new UserEntity(3, "高中（包含职高、中专、技校）"));
        educationList.add(new UserEntity(4, "专科"));
        educationList.add(new UserEntity(5, "本科"));
        educationList.add(new UserEntity(6, "硕士生研究生"));
        educationList.add(new UserEntity(7, "其他更高学历"));
        //use
        loanUseList.add(new UserEntity(1, "个人日常消费"));
        loanUseList.add(new UserEntity(2, "装修"));
        loanUseList.add(new UserEntity(3, "旅游"));
        loanUseList.add(new UserEntity(4, "教育"));
        loanUseList.add(new UserEntity(5, "医疗"));

        // Loading starts only after all three lists are filled, because fillUserInfo indexes into
        // them as soon as the response arrives.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // If the request fails nothing is shown, and the form keeps whatever it already holds.
        subscribe(apiService.getBasicInformation(), new BaseObserver<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse data) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                // The payload that getData returns is written back to JSON and parsed as
                // UserEntity, which turns it into typed fields.
                UserEntity entity = gson.fromJson(gson.toJson(data.getData()), UserEntity.class);
                fillUserInfo(entity);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void fillUserInfo(UserEntity entity) {
        // A response without data leaves the form as it is.
        if (entity == null) {
            return;
        }
        userEntity = entity;
        // An empty image, name or ID card leaves that field as it is, while the phone is always
        // overwritten, even with an empty value.
        if (!TextUtils.isEmpty(userEntity.getUserImage())) {
            Glide.with(MineInfoActivity.this).load(userEntity.getUserImage())
                    .into(portraitView);
        }
        if (!TextUtils.isEmpty(userEntity.getUserName())) {
            nameInput.setText(userEntity.getUserName());
            // Puts the cursor after the trimmed text.
            nameInput.setSelection(nameInput.getText().toString().trim().length());
        }
        phoneInput.setText(userEntity.getPhoneNumber());
        if (!TextUtils.isEmpty(userEntity.getIdentityCard())) {
            idCardInput.setText(userEntity.getIdentityCard());
            idCardInput.setSelection(idCardInput.getText().toString().trim().length());
        }
        if (userEntity != null) {
            // A code maps to index code - 1, so job 3 reads jobList.get(2), the third entry. A
            // code of 0 leaves both the label and jobCode unchanged.
            if (userEntity.getJob() != 0) {
                jobCode = userEntity.getJob();
                jobText.setText(jobList.get(jobCode - 1).getPurpose());
            }
            if (userEntity.getEducation() != 0) {
                educationCode = userEntity.getEducation();
                educationText.setText(educationList.get(educationCode - 1).getPurpose());
            }
            if (userEntity.getLoanPurpose() != 0) {
                loanUseCode = userEntity.getLoanPurpose();
                loanUseText.setText(loanUseList.get(loanUseCode - 1).getPurpose());
            }
        }
    }

    private boolean checkInput() {
        // The name is required. The ID card is optional but must pass IdCardUtils.isValid when
        // filled in. Only the first failing check shows a toast.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            showToast(R.string.hint_mine_name);
            return false;
        } else if (!TextUtils.isEmpty(idCardInput.getText().toString().trim())) {
            if (!IdCardUtils.isValid(idCardInput.getText().toString().trim())) {
                showToast(R.string.toast_err_idcard);
                return false;
            }
        }
        return true;
    }

    private void saveUserInfo() {
        // Falls back to 0 when no user id is stored.
        long userId = preferences.getLong("user_id", 0);
        String paramJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Address, both timestamps and userImage are sent as empty strings, so the portrait is
            // not part of this save.
            jsonObject.put("address", "");
            jsonObject.put("createTime", "");
            jsonObject.put("education", educationCode);
            jsonObject.put("id", userId);
            jsonObject.put("identityCard", idCardInput.getText().toString().trim());
            jsonObject.put("job", jobCode);
            jsonObject.put("loanPurpose", loanUseCode);
            jsonObject.put("phoneNumber", phoneInput.getText().toString().trim());
            // The stored token falls back to an empty string.
            jsonObject.put("token", preferences.getString("user_token", ""));
            jsonObject.put("updateTime", "");
            jsonObject.put("userImage", "");
            jsonObject.put("userName", nameInput.getText().toString().trim());
            paramJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramJson);
        // On success the screen only shows a toast and stays open.
        subscribe(apiService.saveInfo(body), new BaseObserver<BaseResponse>(this, true) {
            @Override
            public void onSuccess(BaseResponse data) {
                showToast(R.string.toast_save_success);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public void onResponse(BaseResponse response) {
        super.onResponse(response);
        // A 401 marks the user as logged out, opens login and finishes this screen, so Back does
        // not return to it.
        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            preferences.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active, using the window token of
        // the view that has focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_mine_job:
                // Each picker row closes the keyboard before showing its options.
                hideKeyboard();
                showJobPicker(v);
                break;
            case R.id.fl_mine_degree_education:
                hideKeyboard();
                showEducationPicker(v);
                break;
            case R.id.fl_mine_loan_use:
                hideKeyboard();
                showLoanUsePicker(v);
                break;
            case R.id.btn_mine_info_save:
                // The save runs only after checkInput passes; a failed check has already shown its
                // toast.
                if (checkInput()) {
                    saveUserInfo();
                }
                break;
            // Any other id, including the portrait row registered in initListeners, falls through
            // here and does nothing.
            default:
                break;
        }
    }
}
