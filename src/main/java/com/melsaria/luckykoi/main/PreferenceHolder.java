/*
 * Process-wide holder for the default SharedPreferences. init(Context) replaces the singleton with
 * one bound to that context. getInstance() before init returns a holder whose getPreferences() is
 * null, so MyApplication.onCreate must call init before readers such as MainActivity's prefs
 * field.
 */
package com.melsaria.luckykoi.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHolder {

    public Context context;
    private static PreferenceHolder instance;
    private SharedPreferences preferences;


    private PreferenceHolder() {
    }

    private PreferenceHolder(Context context) {
        this.context = context;
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static PreferenceHolder getInstance() {
        if (instance == null) {
            instance = new PreferenceHolder();
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new PreferenceHolder(context);
    }


    public SharedPreferences getPreferences() {
        return preferences;
    }


}
