// Stand-in (compile only) for Crashlytics' uncaught-exception report task: nothing in the app runs it.
package crashlytics;

import settings.SettingsProvider;

public class UncaughtExceptionCallable {
    public UncaughtExceptionCallable(CrashlyticsController controller, long timestamp, Throwable ex, Thread thread, SettingsProvider settingsProvider) {
    }
}
