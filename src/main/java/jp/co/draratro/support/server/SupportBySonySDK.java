/*
 * Reports the SDK version through a static getter over a fixed string constant.
 */
package jp.co.draratro.support.server;

public class SupportBySonySDK {
    private static final String VERSION = "2.16.0";

    public static String getVersion() {
        return VERSION;
    }
}
