package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

import jp.co.draratro.support.R;

/**
 * The FeedbackActivity is the web page for letting users provide feedback.
 * 
 */
public class FeedbackActivity extends WebViewActivity {

	/**
	 * Default constructor calls WebViewActivity with the name for analytics.
	 */
	public FeedbackActivity() {
		super("Feedback");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The address comes from a string resource, so it can be swapped per locale or build
		// without changing this class.
		loadUrl(getString(R.string.provideFeedbackUrl));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Don't show the option menu in this activity.
		return false;
	}

}
