package jp.co.draratro.support.event;

import com.squareup.otto.Bus;

import java.util.Locale;

import jp.co.draratro.support.server.response.Message;
import jp.co.draratro.support.server.response.MessageCount;
import jp.co.draratro.support_sdk.server.SolutionsServer;

/**
 * The app's event bus (one otto Bus), and the events posted on it. Handlers carry otto's
 * Subscribe annotation.
 */
public class EventBus {

    private static EventBus instance;

    private final Bus bus = new Bus();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /** NoNetworkActivity closed: retry or not. */
    public static class NoNetworkDoneEvent {
        public final boolean retry;

        public NoNetworkDoneEvent(boolean retry) {
            this.retry = retry;
        }
    }

    /** A product was added to or removed from My products. */
    public static class FavoriteChangedEvent {
    }

    /** My products were loaded from the database. */
    public static class FavoriteLoadedEvent {
    }

    /** The product history changed. */
    public static class HistoryChangedEvent {
    }

    /** A page of messages was loaded. */
    public static class MessageLoadedEvent {
    }

    /** A message was read. */
    public static class MessageReadEvent {
        private final Message message;

        public MessageReadEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** New message counts arrived from the server. */
    public static class MessageCountChangedEvent {
        private final MessageCount messageCount;

        public MessageCountChangedEvent(MessageCount messageCount) {
            this.messageCount = messageCount;
        }

        public MessageCount getMessageCount() {
            return messageCount;
        }
    }

    /** The user chose another country or region. */
    public static class QueryLocaleChangedEvent {
        public final Locale locale;

        public QueryLocaleChangedEvent(Locale locale) {
            this.locale = locale;
        }
    }

    /** The user chose another solutions server. */
    public static class ServerChangedEvent {
        public final SolutionsServer server;

        public ServerChangedEvent(SolutionsServer server) {
            this.server = server;
        }
    }
}
