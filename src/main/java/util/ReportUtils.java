package util;

import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;

/**
 * Event-reporting helper shared by the app.
 */
public final class ReportUtils
{
    /**
     * Records the event built with the attribute set to the value.
     */
    public static void reportEvent(Event.Builder builder, Event.Attribute attribute, String value, AnalyticsHelper helper) {
        helper.recordEvent(builder.put(attribute, value).build());
    }
}
