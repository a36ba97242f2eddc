/*
 * Stand-in for the RateThisApp library, which no registry serves: own code with only the members
 * the app calls. It counts launches and asks for a rating once both of the configured thresholds
 * (days since the app was installed, launches) are met, until the user rates or says no.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String STOPPED = "stopped";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);
    private static Callback callback;

    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    /** Call once per launch: counts this launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        long installedFor;
        try {
            installedFor = System.currentTimeMillis() - context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (prefs.getBoolean(STOPPED, false) || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes
                || installedFor < config.installDays * DAY_MILLIS) return false;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy practising with this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    stopRateDialog(context);
                    if (callback != null) callback.onYesClicked();
                })
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    if (callback != null) callback.onNoClicked();
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    if (callback != null) callback.onCancelClicked();
                })
                .show();
        return true;
    }

    /** The dialog is never shown again. */
    public static void stopRateDialog(Context context) {
        prefs(context).edit().putBoolean(STOPPED, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
