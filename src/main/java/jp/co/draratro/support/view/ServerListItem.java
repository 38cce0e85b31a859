/*
 * One row of the server picker: it shows a server's toString() text and base URL, and checks its
 * radio button when that server is the one stored in settings. The settings object comes from the
 * constructor and is read again on every setServer call.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support_sdk.server.SolutionsServer;

public class ServerListItem extends FrameLayout {

    private TextView description;
    private RadioButton radio;
    private TextView label;
    private SettingsHelper settings;

    public ServerListItem(Context context, SettingsHelper settings) {
        super(context);
        this.settings = settings;
        inflate(context, R.layout.server_list_item, this);
        label = (TextView) findViewById(R.id.label);
        description = (TextView) findViewById(R.id.description);
        radio = (RadioButton) findViewById(R.id.radio);
    }

    public void setServer(SolutionsServer server) {
        label.setText(server.toString());
        description.setText(server.getBaseUrl());
        // The identity test works because SolutionsServer values come from an enum, so each server
        // is a single instance.
        radio.setChecked(server == settings.getServer());
    }

}
