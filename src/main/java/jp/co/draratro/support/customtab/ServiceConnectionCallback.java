package jp.co.draratro.support.customtab;

import tabs.TabsClient;

/**
 * Gets the client when the service connects, and a notice when it disconnects.
 */
public interface ServiceConnectionCallback {
    void onServiceConnected(TabsClient client);

    void onServiceDisconnected();
}
