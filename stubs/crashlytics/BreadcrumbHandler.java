// Stand-in (compile only) for Crashlytics' breadcrumb handler: nothing in the app runs it.
package crashlytics;

public class BreadcrumbHandler {
    public CrashlyticsCore core;
}
