package jp.co.draratro.support.rating;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Version name and code of the installed app, read once when it is created.
 */
public class AppRatingInfo {
    private final String applicationVersionName;
    private final int applicationVersionCode;

    private AppRatingInfo(String applicationVersionName, int applicationVersionCode) {
        this.applicationVersionName = applicationVersionName;
        this.applicationVersionCode = applicationVersionCode;
    }

    /**
     * Reads the version of this app's own package.
     *
     * @param context current context
     * @return the version info; name "" and code -1 if the package cannot be read
     */
    public static AppRatingInfo createApplicationInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName != null ? packageInfo.versionName : "";
            return new AppRatingInfo(versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AppRatingInfo.class.getSimpleName(), "Package not found: " + e);
            return new AppRatingInfo("", -1);
        }
    }

    /**
     * @return the version name, never null
     */
    public String getApplicationVersionName() {
        return applicationVersionName;
    }

    /**
     * @return the version code
     */
    public int getApplicationVersionCode() {
        return applicationVersionCode;
    }
}
