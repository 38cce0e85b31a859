package jp.co.draratro.support.customtab;

import java.lang.ref.WeakReference;

import tabs.TabsSession;

public class SessionHelper {

    /**
     * Null until the first set. Until then, and after the session is collected, getCurrentSession
     * returns null.
     */
    private static WeakReference<TabsSession> sCurrentSession = null;

    public static TabsSession getCurrentSession() {
        if (sCurrentSession == null) {
            return null;
        }
        return sCurrentSession.get();
    }

    public static void setCurrentSession(TabsSession currentSession) {
        SessionHelper.sCurrentSession = new WeakReference<>(currentSession);
    }


}
