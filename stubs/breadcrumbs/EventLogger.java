// Stand-in (compile only) for Crashlytics' analytics event logger: nothing in the app runs it.
package breadcrumbs;

import android.os.Bundle;

public interface EventLogger {
    void logAppException(Bundle params);
}
