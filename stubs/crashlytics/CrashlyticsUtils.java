// Stand-in (compile only) for Crashlytics' task utilities: nothing in the app runs it.
package crashlytics;

import java.util.concurrent.TimeoutException;

import tasks.TaskImpl;

public class CrashlyticsUtils {
    public static Object awaitEvenIfOnMainThread(TaskImpl task) throws InterruptedException, TimeoutException {
        return null;
    }
}
