package util;

import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;

/**
 * String-building and event-reporting helpers shared by the app.
 */
public final class ReportUtils
{
    /**
     * Appends a, then b, to the builder and returns the builder's whole text.
     */
    public static String appendAndBuild(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder newBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /**
     * Records the event built with the attribute set to the value.
     */
    public static void reportEvent(Event.Builder builder, Event.Attribute attribute, String value, AnalyticsHelper helper) {
        helper.recordEvent(builder.put(attribute, value).build());
    }
}
