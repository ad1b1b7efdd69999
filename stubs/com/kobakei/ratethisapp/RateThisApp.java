// Stand-in for RateThisApp (not served by Maven Central): counts launches and remembers the
// install time, and asks the user to rate the app once it has been used for 7 days or 10 launches,
// or whenever the app asks for it.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";
    /**
     * Both thresholds are fixed here; the library takes the install days and launch count from the
     * Config passed to RateThisApp.init, with these values as its defaults.
     */
    private static final long CRITERIA_INSTALL_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final int CRITERIA_LAUNCH_TIMES = 10;

    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean due = prefs.getInt(LAUNCH_TIMES, 0) >= CRITERIA_LAUNCH_TIMES
                || System.currentTimeMillis() - prefs.getLong(INSTALL_DATE, System.currentTimeMillis()) >= CRITERIA_INSTALL_MILLIS;
        if (due && !prefs.getBoolean(OPT_OUT, false)) {
            showRateDialog(context);
        }
    }

    public static void showRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The title, message and button texts are fixed English strings here; the library reads
        // them from its own string resources, which apps can translate or override.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
