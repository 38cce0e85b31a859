// Stand-in (compile only) for Crashlytics' analytics event receiver: nothing in the app runs it.
package analytics;

import android.os.Bundle;

public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
