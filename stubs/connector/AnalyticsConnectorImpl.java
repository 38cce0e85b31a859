// Stand-in (compile only) for Firebase Analytics' connector: nothing in the app runs it.
package connector;

import android.os.Bundle;

public class AnalyticsConnectorImpl {
    public void logEvent(String origin, String name, Bundle params) {
    }
}
