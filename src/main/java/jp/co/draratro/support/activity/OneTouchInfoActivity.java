/*
 * Loads the URL from getNfcUrl in settings into the shared web view screen, with no options menu.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

public class OneTouchInfoActivity extends WebViewActivity {

    public OneTouchInfoActivity() {
        super("OneTouchInfo");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page shown depends only on the URL returned by getNfcUrl.
        loadUrl(getSettings().getUrls().getNfcUrl());
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
