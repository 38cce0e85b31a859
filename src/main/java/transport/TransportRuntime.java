/*
 * Bundles the collaborators that scheduling work reads: an executor, backend registry, clock,
 * event store and scheduler guard, all fixed at construction. SchedulingTask uses the registry,
 * the scheduler and the static logger.
 */
package transport;

import backend.BackendRegistry;

import event.TransportService;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.EventStore;

import sync.SyncGuard;

public final class TransportRuntime implements Scheduler
{
    public final BackendRegistry backendRegistry;
    public final androidx.viewpager2.adapter.b_2 clock;
    public final Executor executor;
    public static final Logger logger;
    public final SyncGuard scheduler;
    public final EventStore store;
    
    static {
        // One logger is shared by every instance, named after TransportService rather than this
        // class.
        logger = Logger.getLogger(TransportService.class.getName());
    }
    
    public TransportRuntime(final Executor executor, final BackendRegistry backendRegistry, final androidx.viewpager2.adapter.b_2 clock, final EventStore store, final SyncGuard scheduler) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.clock = clock;
        this.store = store;
        this.scheduler = scheduler;
    }
}
