/*
 * Shows the user's profile tab (portrait, nickname and points) and is the entry point for editing
 * the portrait, logging out and opening the account-related screens. When the fragment becomes
 * visible, the "login" flag in shared preferences decides the path. If it is set, the basic
 * profile is fetched, and the portrait and name are cached under "portrait" and "name". If it is
 * not set, the logged-out placeholders are shown. A portrait tap runs in a fixed order: camera
 * permission, then a camera/album choice, then a square crop, then a multipart upload, with each
 * step's result arriving in onActivityResult. Server responses with status 401 clear the login
 * flag and send the user to LoginActivity.
 */
package com.melsaria.luckykoi.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsaria.util.ImagePicker;
import com.melsaria.util.AppUtil;
import com.melsaria.luckykoi.AppUrls;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.ActionSheet;
import com.melsaria.luckykoi.custom.ActionSheetListener;
import com.melsaria.luckykoi.custom.ConfirmDialog;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.entity.UserEntity;
import com.melsaria.luckykoi.login.LoginActivity;
import com.melsaria.luckykoi.main.BaseFragment;
import com.melsaria.luckykoi.main.PreferenceHolder;
import com.melsaria.luckykoi.product.WebActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout mineLayout;
    private RoundedImageView portraitView;
    private TextView nicknameView;
    private TextView bpView;
    private FrameLayout applyRecordLayout;
    private FrameLayout feedbackLayout;
    private FrameLayout aboutUsLayout;
    private FrameLayout serviceLayout;
    private FrameLayout settingLayout;
    private TextView accountSwitchView;
    private TextView accountQuitView;
    /**
     * Remembers the tapped portrait view while the camera permission request is pending, so
     * onRequestPermissionsResult can open the picker anchored on it; it is never cleared
     * afterwards.
     */
    private View pendingPortraitView;

    /**
     * Resolved once when the fragment is constructed; the same store carries the login flag, the
     * session keys cleared by logout and the cached portrait and name.
     */
    private SharedPreferences prefs = PreferenceHolder.getInstance().getPreferences();

    /**
     * Crops the picked image into a new JPEG in the app cache directory, named from the current
     * time to the second (pattern yyyyMMdd_HHmmss plus ".jpeg"), so two crops within the same
     * second write to the same file.
     */
    private void startCrop(Uri uri) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String name = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), name + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        // 设置裁剪图片可操作的手势
        options.setToolbarColor(ActivityCompat.getColor(getActivity(), R.color.colorPrimary));
        // 设置toolbar颜色
        options.setStatusBarColor(ActivityCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        // 设置状态栏颜色
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        // The 1:1 ratio and the 1000x1000 cap give a square result of at most 1000 pixels per
        // side; passing this fragment makes the result come back to its onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(getActivity(), this, UCrop.REQUEST_CROP);
    }

    /**
     * The portrait is cached and loaded only when the image URL is non-empty, so an empty value
     * keeps whatever the view and cache already hold; the name is always written.
     */
    private void showUser(UserEntity userEntity) {
        if (!TextUtils.isEmpty(userEntity.getUserImage())) {
            prefs.edit().putString("portrait", userEntity.getUserImage()).apply();
            Glide.with(getHostActivity()).load(userEntity.getUserImage()).into(portraitView);
        }
        prefs.edit().putString("name", userEntity.getUserName()).apply();
        nicknameView.setText(userEntity.getUserName());
        // The background is restored here because showLoggedOutState removes it; the label becomes
        // the points caption followed by the credits value.
        bpView.setBackgroundResource(R.mipmap.bg_mine_bp);
        bpView.setText(getString(R.string.tv_mine_bp) + userEntity.getCredits());
    }

    private void initState() {

    }

    /**
     * Every clickable view is routed to onClick, which dispatches on the view id; this requires
     * findViews to have run first.
     */
    private void bindListeners() {
        mineLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        applyRecordLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        accountSwitchView.setOnClickListener(this);
        accountQuitView.setOnClickListener(this);
    }

    /**
     * The request's second BaseObserver argument is true here. The response data is serialized
     * back to JSON and parsed as UserEntity, which turns whatever object getData returns into the
     * typed entity. Failures are silently ignored.
     */
    private void loadUserInfo() {
        subscribe(apiService.getBasicInformation(),
                new BaseObserver(this, true) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.isSuccess()) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            UserEntity userEntity = gson.fromJson(gson.toJson(response.getData()), UserEntity.class);
                            showUser(userEntity);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                }
        );

        // Runs right after the request is subscribed, not in the callback, so the quit button
        // shows before and regardless of the fetch result.
        accountQuitView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets only the views; the cached "portrait" and "name" preferences are left in place.
     */
    private void showLoggedOutState() {
        Glide.with(getHostActivity()).load(R.mipmap.default_portrait).into(portraitView);
        nicknameView.setText(getString(R.string.tv_login_or_register));
        accountQuitView.setVisibility(View.GONE);

        bpView.setBackground(null);
        bpView.setText("");
    }

    /**
     * Sends the stored phone, or an empty string if none is stored. The local session is cleared
     * only when the server reports success; on failure the user stays logged in with no message.
     */
    private void logout() {
        subscribe(apiService.logoutUser(prefs.getString("phone", "")),
                new BaseObserver(this, true) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.isSuccess()) {
                            // Clears the login flag, zeroes the user id and empties the token, so
                            // checkLogin and onFragmentVisible treat the user as logged out from
                            // here on.
                            prefs.edit().putBoolean("login", false).apply();
                            prefs.edit().putLong("user_id", 0).apply();
                            prefs.edit().putString("user_token", "").apply();
                            showToast(R.string.toast_quit_success);

                            showLoggedOutState();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }
                }
        );
    }

    /**
     * Returns false and opens LoginActivity when the login flag is unset, so callers just return
     * on false without starting their own screen.
     */
    private boolean checkLogin() {
        if (!prefs.getBoolean("login", false)) {
            startActivity(new Intent(getHostActivity(), LoginActivity.class));
            return false;
        }
        return true;
    }

    private void findViews(View view) {
        mineLayout = view.findViewById(R.id.fl_mine);
        portraitView = view.findViewById(R.id.img_mine_portrait);
        nicknameView = view.findViewById(R.id.tv_mine_nickname);
        bpView = view.findViewById(R.id.tv_mine_bp);
        applyRecordLayout = view.findViewById(R.id.fl_mine_apply_record);
        feedbackLayout = view.findViewById(R.id.fl_mine_feedback);
        aboutUsLayout = view.findViewById(R.id.fl_mine_about_us);
        serviceLayout = view.findViewById(R.id.fl_mine_service);
        settingLayout = view.findViewById(R.id.fl_mine_setting);
        accountSwitchView = view.findViewById(R.id.tv_mine_account_switch);
        accountQuitView = view.findViewById(R.id.tv_mine_account_quit);
    }

    /**
     * Only the "camera" and "album" entries start a picker; any other selected name does nothing.
     */
    private void showPickImageDialog(View view) {
        ActionSheet.getInstance().with(getHostActivity()).show(
                view,
                new ActionSheetListener() {
                    @Override
                    public void onSelected(String name, int index) {
                        if (name.equals("camera")) {
                            ImagePicker.openCamera(MineFragment.this);
                        }
                        if (name.equals("album")) {
                            ImagePicker.openAlbum(MineFragment.this);
                        }
                    }
                }
        );
    }

    /**
     * Uploads the file as form part "pic1". On success the local file path is loaded into the
     * portrait, not a server URL, and the "portrait" cache is left as it was until the next
     * profile fetch. Failures show the server's message.
     */
    private void uploadPortrait(final String path) {
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("pic1", file.getName(), fileBody);

        subscribe(apiService.uploadAvatar(builder.build().parts()),
                new BaseObserver(this, true) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        if (response.isSuccess()) {
                            Glide.with(getHostActivity()).load(path).into(portraitView);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showToast(errorMsg);
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews runs before bindListeners because the listeners are attached to the views it
        // looks up.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        findViews(view);
        initState();
        bindListeners();

        return view;
    }

    /**
     * Drives the portrait pipeline. A camera result crops ImagePicker.cameraUri rather than the
     * returned intent, an album result crops the picked URI, and a crop result uploads the cropped
     * file's path. Results other than RESULT_OK are ignored here but still passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_CAMERA:
                    startCrop(ImagePicker.cameraUri);
                    break;
                case ImagePicker.REQUEST_ALBUM:
                    startCrop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    Log.e("TAG", "path2=" + resultUri.getPath());
                    uploadPortrait(resultUri.getPath());
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the camera permission request made in onClick; a denial, or an
        // empty result array, leaves the picker closed.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    pendingPortraitView != null) {
                showPickImageDialog(pendingPortraitView);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A 401 status clears only the login flag (the token and user id stay), resets the views and
     * opens LoginActivity. Status 1000 repaints the portrait and name from the preference cache,
     * skipping any empty value.
     */
    @Override
    public void onResponse(BaseResponse response) {
        super.onResponse(response);
        if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            prefs.edit().putBoolean("login", false).apply();
            showToast(R.string.toast_unauthorized);

            showLoggedOutState();

            startActivity(new Intent(getHostActivity(), LoginActivity.class));
        } else if (response.getStatus() == 1000) {
            if (!TextUtils.isEmpty(prefs.getString("portrait", ""))) {
                Glide.with(getHostActivity()).load(prefs.getString("portrait", "")).into(portraitView);
            }

            if (!TextUtils.isEmpty(prefs.getString("name", ""))) {
                nicknameView.setText(prefs.getString("name", ""));
            }
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (prefs.getBoolean("login", false)) {
            loadUserInfo();
        } else {
            showLoggedOutState();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.fl_mine:
                if (!AppUtil.isClickAllowed())
                    return;
                if (checkLogin())
                    intent = new Intent(getHostActivity(), MineInfoActivity.class);
                else
                    return;
                break;
            case R.id.img_mine_portrait:
                // Camera permission is required before the picker opens, even though the user may
                // then choose the album.
                if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    pendingPortraitView = view;
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    return;
                }
                showPickImageDialog(view);
                return;
            case R.id.fl_mine_apply_record:
                intent = new Intent(getHostActivity(), ApplyRecordActivity.class);
                break;
            case R.id.fl_mine_feedback:
                if (!AppUtil.isClickAllowed())
                    return;
                if (checkLogin())
                    intent = new Intent(getHostActivity(), FeedbackActivity.class);
                else
                    return;
                break;
            case R.id.fl_mine_about_us:
                if (!AppUtil.isClickAllowed())
                    return;
                intent = new Intent(getHostActivity(), WebActivity.class);
                intent.putExtra("title", getString(R.string.mine_about_us));
                intent.putExtra("link", AppUrls.aboutUrl);
                break;
            case R.id.fl_mine_service:
                return;
            case R.id.fl_mine_setting:
                return;
            case R.id.tv_mine_account_switch:
                intent = new Intent(getHostActivity(), AccountSwitchActivity.class);
                break;
            case R.id.tv_mine_account_quit:
                // Any selection in the confirm dialog triggers logout; the dialog's name and index
                // are not inspected.
                ConfirmDialog.getInstance().with(getHostActivity()).show(
                        view,
                        new ActionSheetListener() {
                            @Override
                            public void onSelected(String name, int index) {
                                logout();
                            }
                        }
                );
                return;
            default:
                return;
        }
        startActivity(intent);
    }
}
