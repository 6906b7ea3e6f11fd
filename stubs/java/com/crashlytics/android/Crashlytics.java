package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting SDK (served by no registry here). There is no
 * report server: a crash is written to the log, then handled as it would have been without
 * crash reporting.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static boolean sStarted;

    public static synchronized void start(Context context) {
        if (sStarted) {
            return;
        }
        sStarted = true;

        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "crash in " + packageName + " on thread " + thread.getName(), throwable);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
