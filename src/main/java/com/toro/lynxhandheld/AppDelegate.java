package com.toro.lynxhandheld;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the static helpers that have none of their own.
 */
public class AppDelegate extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context outlives activities; getContext gives null until this has run.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
