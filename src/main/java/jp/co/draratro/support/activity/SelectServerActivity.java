/*
 * Fills the screen with a server list built from the current settings; because onCreateOptionsMenu
 * returns false, no options menu is shown.
 */
package jp.co.draratro.support.activity;

import android.os.Bundle;
import android.view.Menu;

import jp.co.draratro.support.view.ServerListView;

public class SelectServerActivity extends BaseActivity {

    ServerListView serverList;

    public SelectServerActivity() {
        super("SelectServer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serverList = new ServerListView(this, getSettings());
        setContentView(serverList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
