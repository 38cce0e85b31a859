/*
 * Receives the Custom Tabs client when the service binds, and a notice when it unbinds.
 */
package jp.co.draratro.support.customtab;

import androidx.browser.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
