/*
 * Holds one analytics event: a type, plus string attributes, integer metrics and elapsed timings,
 * all keyed by enums and printed together by toString. Instances are made only through Builder,
 * which sets attributes and starts timers; metrics and stop are called on the built event. Putting
 * a key again replaces its value.
 */
package jp.co.draratro.support.analytics;

import android.os.SystemClock;

import java.util.EnumMap;
import java.util.Map;

/**
 * One analytics event: a type with attributes, metrics and timers, recorded by AnalyticsHelper.
 */
public class Event {

    public enum Type {
        APPLICATION, ERROR, FAVORITE, FEEDBACK, MY_SONY, NFC, NOTIFICATIONS, NOTIFICATION_READ,
        NOTIFICATION_RECEIVED, NotificationFavorite, NotificationRemove, OPENPDP, PAGE_VIEW, PIM, SEARCH,
        SUPPORT_LOCALE, TAB, WEB_VIEW
    }

    public enum Attribute {
        APP_VERSION, BUTTON_PRESS, CATEGORY, DEVICE_LOCALE, DEVICE_LOCALE_MATCHED, DIRECTION,
        ERROR_DETAIL, ERROR_STACK_TRACE, ERROR_TYPE, EXTERNAL_LINK_TITLE, EXTERNAL_LINK_URL,
        FILTER_SEARCH, FILTER_SUGGEST, IMPORT_FROM_MYSONY_STATUS, LANGUAGE_MISMATCH,
        LEGACY_MESSAGES_DIALOG, LOCALE_CHANGED, MESSAGE_ID, MESSAGE_SOURCE, MODEL, MYPRODUCT, NFC,
        NFC_ACTION, ORIGIN_ID, OS_VERSION, PAGE, PRODUCT_ADD, PRODUCT_FILTER, PRODUCT_MODEL,
        PRODUCT_REMOVE, REGISTER_TO_MYSONY_STATUS, RESULT, SEARCH, SEARCH_ACTION, SETTINGS_CHANGED,
        SHARED_URL, SUGGEST, TAB_NAME, WEB_VIEW_TITLE, WEB_VIEW_URL
    }

    public enum Metric { PRODUCT_COUNT }

    public enum Timer { PAGE_TIME, URL_LOAD_TIME }

    private final Type type;
    /**
     * EnumMap keeps keys in declaration order, so toString prints them in enum order rather than
     * insertion order.
     */
    private final Map<Attribute, String> attributes = new EnumMap<>(Attribute.class);
    private final Map<Metric, Integer> metrics = new EnumMap<>(Metric.class);
    /**
     * Start times of running timers; stop removes the entry, so a start is used by one stop only.
     */
    private final Map<Timer, Long> started = new EnumMap<>(Timer.class);
    private final Map<Timer, Long> elapsed = new EnumMap<>(Timer.class);
    /**
     * The starting point for a timer that is stopped without having been started.
     */
    private final long created = SystemClock.elapsedRealtime();

    private Event(Type type) {
        this.type = type;
    }

    public Event put(Attribute attribute, String value) {
        attributes.put(attribute, value);
        return this;
    }

    public Event put(Metric metric, int value) {
        metrics.put(metric, value);
        return this;
    }

    public Event start(Timer timer) {
        // Starting a running timer again restarts it from now.
        started.put(timer, SystemClock.elapsedRealtime());
        return this;
    }

    /**
     * Records the milliseconds since the timer started, or since the event was made if it never did.
     */
    public Event stop(Timer timer) {
        Long start = started.remove(timer);
        // If the event was made at 5000 ms and PAGE_TIME started at 5200, a stop at 5900 records
        // 700; a second stop at 6000 records 1000, counted from creation because the start was
        // removed.
        elapsed.put(timer, SystemClock.elapsedRealtime() - (start != null ? start : created));
        return this;
    }

    @Override
    public String toString() {
        // Prints, for example, "PAGE_VIEW {PAGE=Home} {} {PAGE_TIME=700}".
        return type + " " + attributes + " " + metrics + " " + elapsed;
    }

    public static class Builder {

        private final Event event;

        public Builder(Type type) {
            event = new Event(type);
        }

        public Builder put(Attribute attribute, String value) {
            event.put(attribute, value);
            return this;
        }

        public Builder start(Timer timer) {
            event.start(timer);
            return this;
        }

        public Event build() {
            // Returns the builder's own event, so calls on the builder after build still change
            // that same event.
            return event;
        }
    }
}
