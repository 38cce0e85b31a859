// Stand-in (compile only) for Crashlytics' log-writing task: nothing in the app runs it.
package crashlytics;

public class WriteLogRunnable {
    public WriteLogRunnable(CrashlyticsController controller, long timestamp, String message) {
    }
}
