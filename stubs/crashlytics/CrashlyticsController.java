// Stand-in (compile only) for Crashlytics' controller and its background worker: nothing in the app runs it.
package crashlytics;

import tasks.TaskImpl;

public class CrashlyticsController {
    public BackgroundWorker backgroundWorker;

    public static class BackgroundWorker {
        public TaskImpl submitTask(UncaughtExceptionCallable callable) {
            return null;
        }

        public void submit(WriteLogRunnable runnable) {
        }
    }
}
