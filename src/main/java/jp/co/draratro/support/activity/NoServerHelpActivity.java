/*
 * Loads the no-server help URL from settings into the shared web view screen, with the options
 * menu suppressed.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

public class NoServerHelpActivity extends WebViewActivity {

    public NoServerHelpActivity() {
        super("NoServerHelp");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadUrl(getSettings().getUrls().getNoServerHelpUrl());
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
