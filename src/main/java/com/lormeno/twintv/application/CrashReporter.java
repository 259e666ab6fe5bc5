package com.lormeno.twintv.application;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lormeno.twintv.R;

/**
 * Class that provides a custom crash reporter.
 *
 */
public final class CrashReporter implements Runnable, Thread.UncaughtExceptionHandler {
    /**
     * A private handler to deal with the caught exceptions.
     */
    private Thread.UncaughtExceptionHandler handler;
    /**
     * The activity from which the exceptions are caught.
     * Needed to do an email if we get crashes.
     */
    final Splash splash;
    /**
     * Field report.
     */
    String report;
    /**
     * Field versionName.
     */
    String versionName;

    /**
     * Constructor for the CrashReporter. Asks for a reference to the current activity.
     * @param activity
     */
    public CrashReporter(Splash activity) {
        this.splash = activity;
        this.report = null;
        this.versionName = null;
        // Keeps the handler that was the default when this reporter was built, so each crash can
        // still be passed on after the report is made.
        this.handler = Thread.getDefaultUncaughtExceptionHandler();

        // If the package lookup fails, the version stays null and the report reads "Version:
        // null".
        try {
            PackageInfo pInfo =
                    activity.getPackageManager().getPackageInfo(
                            activity.getPackageName(), 0);
            this.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main exception catcher: builds a report of the exception, offers it by e-mail
     * and passes the exception on to the previous default handler.
     * @param t
     * @param e
     */
    @Override
    public final void uncaughtException(final Thread t, final Throwable e) {
        StackTraceElement[] stackTrace = e.getStackTrace();

        // The report is rebuilt from scratch on each crash, replacing any earlier one.
        this.report = e.toString() + "\n\n";
        this.report += "--------- Version ---------\n\n";
        this.report += "Version: " + this.versionName + "\n";
        this.report += "--------- Stack trace ---------\n\n";

        for (int i = 0; i < stackTrace.length; i++) {
            this.report += "    " + stackTrace[i].toString() + "\n";
        }

        this.report += "-------------------------------\n\n";

        // append the chain of causes
        Throwable cause = e.getCause();

        // Walks the whole cause chain, giving each cause its own stack trace section.
        while (cause != null) {
            this.report += "--------- Cause ---------\n\n";
            this.report += cause.toString() + "\n\n";
            stackTrace = cause.getStackTrace();

            for (int i = 0; i < stackTrace.length; i++) {
                this.report += "    " + stackTrace[i].toString() + "\n";
            }

            this.report += "-------------------------------\n\n";
            cause = cause.getCause();

        }

        this.report += "-------------------------------\n\n";
        this.report += "--------- Device ---------\n\n";
        this.report += "Brand: " + Build.BRAND + "\n";
        this.report += "Device: " + Build.DEVICE + "\n";
        this.report += "Model: " + Build.MODEL + "\n";
        this.report += "Id: " + Build.ID + "\n";
        this.report += "Product: " + Build.PRODUCT + "\n";
        this.report += "--------- Firmware ---------\n\n";
        this.report += "SDK: " + Build.VERSION.SDK + "\n";
        this.report += "Release: " + Build.VERSION.RELEASE + "\n";
        this.report += "Incremental: " + Build.VERSION.INCREMENTAL + "\n";
        this.report += "-------------------------------\n\n";
        this.report += this.splash.getDeviceInfo();

        // The e-mail is opened on this thread, before the previous handler below takes over, also
        // when opening it fails.
        try {
            this.run();
        } finally {
            // Requires a default handler to have been set before construction, since it is called
            // here without a null check.
            this.handler.uncaughtException(t, e);
        }
    }

    /**
     * Opens an e-mail intent containing the crash report.
     */
    @Override
    public final void run() {
        String title = "Error report: " + this.versionName;
        String body = "Please send this error report to crashreports@mail.example: \n\n"
                + this.report + "\n\n";

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"crashreports@mail.example"});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The message/rfc822 type limits the share targets to mail apps; the body carries the
        // whole report.
        intent.setType("message/rfc822");
        this.splash.startActivity(intent);
        this.splash.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
    }
}
