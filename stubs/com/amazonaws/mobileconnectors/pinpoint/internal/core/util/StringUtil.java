// Stand-in for AWS Pinpoint's StringUtil (aws-android-sdk-pinpoint, not served here): the two string checks the app calls, under the names the code uses.
package com.amazonaws.mobileconnectors.pinpoint.internal.core.util;

public class StringUtil {

    /**
     * @return true if str is null, empty or only whitespace.
     */
    public static boolean b(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * @return true if str is null or empty.
     */
    public static boolean c(String str) {
        return str == null || str.isEmpty();
    }
}
