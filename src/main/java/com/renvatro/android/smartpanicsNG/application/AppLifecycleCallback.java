/*
 * Tracks whether any activity of the app is started by counting onActivityStarted against
 * onActivityStopped and publishing the result in a static flag. The other callbacks do nothing.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Sigue las actividades visibles: appIsInTop es true mientras alguna actividad de la aplicación
 * está iniciada.
 */
public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so it can be read without a reference to the callback instance that
     * RenvaTroApplication registers.
     */
    public static boolean appIsInTop = false;

    private int startedActivities = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A counter, not a boolean, covers hand-overs: A started (1), B started (2), A stopped (1)
        // keeps the flag true.
        startedActivities++;
        appIsInTop = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Goes false only when the last started activity stops and the count reaches 0.
        appIsInTop = startedActivities > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
