/*
 * Routes every app start. It first builds a version header of the form
 * android-<package>-<versionCode> and registers it on the HTTP clients. It then opens the init
 * screen if the stored notified flag is set, or AgreementActivity otherwise. The header is added
 * before either screen is started, so requests from those screens already carry it.
 */
package com.syvezo.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syvezo.common.net.http.WBHttpRestClient;
import com.syvezo.common.utils.PreferencesHelper;
import com.syvezo.common.utils.Utils;

public class PreLaunchActivity extends Activity {
    private static final String INIT_ACTIVITY_NAME = "com.syvezo.activity.InitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getApplicationContext().getPackageName();
        PackageManager packageManager = getPackageManager();

        PackageInfo pi;
        try {
            pi = packageManager.getPackageInfo(packageName, 0);
            // For package p with versionCode 5 this yields android-p-5.
            String version = String.format("android-%s-%d", packageName, pi.versionCode);
            WBHttpRestClient.addHeader("version", version);
            // The same header is passed to the class named by this string through
            // Utils.invokeStaticMethod, so this module has no compile-time reference to that
            // class.
            Utils.invokeStaticMethod("com.syvezo.user.rest.UserRestClient", "addHeader", "version", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        PreferencesHelper prefMan = PreferencesHelper.getInstance();

        // The flag defaults to false, so a first launch always goes to AgreementActivity.
        if (prefMan.isNotified()) {
            try {
                startActivity(new Intent(this, Class.forName(INIT_ACTIVITY_NAME)));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (ClassNotFoundException classNotFoundException) {
            }
        } else {
            startActivity(new Intent(this, AgreementActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // Finishing right after starting the next screen removes this activity, so Back from that
        // screen does not return here.
        finish();
    }
}
