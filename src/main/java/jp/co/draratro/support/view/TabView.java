/*
 * Shows a tab label with an optional count badge, shrinking the label's text until it fits the
 * tab's measured width. The fit restarts from the default size whenever the badge count changes,
 * and on any measure pass with a positive width, after which the view is measured again.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.draratro.support.R;

public class TabView extends FrameLayout {

	private TextView label;
	private TextView badge;
	/**
	 * Pixel size read from the tabTextSize dimension; each fit starts here, so the label can grow
	 * back after it has shrunk.
	 */
	private final float defaultTextSize;
	private DisplayMetrics metrics;

	public TabView(Context context) {
		super(context);
		inflate(context, R.layout.tab_layout, this);
		label = (TextView) findViewById(R.id.label);
		badge = (TextView) findViewById(R.id.badge);
		badge.setVisibility(View.GONE);

		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Only the density from these metrics is used, to turn the badge allowance into pixels.
		wm.getDefaultDisplay().getMetrics(metrics);
		defaultTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.tabTextSize);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setText(int resID) {
		label.setText(resID);
	}

	public void setBadgeCount(int count) {
		// Zero or negative counts hide the badge rather than show a number.
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		adjustFontSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getMeasuredWidth() > 0) {
			adjustFontSize();
			// Measured again so the label takes the size it now has.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void adjustFontSize() {
		String text = label.getText().toString().toUpperCase();
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		float w = getMeasuredWidth();
		if (badge.getVisibility() != View.GONE) {
			// leave room for the badge
			w -= 20 * metrics.density;
		}
		// shrink the label one pixel at a time until it fits the available width
		float textWidth = label.getPaint().measureText(text);
		// With density 2 and a visible badge, 40 px is taken off the width; the loop stops at 1 px
		// even if the text still overflows.
		while (textWidth >= w && label.getTextSize() > 1) {
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() - 1);
			textWidth = label.getPaint().measureText(text);
		}
	}

}
