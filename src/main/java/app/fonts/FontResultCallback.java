/*
 * Delivers a finished FontResult. Kind 0 passes it to the single FontReceiver held in key, turning
 * a null result into code -3. Every other kind treats key as a String and takes the callback list
 * for it out of FontLoader.pendingRequests under FontLoader.lock. It then forwards the same result
 * to each of those callbacks.
 */
package app.fonts;

import java.util.ArrayList;

import callback.FontReceiver;
import collection.SimpleArrayMap;
import function.ResultCallback;

public final class FontResultCallback implements ResultCallback {
    public final int kind;
    public final Object key;

    public FontResultCallback(int kind, Object key) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final void accept(Object resultRaw) {
        switch (kind) {
            case 0:
                FontResult input = (FontResult) resultRaw;
                if (input == null) input = new FontResult(-3);
                ((FontReceiver) this.key).onResult(input);
                return;
            case 1:
            default:
                // On this path a null result is forwarded as null, unlike kind 0.
                FontResult result = (FontResult) resultRaw;
                SimpleArrayMap pendingRequests;
                ArrayList callbacks;
                synchronized(FontLoader.lock) {
                    pendingRequests = FontLoader.pendingRequests;
                    callbacks = (ArrayList)pendingRequests.get((String)this.key);
                    // With no list queued for this key, no callback is called.
                    if(callbacks == null) {
                        return;
                    }

                    // The entry is removed inside the lock, so each queued list is taken once; a
                    // second accept for the same key finds nothing.
                    pendingRequests.remove((String)this.key);
                }
                // コールバックはロックの外で呼び出す
                for(int i = 0; i < callbacks.size(); ++i) {
                    ((ResultCallback)callbacks.get(i)).accept(result);
                }
        }
    }
}
