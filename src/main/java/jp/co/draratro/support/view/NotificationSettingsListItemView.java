/*
 * Builds one row of the notification settings list, with a label and a check mark. setLevel sets
 * the label text for a notification level and shows the check only when that level equals the
 * level in the SettingsHelper passed to the constructor. The constructor looks up both views, so
 * it must finish before setLevel is called.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.settings.SettingsHelper;

public class NotificationSettingsListItemView extends FrameLayout {

    private TextView label;
    private View check;
    private SettingsHelper settings;

    public NotificationSettingsListItemView(Context context, SettingsHelper settings) {
        super(context);
        this.settings = settings;
        View.inflate(context, R.layout.notification_settings_list_item, this);
        label = (TextView)findViewById(R.id.label);
        check = findViewById(R.id.check);
    }

    public void setLevel(NotificationPrefsRequestData.NotificationLevel level) {
        switch (level) {
            case OFF:
                label.setText(R.string.notificationSettingNone);
                break;
            case CRITICAL_ONLY:
                label.setText(R.string.notificationSettingCriticalOnly);
                break;
            case ALL:
                label.setText(R.string.notificationSettingAll);
                break;
            // A level not matched above gets an empty label.
            default:
                label.setText("");
                break;
        }

        // INVISIBLE keeps the check mark's space in the layout, so checked and unchecked rows keep
        // the same shape.
        check.setVisibility(level == settings.getNotificationPrefs().getLevel() ? View.VISIBLE : View.INVISIBLE);
    }
}
