package com.draratro.sel.util;

import android.app.Activity;
import android.view.View;

/**
 * findViewById that returns the type the caller assigns to.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static <T extends View> T findViewById(View view, int id) {
		return view.findViewById(id);
	}

	public static <T extends View> T findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}

}
