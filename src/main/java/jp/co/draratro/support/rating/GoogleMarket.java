package jp.co.draratro.support.rating;

import android.content.Context;
import android.net.Uri;

import jp.co.draratro.support.R;

/**
 * It is a class for providing Market URI and Web Access URI.
 */
public class GoogleMarket {

    /**
     * It will return the market URI of app.
     *
     * @param context current context
     * @return Market URI
     */
    public Uri getMarketURI(Context context) {
        // The package name is appended with no separator, so the resource must end exactly where
        // the package id belongs.
        return Uri.parse(context.getString(R.string.playMarketURL) + context.getPackageName());
    }

    /**
     * It will return the Web URI of app.
     *
     * @param context current context
     * @return Web URI
     */
    public Uri getWebPageURI(Context context) {
        return Uri.parse(context.getString(R.string.ratingWebURL) + context.getPackageName());
    }

}
