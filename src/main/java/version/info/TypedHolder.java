/*
 * A single holder pairs a kind code with an untyped value, and most instance methods cast that
 * value to the one type they need. The constructor you call decides both the kind and the value's
 * type. The holder then serves as a header list, a notification-bundle reader with legacy-key
 * fallback, a crash and analytics bridge, menu and window-insets callbacks, a future completer, a
 * reflective object constructor or a view-model lookup. For headers, build with kind 8 through
 * addHeader or addHeaderLine, freeze into kind 9 with the copying constructor, read with getKey,
 * getValue or getHeader, and copy back to a builder with copy().
 */
package version.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import coordinator.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import analytics.EventReceiver;

import app.ContextHolder;

import breadcrumbs.BreadcrumbSource;
import breadcrumbs.EventLogger;

import clock.CreationContextFactory;
import clock.UptimeClock;

import compat.TypefaceCompatImpl;

import concurrent.SettableFuture;

import connector.AnalyticsConnectorImpl;

import coordinator.CoordinatorLayoutParams;

import crashlytics.BreadcrumbHandler;
import crashlytics.CrashlyticsController;
import crashlytics.CrashlyticsCore;
import crashlytics.CrashlyticsUtils;
import crashlytics.UncaughtExceptionCallable;
import crashlytics.WriteLogRunnable;

import dispatcher.Call;

import extras.EmptyExtras;

import futures.AbstractFuture;
import futures.Failure;

import inject.Provider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import kotlinref.KClassRef;
import kotlinref.KClasses;
import kotlinref.NullChecks;

import listener.MeasurementEventListener;

import measurement.ClientTask;
import measurement.EventListenerWrapper;
import measurement.LogChannel;
import measurement.MeasurementClient;
import measurement.MeasurementLog;
import measurement.MeasurementScope;
import measurement.MeasurementService;

import menu.CascadingMenuInfo;
import menu.CascadingMenuPopup;
import menu.MenuBuilder;
import menu.MenuItemImpl;
import menu.MenuPresenterCallback;
import menu.MenuRunnable;
import menu.SubMenuBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingsProvider;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import tasks.TaskImpl;

import textview.EditTextHelper;
import textview.TextViewHelper;

import viewmodel.ViewModelProviderImpl;

import widget.ActionMenuPresenter;
import widget.MenuItemHoverListener;

public final class TypedHolder implements BreadcrumbSource, EventReceiver, EventLogger, Provider, Continuation, MenuItemHoverListener, MenuPresenterCallback, OnApplyWindowInsetsListener, ObjectConstructor {

    /**
     * The short key is checked first, then the same key with "gcm.n." swapped for
     * "gcm.notification."; a missing key yields null and so false.
     */
    public static boolean hasNotificationFlag(Bundle data) {
        return "1".equals(data.getString("gcm.n.e"))
                || "1".equals(data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Builds {"name": origin, "parameters": {...}} with each bundle entry copied in; for origin
     * "a" and a bundle {x=1} the result is {"name":"a","parameters":{"x":1}}.
     */
    public static String toEventJson(@NonNull String origin, @NonNull Bundle extras) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject json = new JSONObject();
        for (String k : extras.keySet()) {
            json.put(k, extras.get(k));
        }
        result.put("name", origin);
        result.put("parameters", json);
        return result.toString();
    }

    /**
     * Shortens keys for log messages, e.g. "gcm.n.title" becomes "title"; keys with the
     * "gcm.notification." prefix pass through unchanged.
     */
    public static String stripPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring("gcm.n.".length()) : key;
    }

    public String getKey(int index) {
        // Pairs are stored flat as name, value, name, value, so entry i's name sits at slot 2i;
        // index 1 reads slot 2, and a negative or too-large index returns null instead of
        // throwing.
        int position = index * 2;
        return (position >= 0 && position < ((String[]) value).length) ? ((String[]) value)[position] : null;
    }

    /**
     * Turns a frozen kind-9 holder back into a mutable kind-8 builder holding the same pairs in
     * order, so the headers can be edited and frozen again.
     */
    public TypedHolder copy() {
        TypedHolder result = new TypedHolder(8);
        ((ArrayList) result.value).addAll(Arrays.asList(((String[]) value)));
        return result;
    }

    /**
     * Holding the controller's monitor serializes concurrent uncaught exceptions. The report is
     * built by UncaughtExceptionCallable on the controller's background worker, and the calling
     * thread blocks until that task finishes or the wait fails.
     */
    public void handleUncaughtException(SettingsProvider settingsProvider, Thread thread, Throwable ex) {
        CrashlyticsController handler = (CrashlyticsController) value;
        synchronized (handler) {
            String logMessage = "Handling uncaught exception \"" + ex + "\" from thread " + thread.getName();
            // Level 3 is Log.DEBUG, so the message is printed only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", logMessage, null);
            }

            long now = System.currentTimeMillis();
            TaskImpl task = handler.backgroundWorker.submitTask(new UncaughtExceptionCallable(handler, now, ex, thread, settingsProvider));

            try {
                CrashlyticsUtils.awaitEvenIfOnMainThread(task);
            } catch (TimeoutException e) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null);
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Keeps only keys starting with "google.c.a." plus "from". Iterating the original's key set
     * while removing from the copy avoids changing the set being iterated; e.g. {from,
     * google.c.a.x, gcm.n.title} yields {from, google.c.a.x}.
     */
    public Bundle filterBundle() {
        Bundle data = (Bundle) value;
        Bundle bundle = new Bundle(data);
        for (String key : data.keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    /**
     * A listener that is already present, compared by equals on each pair's first element, is
     * logged and ignored, so a repeated call never adds a second wrapper.
     */
    public void registerEventListener(MeasurementEventListener listener) {
        MeasurementClient client = (MeasurementClient) value;
        EventListenerWrapper wrapper;
        synchronized (client.eventListeners) {
            for (int i = 0; i < client.eventListeners.size(); ++i) {
                if (listener.equals((((Pair) client.eventListeners.get(i))).first)) {
                    Log.w(client.tag, "OnEventListener already registered.");
                    return;
                }
            }

            // Wrap the listener and remember the pair.
            wrapper = new EventListenerWrapper(listener);
            client.eventListeners.add(new Pair(listener, wrapper));
        }

        // The direct call runs outside the lock; this point is reached when client.service is null
        // or that call threw one of the listed exceptions.
        if (client.service != null) {
            try {
                client.service.registerOnMeasurementEventListener(wrapper);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException ex) {
                Log.w(client.tag, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
                // Fall through to post the runnable.
            }
        }

        // The same wrapper that was stored in the list is handed to the client's queue, which then
        // performs the registration.
        client.enqueue(new ClientTask(client, wrapper, 2));
    }

    /**
     * Works on the kind-8 ArrayList and removes every pair whose name matches case-insensitively.
     * The second remove at i takes the value that shifted into i, and i -= 2 cancels the loop step
     * so the pair moved into i is checked next; e.g. removing "a" from [a,1,b,2,A,3] leaves [b,2].
     */
    public void removeKey(String name) {
        List<String> values = (ArrayList) value;
        for(int i = 0; i < values.size(); i += 2) {
            String toCompare = values.get(i);
            if (name.equalsIgnoreCase(toCompare)) {
                values.remove(i);
                values.remove(i);
                i -= 2;
            }
        }
    }

    /**
     * Every existing pair with that name is dropped before the new one is validated, so if
     * addHeader throws, the old pairs are already gone.
     */
    public void replaceHeader(String name, String value) {
        removeKey(name);
        addHeader(name, value);
    }

    /**
     * The compare-and-set from null succeeds only for the first completion; if the future already
     * holds a result, this exception is dropped and completion does not run again.
     */
    public void setException(Exception exception) {
        SettableFuture future = (SettableFuture) value;
        Failure failure = new Failure(exception);
        if (AbstractFuture.ATOMIC_HELPER.casValue(future, null, failure)) {
            AbstractFuture.complete(future);
        }
    }

    /**
     * Counts pairs in the frozen array; an odd length rounds down, e.g. 5 slots give 2 pairs.
     */
    public int getSize() {
        return ((String[]) value).length / 2;
    }

    /**
     * Reads slot 2i+1, e.g. index 0 gives slot 1; a negative or out-of-range index yields null.
     */
    public String getValue(int index) {
        int position = index * 2 + 1;
        return (position >= 0 && position < ((String[]) value).length) ? ((String[]) value)[position] : null;
    }

    /**
     * Collects the value of each pair whose name matches case-insensitively, in stored order; the
     * result is unmodifiable, and with no match the shared empty list is returned.
     */
    public List getValues(String name) {
        int size = getSize();
        List<String> values = null;
        for(int i = 0; i < size; i++) {
            if (name.equalsIgnoreCase(getKey(i))) {
                if (values == null) {
                    values = new ArrayList<>(2);
                }
                values.add(getValue(i));
            }
        }

        return values != null ? Collections.unmodifiableList(values) : Collections.emptyList();
    }

    public void logEvent(int destination, @NonNull String origin, @NonNull List params, boolean includeParams, boolean includeBundle) {
        MeasurementService service = (MeasurementService) ((MeasurementScope) value).service;
        MeasurementLog log = service.log;
        // The log must be initialized before any of its channels is chosen.
        MeasurementService.checkInitialized(log);
        LogChannel channel;
        // Pick the log channel for the level, then log with as many arguments as given.
        switch (destination - 1) {
            case 0:
                channel = log.debug;
                break;
            case 1:
                if (includeParams) {
                    channel = log.serviceError;
                } else if (!includeBundle) {
                    channel = log.clientError;
                } else {
                    channel = log.error;
                }
                break;
            case 3:
                channel = log.info;
                break;
            case 4:
                if (includeParams) {
                    channel = log.serviceWarning;
                } else if (!includeBundle) {
                    channel = log.clientWarning;
                } else {
                    channel = log.warning;
                }
                break;
            default:
                channel = log.verbose;
                break;
        }
        // With one parameter, that parameter goes before origin, while with two or three they
        // follow it; an empty list or more than three parameters logs origin alone.
        switch (params.size()) {
            case 1:
                channel.logOneArg(params.get(0), origin);
                return;
            case 2:
                channel.logTwoArgs(origin, params.get(0), params.get(1));
                return;
            case 3:
                channel.logThreeArgs(origin, params.get(0), params.get(1), params.get(2));
                return;
            default:
                channel.log(origin);
        }
    }

    @Override
    public void onCloseMenu(@NonNull MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing a submenu first closes the whole root menu of its parent, passing false, before
        // the presenter's callback is told of the close.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).parentMenu.getRootMenu().close(false);
        }

        ActionMenuPresenter presenter = (ActionMenuPresenter) value;

        MenuPresenterCallback callback = presenter.callback;
        // If the presenter has no callback, the close is not forwarded.
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insetsCompat) {
        CoordinatorLayout layout = (CoordinatorLayout) value;
        // Insets equal to the stored ones are ignored, so dispatching the same insets again causes
        // no state change or relayout.
        if (!Objects.equals(layout.mLastInsets, insetsCompat)) {
            layout.mLastInsets = insetsCompat;
            final boolean hasTopInset = insetsCompat.getSystemWindowInsetTop() > 0;
            // The status bar background is drawn only when the top inset is positive; drawing is
            // skipped only when the layout has neither that nor a background, since either one
            // needs onDraw.
            layout.mDrawStatusBarBackground = hasTopInset;
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
            if (!insetsCompat.isConsumed()) {
                for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                    final View child = layout.getChildAt(i);
                    if (child.getFitsSystemWindows() &&
                            ((CoordinatorLayoutParams) child.getLayoutParams()).behavior != null &&
                            insetsCompat.isConsumed()) {
                        break;
                    }
                }
            }

            layout.requestLayout();
        }

        // The insets are returned as received, whether or not they differed from the stored ones.
        return insetsCompat;
    }

    /**
     * Cancels the delayed runnable that onItemHoverEnter posted with this menu as its token, so
     * leaving before the 200 ms delay stops that pending action.
     */
    @Override
    public void onItemHoverExit(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        ((CascadingMenuPopup) value).subMenuHoverHandler.removeCallbacksAndMessages(menu);
    }

    /**
     * The finished task is ignored; the continuation's result is whatever the held Callable
     * returns, and an exception it throws fails the continuation.
     */
    @Override
    public Object then(@NonNull Task it) throws Exception {
        return ((Callable) value).call();
    }

    /**
     * While value is null, which is the case until a handler is set, events are dropped silently.
     */
    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler handler = (BreadcrumbHandler) value;
        if (handler != null) {
            try {
                logBreadcrumb(handler, name, params);
            } catch (JSONException e) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    /**
     * The breadcrumb text is "$A$:" followed by the event JSON, stamped with milliseconds since
     * the session's start time; e.g. wall time 5000 in a session started at 2000 gives timestamp
     * 3000. The write runs on the controller's background worker, not on the calling thread.
     */
    private void logBreadcrumb(BreadcrumbHandler handler, String name, Bundle params) throws JSONException {
        String breadcrumb = "$A$:" + toEventJson(name, params);
        CrashlyticsCore session = handler.core;
        final long timestamp = System.currentTimeMillis() - session.startTime;
        final CrashlyticsController controller = session.controller;
        controller.backgroundWorker.submit(new WriteLogRunnable(controller, timestamp, breadcrumb));
    }

    @Override
    public boolean onOpenSubMenu(@NonNull MenuBuilder subMenu) {
        ActionMenuPresenter presenter = (ActionMenuPresenter) value;
        // The presenter's own menu is never opened as a submenu through this callback.
        if (subMenu == presenter.menu) {
            return false;
        }
        ((SubMenuBuilder) subMenu).item.getClass();
        MenuPresenterCallback callback = presenter.callback;
        // With no callback, or when the callback declines, the submenu is reported as not opened.
        return callback != null && callback.onOpenSubMenu(subMenu);
    }

    @Override
    public void onItemHoverEnter(@NonNull MenuBuilder parentMenu, @NonNull MenuItemImpl item) {
        CascadingMenuPopup popup = (CascadingMenuPopup) value;
        Handler handler = popup.subMenuHoverHandler;
        // A null token removes every pending callback, so a runnable from an earlier hover never
        // outlives a new hover.
        handler.removeCallbacksAndMessages(null);
        List<CascadingMenuInfo> showingMenus = popup.showingMenus;
        int index = 0, count = showingMenus.size();
        // Finds which showing menu level the hovered item belongs to; if parentMenu is not among
        // them, nothing is scheduled.
        while (index < count) {
            if (parentMenu == showingMenus.get(index).menu) {
                break;
            }
            index++;
        }
        if (index == count) {
            return;
        }
        int nextIndex = index + 1;
        // The level just after the parent, if any, goes to MenuRunnable; e.g. with 3 showing menus
        // and the parent at index 0 it gets entry 1, and with the parent last it gets null.
        final CascadingMenuInfo parent = (nextIndex < showingMenus.size()) ? showingMenus.get(nextIndex) : null;
        // The runnable is posted 200 ms ahead on the uptime clock with parentMenu as its token,
        // which is the token onItemHoverExit removes.
        handler.postAtTime(new MenuRunnable(this, parent, item, parentMenu, 0), parentMenu, (SystemClock.uptimeMillis() + 200));
    }

    /**
     * Each call builds a new CreationContextFactory from the held context; nothing is cached, so
     * every caller gets a distinct instance.
     */
    @Override
    public Object get() {
        Context context = ((ContextHolder) value).context;
        CreationContextFactory helperFactory = new CreationContextFactory(context, new TypefaceCompatImpl(21), new UptimeClock(21), 9);
        return helperFactory;
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        // Replaces whatever value held before; from then on onEvent forwards events to this
        // handler.
        value = breadcrumbHandler;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    /**
     * Rejects a null name or value, an empty name, and a NUL character in either one; e.g.
     * addHeader("", "x") throws, while addHeader("a", " b ") stores "a" and "b".
     */
    public void addHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        } else if (value == null) {
            throw new IllegalArgumentException("value == null");
        } else if (name.length() != 0 && name.indexOf(0) == -1 && value.indexOf(0) == -1) {
            appendHeader(name, value);
        } else {
            throw new IllegalArgumentException("Unexpected header: " + name + ": " + value);
        }
    }

    /**
     * Appends without validation, and only the value is trimmed, so names keep any surrounding
     * spaces; addHeaderLine calls this directly, skipping addHeader's checks.
     */
    public void appendHeader(String name, String value) {
        ((ArrayList) this.value).add(name);
        ((ArrayList) this.value).add(value.trim());
    }

    /**
     * The bundle is forwarded to the analytics connector under a fixed origin and event name.
     */
    @Override
    public void logAppException(Bundle params) {
        ((AnalyticsConnectorImpl) value).logEvent("clx", "_ae", params);
    }

    /**
     * The colon search starts at index 1, so a leading colon stays part of the name: ":a:b" splits
     * into ":a" and "b", and "k: v" gives "k" and "v" after trimming. A line with only a leading
     * colon, or with no colon at all, is stored as a value under an empty name.
     */
    public void addHeaderLine(String headerLine) {
        int index = headerLine.indexOf(":", 1);
        if (index != -1) {
            appendHeader(headerLine.substring(0, index), headerLine.substring(index + 1));
        } else if (headerLine.startsWith(":")) {
            appendHeader("", headerLine.substring(1));
        } else {
            appendHeader("", headerLine);
        }
    }

    @Override
    public Object construct() {
        // Kind 26 holds a Class and allocates it without running a constructor; every other kind
        // holds a no-argument Constructor and invokes it.
        switch (kind) {
            default:
                Constructor t = (Constructor) value;
                try {
                    return t.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(t) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // The constructor's own exception is unwrapped, so the RuntimeException
                    // carries the real cause rather than the reflection wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(t) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson " + "2.10.1" + "). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e);
                }
            case 26:
                Class raw = (Class) value;
                try {
                    UnsafeAllocator registry = UnsafeAllocator.INSTANCE;
                    // No constructor or field initializer runs here, so every field starts at its
                    // default value.
                    return registry.newInstance(raw);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + raw
                            + ". Registering an InstanceCreator"
                            + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."
                            , e);
                }
        }
    }

    /**
     * Locks on this holder; the call is removed by equals, and if it is absent this throws
     * AssertionError instead of returning.
     */
    public synchronized void removeInFlight(Call call) {
        if (!((ArrayDeque) value).remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
        }
    }

    /**
     * The key is built from a qualified class name, so a given class always maps to the same key
     * in the provider.
     */
    public ViewModel getViewModel(@NonNull Class modelClass) {
        KClassRef modelKClass = KClasses.forClass(modelClass);
        ViewModelProviderImpl provider = (ViewModelProviderImpl) value;
        HashMap kotlinNames = KClassRef.KOTLIN_NAMES;
        Class javaClass = modelKClass.javaClass;
        // Kotlin-style qualified name of the class; null for local and anonymous classes.
        String qualifiedName = null;
        if (!javaClass.isAnonymousClass() && !javaClass.isLocalClass()) {
            // Primitive arrays are named from the component's mapped name plus "Array"; other
            // arrays, and primitive components without a mapping, become "kotlin.Array".
            if (javaClass.isArray()) {
                Class componentType = javaClass.getComponentType();
                if (componentType.isPrimitive()) {
                    String componentName = (String) kotlinNames.get(componentType.getName());
                    if (componentName != null) {
                        qualifiedName = componentName.concat("Array");
                    }
                }
                if (qualifiedName == null) {
                    qualifiedName = "kotlin.Array";
                }
            } else {
                // A mapped name takes precedence; for a class absent from the map the canonical
                // name is used, e.g. a.b.MyModel gives the key
                // "androidx.lifecycle.ViewModelProvider.DefaultKey:a.b.MyModel".
                qualifiedName = (String) kotlinNames.get(javaClass.getName());
                if (qualifiedName == null) {
                    qualifiedName = javaClass.getCanonicalName();
                }
            }
        }
        if (qualifiedName != null) {
            return provider.getViewModel(modelKClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName);
        } else {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
    }

    public String getHeader(String name) {
        String result = null;
        // Searches from the last pair backward, so the latest value wins for a repeated name; e.g.
        // [a,1,A,2] returns "2" for "a". A missing name returns null.
        String[] values = ((String[]) value);
        for(int i = values.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(values[i])) {
                result = values[i + 1];
                break;
            }
        } 
        return result;
    }

    /**
     * True for "1" or any casing of "true"; a missing key, "0" and any other text give false.
     */
    public boolean getBoolean(String key) {
        String value = getRawString(key);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * A missing, empty or non-numeric value yields null; only a parse failure is logged, using the
     * shortened key.
     */
    public Integer getInteger(@NonNull String key) {
        String value = getRawString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(key) + "(" + value + ") into an int");
        }

        return null;
    }

    /**
     * A missing, empty or malformed value yields null; only malformed input is logged.
     */
    public JSONArray getJsonArray(@NonNull String key) {
        String value = getRawString(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripPrefix(key) + ": " + value +
                    ", falling back to default");
        }

        return null;
    }

    @ColorInt
    public int[] getLightSettings() {
        JSONArray lightSettings = getJsonArray("gcm.n.light_settings");
        if (lightSettings == null) {
            return null;
        }

        int[] lightsSettingsArray = null;
        try {
            // Exactly three entries are required: a color string, then two ints read with optInt,
            // which become 0 when they are not numbers.
            if (lightSettings.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }

            final String lightSettingsColor = lightSettings.optString(0);
            lightsSettingsArray = new int[3];
            // parseColor throws IllegalArgumentException for an unknown color string; that case
            // and the 0xFF000000 check both land in the second catch and end in null.
            lightsSettingsArray[0] = Color.parseColor(lightSettingsColor);
            if (lightsSettingsArray[0] == 0xFF000000) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            lightsSettingsArray[1] = lightSettings.optInt(1);
            lightsSettingsArray[2] = lightSettings.optInt(2);
            return lightsSettingsArray;
        } catch (JSONException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + lightSettings + ". Skipping setting LightSettings");
        } catch (IllegalArgumentException e) {
            Log.w("NotificationParams",
                    "LightSettings is invalid: " + lightSettings + ". " + e.getMessage() + ". Skipping setting LightSettings");
        }
        return null;
    }

    @Override
    public String toString() {
        // Kind 9 prints each pair as "name: value" on its own line, e.g. "a: 1\nb: 2\n"; other
        // kinds use Object's default text.
        switch (kind)
        {
            case 9:
                {
                    StringBuilder result = new StringBuilder();
                    final int size = getSize();
                    for (var i = 0; i < size; i++) {
                        result.append(getKey(i)).append(": ").append(getValue(i)).append("\n");
                    }
                    return result.toString();
                }
            default: return super.toString();
        }
    }

    @Nullable
    @WorkerThread
    public Object[] getLocArgs(String key) {
        // Arguments come from the key plus "_loc_args" as a JSON array, and each element is turned
        // into text with optString, so numbers become their string form.
        JSONArray array = getJsonArray(key + "_loc_args");
        if (array == null) {
            return null;
        }

        String[] locArgs = new String[array.length()];
        for (int i = 0; i < locArgs.length; i++) {
            locArgs[i] = array.optString(i);
        }

        return locArgs;
    }

    @WorkerThread
    public String getLocKey(String key) {
        // Reads through getRawString, so the legacy-prefix fallback applies to the "_loc_key" key
        // as well.
        return getRawString(key + "_loc_key");
    }

    /**
     * Same rules as getInteger, but the value of "gcm.n.event_time" is parsed as a long.
     */
    @WorkerThread
    public Long getEventTime() {
        final String keyEventTime = "gcm.n.event_time";
        String value = getRawString(keyEventTime);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(keyEventTime) + "(" + value + ") into a long");
        }

        return null;
    }

    public String getLocalizedString(Resources resources, String packageName, String key) {
        // A literal value for the key takes precedence over any localized resource.
        String value = getRawString(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        String locKey = getLocKey(key);
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }

        // getIdentifier returns 0 when packageName has no string resource by that name, and that
        // case ends in null.
        int resourceId = resources.getIdentifier(locKey, "string", packageName);
        if (resourceId == 0) {
            Log.w("NotificationParams", stripPrefix(key + "_loc_key") + " resource not found: " +
                    key + " Default value will be used.");
            return null;
        }

        // Without arguments the plain resource string is returned; with arguments it is formatted,
        // and a format that needs more arguments than were given is logged and yields null.
        Object[] locArgs = getLocArgs(key);
        if (locArgs == null) {
            return resources.getString(resourceId);
        } else {
            try {
                return resources.getString(resourceId, locArgs);
            } catch (MissingFormatArgumentException e) {
                Log.w("NotificationParams", "Missing format argument for " + stripPrefix(key) + ": " +
                        Arrays.toString(locArgs) + " Default value will be used.", e);
            }
        }

        return null;
    }

    @WorkerThread
    public String getRawString(String key) {
        Bundle data = (Bundle) value;
        // Fall back to the legacy "gcm.notification." prefix when the key is missing.
        if (!data.containsKey(key) && key.startsWith("gcm.n.")) {
            // replace swaps every occurrence of the prefix, e.g. "gcm.n.title" becomes
            // "gcm.notification.title"; the legacy key is used only when it exists, otherwise the
            // new-prefix key is read and may give null.
            String oldPrefixKey = key.replace("gcm.n.", "gcm.notification.");
            if (data.containsKey(oldPrefixKey)) {
                key = oldPrefixKey;
            }
        }
        // getString returns null both for a missing key and for a value that is not a String.
        return data.getString(key);
    }

    @Nullable
    @WorkerThread
    public long[] getVibrateTimings() {
        JSONArray vibrateTimings = getJsonArray("gcm.n.vibrate_timings");
        if (vibrateTimings == null) {
            return null;
        }

        try {
            // At least two timings are required; each one is read with optLong, so non-numeric
            // entries become 0.
            if (vibrateTimings.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }

            long[] vibrateTimingsArray = new long[vibrateTimings.length()];
            for (int i = 0; i < vibrateTimingsArray.length; i++) {
                vibrateTimingsArray[i] = vibrateTimings.optLong(i);
            }
            return vibrateTimingsArray;
        } catch (JSONException | NumberFormatException e) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " +
                    vibrateTimings + ". Skipping setting vibrateTimings.");
        }
        return null;
    }

    public static volatile TypedHolder instance;

    /**
     * Selects how value is read in construct and toString; each constructor sets it once.
     */
    public final int kind;

    /**
     * Its runtime type depends on the constructor used or on registerBreadcrumbHandler; each
     * instance method casts it to the type it needs, so calling a method meant for another kind
     * throws ClassCastException.
     */
    public Object value;

    public TypedHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kind 7 starts an empty ArrayDeque, 8 an ArrayList for header pairs and 12 leaves value null;
     * any other kind gets an empty HashSet.
     */
    public TypedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 7:
                value = new ArrayDeque<>();
                return;
            case 8:
                value = new ArrayList<>(20);
                return;
            case 12:
                return;
            default:
                value = new HashSet<>();
                return;
        }
    }

    /**
     * Freezes a kind-8 builder into a kind-9 String array of the same pairs; toArray copies them,
     * so later changes to the builder do not show here.
     */
    public TypedHolder(TypedHolder from) {
        kind = 9;

        final ArrayList<String> list = ((ArrayList) from.value);
        value = list.toArray(new String[list.size()]);
    }

    /**
     * Builds a provider over the store with the given factory and empty default creation extras;
     * store must be non-null or the check throws.
     */
    public TypedHolder(@NonNull ViewModelStore store, ViewModelProvider.Factory factory) {
        kind = 2;

        NullChecks.checkNotNull(store, "store");
        final var defaultCreationExtras = EmptyExtras.INSTANCE;
        NullChecks.checkNotNull(defaultCreationExtras, "defaultCreationExtras");

        final ViewModelProviderImpl provider = new ViewModelProviderImpl(
                store,
                factory,
                defaultCreationExtras
        );

        value = provider;

    }

    public TypedHolder(@NonNull Bundle data) {
        kind = 6;

        if (data == null) {
            throw new NullPointerException("data");
        }
        // The mappings are copied, so later puts or removes on the caller's bundle do not affect
        // this holder.
        value = new Bundle(data);
    }

    public TypedHolder(@NonNull TextView textView) {
        kind = 15;
        value = new TextViewHelper(textView);
    }

    public TypedHolder(EditText editText) {
        kind = 14;
        value = new EditTextHelper(editText, 12);
    }
}
