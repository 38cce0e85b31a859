package jp.co.draratro.support.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one Picasso, which loads the product, category and message images.
 */
public class PicassoHelper {

    public static Picasso getInstance(Context context) {
        return Picasso.with(context);
    }
}
