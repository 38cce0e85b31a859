/*
 * Keeps one process-wide weak reference to the current CustomTabsSession.
 */
package jp.co.draratro.support.customtab;

import java.lang.ref.WeakReference;

import androidx.browser.customtabs.CustomTabsSession;

public class SessionHelper {

    private static WeakReference<CustomTabsSession> sCurrentSession = null;

    public static CustomTabsSession getCurrentSession() {
        // Returns null if no session was ever set, or once the session has been garbage-collected.
        if (sCurrentSession == null) {
            return null;
        }
        return sCurrentSession.get();
    }

    public static void setCurrentSession(CustomTabsSession currentSession) {
        SessionHelper.sCurrentSession = new WeakReference<>(currentSession);
    }


}
