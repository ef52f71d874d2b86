/*
 * Keeps a few boolean flags in a private shared-preferences file named "settings", reached through
 * a lazily created singleton. The first getInstance call builds the instance, and that instance
 * fills the static preferences field that every accessor reads, so getInstance must run before any
 * other method. Every write goes through writeBoolean, which applies the edit asynchronously. Each
 * named flag has its own default: false for dlt_op and show_all_apps_in_backup, true for
 * first_open, show_all_apps_in_freeze and beginner.
 */
package cc.teltevik.app.systemhelper.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cc.teltevik.app.systemhelper.SystemHelperApp;

public class AppSettings {
    private static SharedPreferences preferences;
    private static AppSettings instance;

    /**
     * The context only matters on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    private AppSettings(Context context) {
        preferences = SystemHelperApp.getInstance(context).getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getDltOp() {
        return preferences.getBoolean("dlt_op", false);
    }

    public void setDltOp(boolean value) {
        writeBoolean("dlt_op", value);
    }

    public boolean getFirstOpen() {
        return preferences.getBoolean("first_open", true);
    }

    public void setFirstOpen(boolean value) {
        writeBoolean("first_open", value);
    }

    public boolean getShowAllAppsInBackup() {
        return preferences.getBoolean("show_all_apps_in_backup", false);
    }

    public void setShowAllAppsInBackup(boolean value) {
        writeBoolean("show_all_apps_in_backup", value);
    }

    public boolean getShowAllAppsInFreeze() {
        return preferences.getBoolean("show_all_apps_in_freeze", true);
    }

    public void setShowAllAppsInFreeze(boolean value) {
        writeBoolean("show_all_apps_in_freeze", value);
    }

    public boolean getBeginner() {
        return preferences.getBoolean("beginner", true);
    }

    public void setBeginner(boolean value) {
        writeBoolean("beginner", value);
    }

    public void setBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }

    /**
     * A generic read for any key, defaulting to false when the key is missing, even for keys whose
     * named getter defaults to true.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

}
