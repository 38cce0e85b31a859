// Stand-in (compile only) for Crashlytics' breadcrumb source: nothing in the app runs it.
package breadcrumbs;

import crashlytics.BreadcrumbHandler;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler);
}
