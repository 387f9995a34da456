/*
 * Builds the policy and about page addresses from baseUrl, and fixes where a downloaded update APK
 * is saved: a package-named folder under the external storage root.
 */
package com.melsaria.luckykoi;

import android.os.Environment;

public class AppUrls {
    private static String baseUrl = "http://assets.example";

    // 隐私政策
    public static final String policyUrl = baseUrl + "/policy.html";
    // 关于App
    public static final String aboutUrl = baseUrl + "/aboutUs.html";
    // APK 下载路径
    public static final String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.melsaria.luckykoi/update.apk";
}
