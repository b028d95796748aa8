/*
 * Application subclass that obtains the FirebaseAnalytics instance once at process start, before
 * any activity runs.
 */
package com.prilerex.netmaster;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppNetBooster extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseAnalytics.getInstance(this);
    }
}
