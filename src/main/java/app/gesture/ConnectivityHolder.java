package app.gesture;

import android.net.ConnectivityManager;

/**
 * ConnectivityManagerを保持するホルダー。
 */
public final class ConnectivityHolder {
    /**
     * Neither field is assigned in this class; both start null.
     */
    public static ConnectivityHolder INSTANCE;

    public ConnectivityManager connectivityManager;
}
