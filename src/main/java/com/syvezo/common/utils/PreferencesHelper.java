/*
 * Stores user settings, login details, saved places and small state values in the app's default
 * SharedPreferences, behind a lazily created singleton. Each setting has a string key, a getter
 * with a default, and an update method that writes one value and commits it at once. Bus settings
 * take their defaults from integer resources, so an unset value follows the resource file. Saved
 * home and company places are kept as JSON text and decoded on read.
 */
package com.syvezo.common.utils;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.syvezo.common.R;
import com.syvezo.common.WaybookApp;
import com.syvezo.common.model.PoiInfo;

public class PreferencesHelper {
    /**
     * The key strings are what is stored on disk. Changing one makes earlier saved values
     * unreachable, and its getter then returns the default.
     */
    private static final String KEY_BUS_NOTIFY_TIME = "bus_notify_time";

    private static final String KEY_BUS_NOTIFY_DISTANCE = "bus_notify_distance";

    private static final String KEY_BUS_NOTIFY_STATION = "bus_notify_station";

    private static final String KEY_BUS_NOTIFY_TYPE = "bus_notify_type";

    private static final String KEY_VOICE_PLAY = "voice_play";

    private static final String KEY_VIBRATE = "vibrate";

    private static final String KEY_BUS_REFRESH_RATE = "bus_refresh_rate";

    /**
     * Read through isNotified, which PreLaunchActivity uses to choose between the agreement screen
     * and the init screen.
     */
    private static final String KEY_NOTIFY = "jn_notify";

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_USERNAME = "username";

    private static final String KEY_CITY = "city";

    private static final String KEY_AUTO_LOGIN = "auto_login";

    /**
     * Holds the home place as JSON text.
     */
    private static final String KEY_MY_HONE = "my_home";

    private static final String KEY_MY_COMPANY = "my_company";

    private static final String KEY_DOWNLOAD_ID = "download_id";

    private static final String KEY_QLWB_NEWS = "qlwb_news";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PreferencesHelper mManager;
    private SharedPreferences mPreferences;

    private PreferencesHelper() {
        // The preferences are opened from WaybookApp.getInstance, so the application must be
        // available before the first getInstance call.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(WaybookApp
                .getInstance());
    }

    public static PreferencesHelper getInstance() {
        if (mManager == null) {
            mManager = new PreferencesHelper();
        }

        return mManager;
    }

    /**
     * Returns 0 when no city has been stored.
     */
    public Integer getCity() {
        return mPreferences.getInt(KEY_CITY, 0);
    }

    public void updateCity(Integer cityCode) {
        // Every update method writes with commit, which saves to disk before returning, so the
        // value is stored once the method ends.
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_CITY, cityCode);
        edit.commit();
    }

    public Boolean isNotified() {
        // Defaults to false, so the agreement screen is shown until updateNotified sets the flag.
        return mPreferences.getBoolean(KEY_NOTIFY, false);
    }

    /**
     * Only sets the flag to true; no method here clears it.
     */
    public void updateNotified() {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_NOTIFY, true);
        edit.commit();
    }

    public Boolean isAutoLogin() {
        return mPreferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void updateAutoLogin(Boolean autoLogin) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_AUTO_LOGIN, autoLogin);
        edit.commit();
    }

    public String getUsername() {
        // Returns null when no username has been stored.
        return mPreferences.getString(KEY_USERNAME, null);
    }

    public void updateUsername(String username) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(KEY_USERNAME, username);
        edit.commit();
    }

    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, null);
    }

    public void updatePassword(String password) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(KEY_PASSWORD, password);
        edit.commit();
    }

    public int getBusNotifyType() {
        Resources res = WaybookApp.getInstance().getResources();
        // The default is read from resources on every call. Changing the resource value therefore
        // changes the result for users who never saved this setting; the other bus settings below
        // work the same way.
        int defValue = res.getInteger(R.integer.bus_default_notify_type);

        return mPreferences.getInt(KEY_BUS_NOTIFY_TYPE, defValue);
    }

    public void updateBusNotifyType(int type) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BUS_NOTIFY_TYPE, type);
        edit.commit();
    }

    public int getBusNotifyStation() {
        Resources res = WaybookApp.getInstance().getResources();
        int defValue = res.getInteger(R.integer.bus_default_notify_station);

        return mPreferences.getInt(KEY_BUS_NOTIFY_STATION, defValue);
    }

    public void updateBusNotifyStation(int value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BUS_NOTIFY_STATION, value);
        edit.commit();
    }

    public int getBusNotifyDistance() {
        Resources res = WaybookApp.getInstance().getResources();
        int defValue = res.getInteger(R.integer.bus_default_notify_distance);

        return mPreferences.getInt(KEY_BUS_NOTIFY_DISTANCE, defValue);
    }

    public void updateBusNotifyDistance(int value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BUS_NOTIFY_DISTANCE, value);
        edit.commit();
    }

    public int getBusNotifyTime() {
        Resources res = WaybookApp.getInstance().getResources();
        int defValue = res.getInteger(R.integer.bus_default_notify_time);

        return mPreferences.getInt(KEY_BUS_NOTIFY_TIME, defValue);
    }

    public void updateBusNotifyTime(int value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BUS_NOTIFY_TIME, value);
        edit.commit();
    }

    public boolean isVibrate() {
        // Vibration and voice playback are on when never set.
        return mPreferences.getBoolean(KEY_VIBRATE, true);
    }

    public void updateVibrate(Boolean vibrate) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_VIBRATE, vibrate);
        edit.commit();
    }

    public boolean isVoicePlay() {
        return mPreferences.getBoolean(KEY_VOICE_PLAY, true);
    }

    public void updateVoicePlay(Boolean play) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_VOICE_PLAY, play);
        edit.commit();
    }

    public int getBusRefreshRate() {
        Resources res = WaybookApp.getInstance().getResources();
        int defValue = res.getInteger(R.integer.bus_default_refresh_rate);

        return mPreferences.getInt(KEY_BUS_REFRESH_RATE, defValue);
    }

    public void updateBusRefreshRate(int value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BUS_REFRESH_RATE, value);
        edit.commit();
    }

    public PoiInfo getMyHome() {
        // An absent or empty string yields null rather than a decode attempt.
        String json = mPreferences.getString(KEY_MY_HONE, null);
        PoiInfo home = null;
        if (!TextUtils.isEmpty(json)) {
            home = JsonUtil.fromJson(json, PoiInfo.class);
        }
        return home;
    }

    public void updateMyHome(PoiInfo home) {
        SharedPreferences.Editor edit = mPreferences.edit();
        // The place is serialized with JsonUtil and read back by getMyHome as the same class.
        edit.putString(KEY_MY_HONE, JsonUtil.toJson(home));
        edit.commit();

    }

    public PoiInfo getMyCompany() {
        // Same decoding as getMyHome, applied to the company place.
        String json = mPreferences.getString(KEY_MY_COMPANY, null);
        PoiInfo company = null;
        if (!TextUtils.isEmpty(json)) {
            company = JsonUtil.fromJson(json, PoiInfo.class);
        }
        return company;
    }

    public void updateMyCompany(PoiInfo company) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(KEY_MY_COMPANY, JsonUtil.toJson(company));
        edit.commit();
    }

    public long getDownloadId() {
        // Returns 0 when no download id has been stored.
        return mPreferences.getLong(KEY_DOWNLOAD_ID, 0L);
    }

    public void updateDownloadId(long downloadId) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(KEY_DOWNLOAD_ID, downloadId);
        edit.commit();
    }

    public String getQlwbNewsInfo() {
        // Stored and returned as raw text, or null when unset; any structure is left to the
        // caller.
        return mPreferences.getString(KEY_QLWB_NEWS, null);
    }

    public void updateQlwbNewsInfo(String newsInfo) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(KEY_QLWB_NEWS, newsInfo);
        edit.commit();
    }
}
