/*
 * Loads the official site URL from settings into the shared web view screen and suppresses the
 * options menu.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

public class OfficialSiteActivity extends WebViewActivity {

    public OfficialSiteActivity() {
        super("OfficialSite");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL comes from the settings' URL set, so changing it there changes what this screen
        // shows.
        loadUrl(getSettings().getUrls().getOfficialSiteUrl());
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
