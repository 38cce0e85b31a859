/*
 * Schedules one transport event for delivery, as a Runnable. run looks up the destination's
 * backend by name in the runtime's registry and lets it decorate the event. It then wraps the
 * runtime, destination and decorated event in an m_2 task and runs that through the runtime's
 * scheduler guard. The callback gets null after a successful hand-off, or the exception when the
 * lookup or any step fails.
 */
package transport;

import backend.TransportBackend;

import backendimpl.DefaultBackend;

import callback.ScheduleCallback;

import com.google.firebase.messaging.m_2;

import event.EventDestination;
import event.TransportEvent;

import java.util.logging.Logger;

import persistence.LocalEventStore;

import sync.SyncGuard;

public final class SchedulingTask implements Runnable
{
    public final TransportEvent request;
    public final EventDestination event;
    public final TransportRuntime runtime;
    public final ScheduleCallback callback;

    public SchedulingTask(TransportRuntime runtime, EventDestination event, ScheduleCallback callback, TransportEvent request)
    {
        this.runtime = runtime;
        this.event = event;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void run()
    {
        final EventDestination event = this.event;
        final String backendName = event.backendName;
        final ScheduleCallback callback = this.callback;
        final TransportEvent request = this.request;
        final TransportRuntime runtime = this.runtime;
        final Logger logger = TransportRuntime.logger;
        try {
            final TransportBackend backend = runtime.backendRegistry.get(backendName);
            // An unknown backend name is reported to the callback as an IllegalArgumentException
            // rather than thrown.
            if (backend == null) {
                final String message = "Transport backend '" + backendName + "' is not registered";
                logger.warning(message);
                callback.onComplete(new IllegalArgumentException(message));
                return;
            }
            // The casts expect DefaultBackend and LocalEventStore. Any other type throws
            // ClassCastException, which the catch reports like other failures.
            final TransportEvent decorated = ((DefaultBackend) backend).decorate(request);
            final SyncGuard guard = runtime.scheduler;
            final m_2 task = new m_2(runtime, event, decorated, 1);
            ((LocalEventStore) guard).runGuarded(task);
            callback.onComplete(null);
        }
        catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onComplete(ex);
        }
    }
}
