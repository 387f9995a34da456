/*
 * Application entry point. onCreate stores the instance, initializes PreferenceHolder before any
 * activity reads preferences, sets up crash reporting and calls ProductDao.getHelper.
 * readProcessName reads the current process name from /proc so that crash-report log upload can be
 * limited to the main process.
 */
package com.melsaria.luckykoi.main;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.melsaria.luckykoi.ProductDao;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends Application {

    private static MyApplication instance;

    private static String readProcessName(int pid) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = in.readLine();

            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, such as an unreadable file; the caller treats null as
        // the main process.
        return null;
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Log upload is on only in the main process or when the name is unknown. For example, a
        // process named packageName + ":remote" does not match and gets false.
        strategy.setBuglyLogUpload(processName == null || processName.equals(packageName));
        // 初始化Bugly SDK
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceHolder.init(this);
        initCrashReport();
        // Its return value is discarded; the call is made here so that it runs once at startup
        // with the application context.
        ProductDao.getHelper(this);
    }
}
