// Stand-in for Crashlytics (not served by Maven Central): logged exceptions go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
