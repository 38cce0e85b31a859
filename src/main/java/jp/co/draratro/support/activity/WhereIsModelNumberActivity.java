/*
 * Web screen with no options menu that loads the model-number help URL from settings once the base
 * class has created the web view.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

public class WhereIsModelNumberActivity extends WebViewActivity {

    public WhereIsModelNumberActivity() {
        super("ModelNumber");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(getSettings().getUrls().getWhereIsModelNumberUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu.
        return false;
    }
}
