/*
 * Keeps process-wide flags for low internal and low external storage in static fields, read and
 * written through static accessors, so any code can consult them without an instance.
 * LINE_SEPARATOR caches the platform line separator.
 */
package com.ixletra.to.pdf.trial;

import android.app.Application;

public class DocApplication extends Application {

    public static final String TAG = "DocumentScanner";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static boolean lowInternalStorage = false;

    private static boolean lowExternalStorage = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setLowExternalStorage(boolean state) {
        lowExternalStorage = state;
    }

    public static void setLowInternalStorage(boolean state) {
        lowInternalStorage = state;
    }

    public static boolean isLowExternalStorage() {
        return lowExternalStorage;
    }

    public static boolean isLowInternalStorage() {
        return lowInternalStorage;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
