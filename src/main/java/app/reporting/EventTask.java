/*
 * Bundles several unrelated deferred jobs into one Runnable: the kind field picks a branch in
 * run(), and the three untyped slots first, second and third carry that branch's arguments, cast
 * back to the types the branch expects. The branches pace a session report upload with a computed
 * sleep, store or forward default event parameters, set or clear conditional and user properties,
 * route events through a per-package evaluator, fetch a URL and pass the outcome to onResponse,
 * look up an app instance id under a consent check, finish a job, log an error event, deliver a
 * font load result through a Handler, and start a view animation. Which slot holds which argument
 * depends on the constructor used, so a caller must pair the constructor and kind with the slot
 * layout the branch reads.
 */
package app.reporting;

import android.animation.ValueAnimator;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.g2_2;
import com.google.android.gms.internal.measurement.h0_2;
import com.google.android.gms.internal.measurement.h2_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.k2_2;
import com.google.android.gms.internal.measurement.m0_2;
import com.google.android.gms.internal.measurement.y0_2;
import com.google.android.gms.internal.measurement.y1_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.common.Checks;
import app.component.RuntimeComponent;
import app.crash.SessionReport;
import app.dispatch.ResultTask;
import app.fonts.FontLoadTask;
import app.fonts.FontResultCallback;
import app.measurement.AppInfo;
import app.measurement.ConditionalProperty;
import app.measurement.ConfigStore;
import app.measurement.ConsentType;
import app.measurement.EventNames;
import app.measurement.EventParams;
import app.measurement.EventParcel;
import app.measurement.EventProcessor;
import app.measurement.EventStore;
import app.measurement.IdentityState;
import app.measurement.JobCallback;
import app.measurement.JobRunner;
import app.measurement.MeasurementLog;
import app.measurement.MeasurementPrefs;
import app.measurement.MeasurementRuntime;
import app.measurement.MeasurementService;
import app.measurement.MeasurementUtils;
import app.measurement.NetworkComponent;
import app.measurement.ParamSerializer;
import app.measurement.ResponseListener;
import app.measurement.ResponseTask;
import app.measurement.ServiceBinder;
import app.measurement.ServiceConnector;
import app.measurement.ServiceStub;
import app.measurement.UserProperty;
import app.measurement.WorkerScheduler;
import app.receivers.FontReceiver;
import app.tasks.TaskSource;
import app.view.ViewAnimation;
import app.view.ViewSupport;

public final class EventTask implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    /**
     * Untyped argument slots whose meaning is set per kind by run(); the constructors fill them in
     * different orders, so check which constructor built a task before reading a slot.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Fixes kind 12, the font-load branch, and leaves all three slots null; that branch reads
     * first, second and third, so they must be assigned before run is called.
     */
    public EventTask() {
        this.kind = 12;
    }

    /**
     * Rotates its arguments: obj goes to third, obj2 to first and obj3 to second, unlike the
     * Parcelable constructor below, which keeps them in order.
     */
    public EventTask(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        third = obj;
        first = obj2;
        second = obj3;
    }

    /**
     * The HTTP result is not handled on the calling thread: a ResponseTask carrying this task and
     * the code, error, body and headers is posted to the runtime scheduler reached through the
     * NetworkComponent in second. error is null unless an IOException occurred, and body is null
     * whenever any failure occurred.
     */
    public void onResponse(int responseCode, IOException error, byte[] body, Map headers) {
        WorkerScheduler scheduler = ((MeasurementRuntime) ((NetworkComponent) this.second).runtime).scheduler;
        MeasurementRuntime.checkComponent(scheduler);
        scheduler.post(new ResponseTask(this, responseCode, error, body, headers));
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every case ends in its own return or throw; none falls through to the next.
        switch (kind) {
            case 0: {
                // Kind 0 sends the report, then blocks the thread running this task for a backoff
                // delay.
                RateLimiter rateLimiter = (RateLimiter) third;
                SessionReport report = (SessionReport) first;
                rateLimiter.sendReport(report, (TaskSource) second);
                ((AtomicInteger) rateLimiter.logger.p).set(0);
                // Base spacing is one minute divided by the permitted rate; for example 10 per
                // minute gives 6000 ms.
                double baseDelayMs = 60000.0 / rateLimiter.permitsPerMinute;
                int availablePermits = rateLimiter.availablePermits();
                // The delay grows geometrically with the permit count and is capped at one hour:
                // with backoffFactor 2 and 3 permits, 2^3 × 6000 = 48000 ms. availablePermits also
                // updates the limiter's token state, so this call is not a pure read.
                double delayMs = Math.min(3600000.0, Math.pow(rateLimiter.backoffFactor, availablePermits) * baseDelayMs);
                Locale locale = Locale.US;
                // Seconds with two decimals, formatted with Locale.US so the decimal separator is
                // a dot whatever the device locale; 48000 ms prints as 48.00.
                String message = new StringBuilder("Delay for: ")
                        .append(String.format(locale, "%.2f", Double.valueOf(delayMs / 1000.0)))
                        .append(" s for report: ")
                        .append(report.sessionId)
                        .toString();
                // Level 3 is Log.DEBUG, so the message is only written when debug logging is
                // enabled for this tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", message, null);
                }
                try {
                    // An interrupt ends the wait early and the task returns as if the sleep had
                    // finished.
                    Thread.sleep((long) delayMs);
                    return;
                } catch (InterruptedException ignored) {
                    return;
                }
            }
            case 1: {
                // Kind 1 cleans the given parameter bundle, serializes it and saves it as the
                // default event parameters for appId.
                ServiceStub stub = (ServiceStub) this.first;
                String appId = (String) this.second;
                Bundle parameters = (Bundle) this.third;
                EventStore store = stub.processor.store;
                EventProcessor.checkInitialized(store);
                // These guards run before the bundle is touched or the database opened.
                store.checkOnWorker();
                store.checkActive();
                MeasurementRuntime runtime = (MeasurementRuntime) store.runtime;
                Checks.notEmpty(appId);
                Checks.notEmpty("dep");
                TextUtils.isEmpty("");
                EventParams eventParams;
                // A null or empty input yields an empty EventParams that is still serialized and
                // stored, so calling with no parameters writes a row holding an empty parameter
                // list.
                if (parameters != null && !parameters.isEmpty()) {
                    // Works on a copy, so removals through the iterator leave the caller's Bundle
                    // unchanged.
                    Bundle filtered = new Bundle(parameters);
                    Iterator<String> iterator = filtered.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Null keys and values that normalize to null are logged and dropped;
                        // removing through the iterator is what keeps this loop from throwing
                        // ConcurrentModificationException.
                        if (key == null) {
                            MeasurementLog log = runtime.logger;
                            MeasurementRuntime.checkComponent(log);
                            log.error.log("Param name can't be null");
                            iterator.remove();
                            continue;
                        }
                        MeasurementUtils utils = runtime.utils;
                        MeasurementRuntime.checkReady(utils);
                        Object value = utils.normalizeParam(filtered.get(key), key);
                        if (value == null) {
                            MeasurementLog log = runtime.logger;
                            MeasurementRuntime.checkComponent(log);
                            log.warning.logArg(runtime.formatter.formatParamName(key), "Param value can't be null");
                            iterator.remove();
                            continue;
                        }
                        MeasurementUtils putUtils = runtime.utils;
                        MeasurementRuntime.checkReady(putUtils);
                        // Stores the normalized value back under its key, so the saved bundle
                        // holds normalized values only.
                        putUtils.putParam(filtered, key, value);
                    }
                    eventParams = new EventParams(filtered);
                } else {
                    eventParams = new EventParams(new Bundle());
                }
                BaseBundle savedParams = eventParams.bundle;
                ParamSerializer serializer = store.processor.serializer;
                EventProcessor.checkInitialized(serializer);
                // Each remaining key becomes one param entry named by the key and filled by
                // serializer.setValue, and the built message becomes the byte array stored below.
                g2_2 builder = h2_2.u();
                builder.e();
                h2_2.F(0L, (h2_2) builder.o);
                for (String key : savedParams.keySet()) {
                    j2_2 param = k2_2.u();
                    param.g(key);
                    Object value = savedParams.get(key);
                    // Null values were filtered out above, so this check holds for every key that
                    // reaches it.
                    Checks.notNull(value);
                    serializer.setValue(param, value);
                    builder.h(param);
                }
                byte[] data = ((h2_2) builder.c()).c();
                MeasurementLog log = runtime.logger;
                MeasurementRuntime.checkComponent(log);
                log.verbose.logArgs("Saving default event parameters, appId, data size", runtime.formatter.formatAppId(appId), Integer.valueOf(data.length));
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("parameters", data);
                try {
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a conflicting
                    // existing row is replaced rather than rejected; insertWithOnConflict returns
                    // -1 on failure, which is only logged.
                    if (store.getDatabase().insertWithOnConflict("default_event_params", null, contentValues, 5) == -1L) {
                        MeasurementRuntime.checkComponent(log);
                        log.error.logArg(MeasurementLog.safeAppId(appId), "Failed to insert default event parameters (got -1). appId");
                        return;
                    }
                    return;
                } catch (SQLiteException e) {
                    MeasurementRuntime.checkComponent(log);
                    log.error.logArgs("Error storing default event parameters. appId", MeasurementLog.safeAppId(appId), e);
                    return;
                }
            }
            case 2: {
                // Kind 2: after ensureStarted, a conditional property whose inner value is null is
                // cleared and any other value is set.
                ServiceStub stub = (ServiceStub) this.third;
                AppInfo appInfo = (AppInfo) second;
                stub.processor.ensureStarted();
                ConditionalProperty conditional = (ConditionalProperty) this.first;
                if (conditional.property.getValue() == null) {
                    stub.processor.clearConditional(conditional, appInfo);
                    return;
                } else {
                    stub.processor.setConditional(conditional, appInfo);
                    return;
                }
            }
            case 3: {
                ServiceStub stub = (ServiceStub) this.third;
                EventParcel event = (EventParcel) this.first;
                // Kind 3 routes one event through the package's evaluator when one is configured
                // and loaded, and falls back to handling the event unchanged at each step where
                // that is not possible.
                EventProcessor processor = stub.processor;
                String name = event.name;
                EventParams eventParams = event.params;
                // A _cmp event whose _cis parameter names the referrer broadcast or referrer API
                // is renamed to _cmpx, keeping params, origin and timestamp; other _cmp events and
                // those with null or empty params keep their name.
                if ("_cmp".equals(name) && eventParams != null) {
                    BaseBundle bundle = eventParams.bundle;
                    if (bundle.size() != 0) {
                        String source = bundle.getString("_cis");
                        if ("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                            processor.logger().debug.logArg(event.toString(), "Event has been filtered ");
                            event = new EventParcel("_cmpx", event.params, event.origin, event.timestamp);
                        }
                    }
                }
                String eventName = event.name;
                AppInfo appInfo = (AppInfo) second;
                ConfigStore configStore = processor.configStore;
                ParamSerializer serializer = processor.serializer;
                EventProcessor.checkInitialized(configStore);
                String packageName = appInfo.packageName;
                // With an empty package name no per-package config can be looked up.
                if (TextUtils.isEmpty(packageName)) {
                    stub.handleEvent(event, appInfo);
                    return;
                }
                y1_2 config = (y1_2) configStore.configs.get(packageName);
                // No config, or a config whose q() returns 0, skips evaluation entirely.
                if (config == null || config.q() == 0) {
                    stub.handleEvent(event, appInfo);
                    return;
                }
                processor.logger().verbose.logArg(packageName, "EES config found for");
                ConfigStore evaluatorStore = processor.configStore;
                EventProcessor.checkInitialized(evaluatorStore);
                // The evaluator is looked up separately from the config, so a configured package
                // may still have none loaded.
                h0_2 evaluator = TextUtils.isEmpty(packageName) ? null : (h0_2) evaluatorStore.evaluators.lookup(packageName);
                if (evaluator == null) {
                    processor.logger().verbose.logArg(packageName, "EES not loaded for");
                    stub.handleEvent(event, appInfo);
                    return;
                }
                c_2 evaluation = null;
                boolean applied = false;
                try {
                    evaluation = evaluator.c;
                    EventProcessor.checkInitialized(serializer);
                    HashMap paramMap = ParamSerializer.toMap(event.params.copyBundle(), true);
                    // The name is translated through EventNames' two name tables; when mapName
                    // returns null the original name is passed on.
                    String mappedName = EventNames.mapName(eventName, EventNames.originalNames, EventNames.mappedNames);
                    if (mappedName == null) {
                        mappedName = eventName;
                    }
                    applied = evaluator.b(new b_2(mappedName, event.timestamp, paramMap));
                } catch (y0_2 e) {
                    processor.logger().error.logArgs("EES error. appId, eventName", appInfo.appId, eventName);
                }
                if (!applied) {
                    processor.logger().verbose.logArg(eventName, "EES was not applied to event");
                    stub.handleEvent(event, appInfo);
                    return;
                }
                // When the two fields compared here differ, the edited form is converted back into
                // an event and handled in place of the original; otherwise the original goes
                // through.
                if (!evaluation.b.equals(evaluation.a)) {
                    processor.logger().verbose.logArg(eventName, "EES edited event");
                    EventProcessor.checkInitialized(serializer);
                    stub.handleEvent(ParamSerializer.toEvent(evaluation.b), appInfo);
                } else {
                    stub.handleEvent(event, appInfo);
                }
                // Extra events in the evaluation's created list are converted and handled after
                // the main event, in list order, all with the same AppInfo.
                if (!evaluation.c.isEmpty()) {
                    ArrayList createdEvents = evaluation.c;
                    int size = createdEvents.size();
                    for (int index = 0; index < size; index++) {
                        b_2 created = (b_2) createdEvents.get(index);
                        processor.logger().verbose.logArg(created.a, "EES logging created event");
                        EventProcessor.checkInitialized(serializer);
                        stub.handleEvent(ParamSerializer.toEvent(created), appInfo);
                    }
                }
                return;
            }
            case 4: {
                // Kind 4 logs the event against the string in second after making sure the
                // processor has started.
                ServiceStub stub = (ServiceStub) this.third;
                stub.processor.ensureStarted();
                stub.processor.logEvent((EventParcel) this.first, (String) second);
                return;
            }
            case 5: {
                // Kind 5 applies the same null-means-clear rule as kind 2, clearing a user
                // property by its name or setting it whole.
                AppInfo appInfo = (AppInfo) second;
                ServiceStub stub = (ServiceStub) this.third;
                stub.processor.ensureStarted();
                UserProperty property = (UserProperty) this.first;
                if (property.getValue() == null) {
                    stub.processor.clearProperty(property.name, appInfo);
                    return;
                } else {
                    stub.processor.setProperty(property, appInfo);
                    return;
                }
            }
            case 6: {
                // Kind 6, built by the URL constructor, fetches the URL and hands the outcome to
                // onResponse on every path.
                RuntimeComponent component = (NetworkComponent) second;
                MeasurementRuntime runtime = (MeasurementRuntime) component.runtime;
                MeasurementRuntime config = (MeasurementRuntime) component.runtime;
                WorkerScheduler scheduler = runtime.scheduler;
                MeasurementRuntime.checkComponent(scheduler);
                // The thread is checked against the scheduler's worker before any blocking network
                // I/O starts.
                scheduler.checkOnWorkerThread();
                int responseCode = 0;
                Map<String, List<String>> headers = null;
                HttpURLConnection connection = null;
                byte[] body;
                try {
                    URLConnection openConnection = ((URL) this.first).openConnection();
                    if (!(openConnection instanceof HttpURLConnection)) {
                        throw new IOException("Failed to obtain HTTP connection");
                    }
                    connection = (HttpURLConnection) openConnection;
                    // Caching is off and redirects are not followed, so a 3xx arrives here as its
                    // own response code with its headers.
                    connection.setDefaultUseCaches(false);
                    config.getClass();
                    // Connect timeout 60 s, read timeout 61 s; either expiring raises an
                    // IOException and takes the error path.
                    connection.setConnectTimeout(60000);
                    config.getClass();
                    connection.setReadTimeout(61000);
                    connection.setInstanceFollowRedirects(false);
                    connection.setDoInput(true);
                    // Code and headers are captured before the body, so the error path can still
                    // report them; getInputStream throws for statuses of 400 and above, which then
                    // reach onResponse with a null body.
                    responseCode = connection.getResponseCode();
                    headers = connection.getHeaderFields();
                    InputStream stream = null;
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        stream = connection.getInputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = stream.read(buffer);
                            // read returns -1 at end of stream; a zero-length read also stops the
                            // loop.
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        body = output.toByteArray();
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                } catch (IOException e) {
                    // The connection is dropped and onResponse gets the code and headers gathered
                    // so far (0 and null if no response came) with the exception.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    onResponse(responseCode, e, null, headers);
                    return;
                } catch (Throwable t) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    onResponse(responseCode, null, null, headers);
                    throw t;
                }
                // Success path: body holds every byte read; the connection is released before the
                // result is posted.
                connection.disconnect();
                onResponse(responseCode, null, body, headers);
                return;
            }
            case 7: {
                // Kind 7 fills the shared AtomicReference with the app instance id while holding
                // its monitor, then notifies, so a thread waiting on that reference wakes with an
                // id or null.
                AtomicReference reference = (AtomicReference) this.first;
                synchronized (reference) {
                    try {
                        try {
                            MeasurementPrefs prefs = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).prefs;
                            MeasurementRuntime.checkReady(prefs);
                            // Without analytics-storage consent the service is not asked; the
                            // cached and stored ids are cleared and the reference set to null.
                            if (prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                                ServiceConnector connector = (ServiceConnector) this.third;
                                MeasurementService service = connector.service;
                                // With no connected service the failure is logged and the
                                // reference is left as it was.
                                if (service == null) {
                                    MeasurementLog log = ((MeasurementRuntime) connector.runtime).logger;
                                    MeasurementRuntime.checkComponent(log);
                                    log.error.log("Failed to get app instance id");
                                } else {
                                    ((AtomicReference) this.first).set(service.getAppInstanceId((AppInfo) second));
                                    String instanceId = (String) ((AtomicReference) this.first).get();
                                    // A non-null id is cached in identity and persisted in prefs;
                                    // the connector is marked active whenever the service
                                    // answered, even with null.
                                    if (instanceId != null) {
                                        IdentityState identity = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).identity;
                                        MeasurementRuntime.checkActiveComponent(identity);
                                        identity.cachedInstanceId.set(instanceId);
                                        MeasurementPrefs idPrefs = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).prefs;
                                        MeasurementRuntime.checkReady(idPrefs);
                                        idPrefs.appInstanceId.put(instanceId);
                                    }
                                    ((ServiceConnector) this.third).markActive();
                                }
                            } else {
                                MeasurementLog log = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).logger;
                                MeasurementRuntime.checkComponent(log);
                                log.info.log("Analytics storage consent denied; will not get app instance id");
                                IdentityState identity = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).identity;
                                MeasurementRuntime.checkActiveComponent(identity);
                                identity.cachedInstanceId.set(null);
                                MeasurementPrefs idPrefs = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).prefs;
                                MeasurementRuntime.checkReady(idPrefs);
                                idPrefs.appInstanceId.put(null);
                                ((AtomicReference) this.first).set(null);
                            }
                        } catch (RemoteException e) {
                            MeasurementLog log = ((MeasurementRuntime) ((ServiceConnector) this.third).runtime).logger;
                            MeasurementRuntime.checkComponent(log);
                            log.error.logArg(e, "Failed to get app instance id");
                        }
                        // notify runs both here and in the outer catch, so a waiting thread is
                        // woken whether or not this block throws.
                        reference.notify();
                    } catch (Throwable t) {
                        reference.notify();
                        throw t;
                    }
                }
                return;
            }
            case 8: {
                // Kind 8 does the same lookup as kind 7, but hands the result to the receiver in
                // second instead of a shared reference.
                AppInfo appInfo = (AppInfo) this.first;
                m0_2 receiver = (m0_2) second;
                ServiceConnector connector = (ServiceConnector) this.third;
                MeasurementRuntime runtime = (MeasurementRuntime) connector.runtime;
                String instanceId = null;
                try {
                    MeasurementPrefs prefs = runtime.prefs;
                    MeasurementRuntime.checkReady(prefs);
                    if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        MeasurementLog log = runtime.logger;
                        MeasurementRuntime.checkComponent(log);
                        log.info.log("Analytics storage consent denied; will not get app instance id");
                        IdentityState identity = runtime.identity;
                        MeasurementRuntime.checkActiveComponent(identity);
                        identity.cachedInstanceId.set(null);
                        MeasurementPrefs idPrefs = runtime.prefs;
                        MeasurementRuntime.checkReady(idPrefs);
                        idPrefs.appInstanceId.put(null);
                    } else {
                        MeasurementService service = connector.service;
                        if (service == null) {
                            MeasurementLog log = runtime.logger;
                            MeasurementRuntime.checkComponent(log);
                            log.error.log("Failed to get app instance id");
                        } else {
                            instanceId = service.getAppInstanceId(appInfo);
                            if (instanceId != null) {
                                IdentityState identity = runtime.identity;
                                MeasurementRuntime.checkActiveComponent(identity);
                                identity.cachedInstanceId.set(instanceId);
                                MeasurementPrefs idPrefs = runtime.prefs;
                                MeasurementRuntime.checkReady(idPrefs);
                                idPrefs.appInstanceId.put(instanceId);
                            }
                            connector.markActive();
                        }
                    }
                } catch (RemoteException e) {
                    MeasurementLog log = runtime.logger;
                    MeasurementRuntime.checkComponent(log);
                    log.error.logArg(e, "Failed to get app instance id");
                } finally {
                    MeasurementUtils utils = runtime.utils;
                    MeasurementRuntime.checkReady(utils);
                    utils.deliverString(instanceId, receiver);
                }
                return;
            }
            case 9: {
                // Kind 9 forwards the Bundle in second to the connected service as default event
                // parameters; a missing service or a RemoteException is logged and nothing is
                // sent.
                AppInfo appInfo = (AppInfo) this.first;
                ServiceConnector connector = (ServiceConnector) this.third;
                MeasurementService service = connector.service;
                MeasurementRuntime runtime = (MeasurementRuntime) connector.runtime;
                if (service == null) {
                    MeasurementLog log = runtime.logger;
                    MeasurementRuntime.checkComponent(log);
                    log.error.log("Failed to send default event parameters to service");
                    return;
                }
                try {
                    service.setDefaultEventParameters((Bundle) second, appInfo);
                    return;
                } catch (RemoteException e) {
                    MeasurementLog log = runtime.logger;
                    MeasurementRuntime.checkComponent(log);
                    log.error.logArg(e, "Failed to send default event parameters to service");
                    return;
                }
            }
            case 10: {
                // Kind 10 reports the job in third as finished through the runner's service, cast
                // to both Service and JobCallback.
                JobRunner runner = (JobRunner) this.first;
                MeasurementLog log = (MeasurementLog) second;
                JobParameters jobParameters = (JobParameters) this.third;
                log.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobCallback) ((Service) runner.service)).onJobFinished(jobParameters);
                return;
            }
            case 11: {
                // Kind 11 logs an _err event with origin auto, the current wall-clock time and the
                // Bundle in second as params, for the app id string in first.
                EventProcessor processor = ((ServiceBinder) this.third).processor;
                MeasurementUtils utils = processor.utils();
                Bundle params = (Bundle) second;
                processor.clock().getClass();
                EventParcel event = utils.createEvent("_err", params, "auto", System.currentTimeMillis(), false);
                Checks.notNull(event);
                processor.logEvent(event, (String) this.first);
                return;
            }
            case 12: {
                // Kind 12 runs the font load on this thread, then posts the result to the Handler
                // in third so the callback runs on that Handler's thread.
                Object result = null;
                try {
                    result = ((FontLoadTask) this.first).call();
                } catch (Exception ignored) {
                    // A failed load is delivered as a null result.
                }
                FontResultCallback callback = (FontResultCallback) second;
                ((Handler) this.third).post(new ResultTask(callback, result, 24, false));
                return;
            }
            default:
                // Reached by kind 13 and any other unlisted kind: runs the dispatch for the view
                // and receiver, then starts the animator, in that order.
                ViewSupport.dispatchStart((View) this.first, (FontReceiver) second);
                ((ValueAnimator) this.third).start();
                return;
        }
    }

    /**
     * Kind 6 constructor: the URL goes to first and the component to second, where run and
     * onResponse read them; appId is checked as non-empty but not stored.
     */
    public EventTask(NetworkComponent component, String appId, URL url, ResponseListener listener) {
        this.second = component;
        Checks.notEmpty(appId);
        this.first = url;
        this.third = listener;
        this.kind = 6;
    }

    /**
     * Keeps its arguments in order: obj in first, obj2 in second and the Parcelable in third.
     */
    public EventTask(Object obj, Object obj2, Parcelable parcelable, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = parcelable;
    }

    /**
     * Kind 13 is handled by run's default branch; animation is not stored.
     */
    public EventTask(View view, ViewAnimation animation, FontReceiver fontReceiver, ValueAnimator valueAnimator) {
        this.kind = 13;
        this.first = view;
        this.second = fontReceiver;
        this.third = valueAnimator;
    }
}
