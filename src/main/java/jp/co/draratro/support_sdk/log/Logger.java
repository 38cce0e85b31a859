/*
 * Writes debug and error lines to Android's log under the single tag SupportSDK.
 */
package jp.co.draratro.support_sdk.log;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class Logger {

    private static final String TAG = "SupportSDK";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * The message is built with String.format, so a literal '%' in the format must be escaped; the
     * one-argument overloads write their text unformatted.
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
