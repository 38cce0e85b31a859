// Stand-in (compile only) for Crashlytics' core: nothing in the app runs it.
package crashlytics;

public class CrashlyticsCore {
    public long startTime;
    public CrashlyticsController controller;
}
