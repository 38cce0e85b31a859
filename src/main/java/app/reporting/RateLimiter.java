/*
 * Paces report uploads with a single-thread executor backed by a bounded queue sized to the
 * per-minute rate, and a token count that availablePermits raises while that queue is full and
 * lowers while it is not. sendReport hands a report to the transport together with a SendCallback,
 * and EventTask's kind 0 branch turns the permit count into a backoff delay.
 */
package app.reporting;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.internal.measurement.i3_2;
import com.google.firebase.messaging.v_2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.crash.SessionReport;
import app.settings.UploadSettings;
import app.tasks.TaskSource;
import app.transport.DeliveryPriority;
import app.transport.TransportEvent;

public final class RateLimiter {
    public final double backoffFactor;
    public final i3_2 logger;
    public final long intervalMs;
    public int tokens;
    public long lastUpdatedMs;
    public final int queueCapacity;
    public final double permitsPerMinute;
    public final ThreadPoolExecutor executor;
    public final v_2 transport;
    public final ArrayBlockingQueue queue;
    public final long startedAtMs;

    public RateLimiter(v_2 transport, UploadSettings settings, i3_2 logger) {
        this.permitsPerMinute = settings.ratePerMinute;
        this.backoffFactor = settings.backoffBase;
        // Backoff step in milliseconds; it must be non-zero, since availablePermits divides by it.
        this.intervalMs = settings.backoffStepSeconds * 1000L;
        this.transport = transport;
        this.logger = logger;
        this.startedAtMs = SystemClock.elapsedRealtime();
        // The rate is truncated to an int to size the queue; ArrayBlockingQueue rejects a capacity
        // below 1 with IllegalArgumentException, so a rate under 1 per minute fails here.
        int capacity = (int) settings.ratePerMinute;
        this.queueCapacity = capacity;
        ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(capacity);
        this.queue = arrayBlockingQueue;
        this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, arrayBlockingQueue);
        this.tokens = 0;
        this.lastUpdatedMs = 0;
    }

    // Grows by one per elapsed interval while the queue is full, shrinks otherwise.
    public final int availablePermits() {
        int permits;
        if (this.lastUpdatedMs == 0) {
            this.lastUpdatedMs = System.currentTimeMillis();
        }
        // Example: step 60 s, tokens 2 and 150 s since the last update give 2 intervals; a full
        // queue makes 4 (capped at 100), otherwise max(0, 2 − 2) = 0. The timestamp moves only
        // when the count changes, so partial intervals keep accumulating.
        int elapsedIntervals = (int) ((System.currentTimeMillis() - this.lastUpdatedMs) / this.intervalMs);
        if (this.queue.size() == this.queueCapacity) {
            permits = Math.min(100, this.tokens + elapsedIntervals);
        } else {
            permits = Math.max(0, this.tokens - elapsedIntervals);
        }
        if (this.tokens != permits) {
            this.tokens = permits;
            this.lastUpdatedMs = System.currentTimeMillis();
        }
        return permits;
    }

    public final void sendReport(SessionReport report, TaskSource taskSource) {
        boolean recentlyStarted;
        String message = "Sending report through Google DataTransport: " + report.sessionId;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
        }
        // Flags reports sent within 2 s of construction, measured on the elapsed-realtime clock,
        // and passes that flag to SendCallback.
        if (SystemClock.elapsedRealtime() - this.startedAtMs < 2000) {
            recentlyStarted = true;
        } else {
            recentlyStarted = false;
        }
        this.transport.h(new TransportEvent(report.crashReport, DeliveryPriority.HIGHEST), new SendCallback(this, taskSource, recentlyStarted, report));
    }
}
