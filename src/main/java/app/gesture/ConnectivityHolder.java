/*
 * Reports whether the active network is connected, giving false when there is none;
 * connectivityManager must be set before the call or it throws NullPointerException.
 */
package app.gesture;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ConnectivityManagerを保持するホルダー。
 */
public final class ConnectivityHolder {
    public static ConnectivityHolder instance;

    public ConnectivityManager connectivityManager;

    /**
     * アクティブなネットワークが接続済みかどうか。
     */
    public boolean isNetworkEnabled() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
