package jp.co.draratro.support.fcm;

import work.TokenTask;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import execution.ResultExecutor;

import jp.co.draratro.support_sdk.server.Server;

import tasks.CompleteDispatch;
import tasks.CompletionListener;
import tasks.CompletionSource;
import tasks.DefaultExecutors;
import tasks.PendingTask;
import tasks.TaskResult;

import callback.ErrorListener;

import playservices.PlayServicesChecker;
import playservices.VersionCodes;

import app.AppProvider;

/**
 * Helper class for registering for FCM.
 */
public class FcmHelper {

    private static final String LOG_TAG = FcmHelper.class.getSimpleName();

    /**
     * Created on the first getHelper call and never reset. It holds the application context, so
     * the singleton does not keep an activity alive.
     */
    private static FcmHelper INSTANCE = null;

    /**
     * Request code handed to the error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final Context context;

    private FcmHelper(Context context) {
        this.context = context;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a
     * dialog that allows users to download the APK from the Google Play Store or enable it in the
     * device's system settings.
     *
     * @param activity activity used to show the error dialog.
     * @return true if play services are available; false otherwise.
     */
    private boolean checkPlayServices(Activity activity) {
        PlayServicesChecker googleAPI = PlayServicesChecker.instance;
        int resultCode = googleAPI.isAvailable(context, VersionCodes.REQUIRED_VERSION);
        // Any nonzero result means unavailable and returns false, whether or not a dialog is
        // shown.
        if (resultCode != 0) {
            // Only these result codes get the error dialog.
            if (resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 9) {
                googleAPI.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, null).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Create and return a singleton instance of this class.
     *
     * @param context activity context.
     * @return singleton FcmHelper instance.
     */
    public static FcmHelper getHelper(Context context) {
        // Only the first call's context is used. Later calls return the same instance whatever
        // context they pass.
        if (INSTANCE == null) {
            INSTANCE = new FcmHelper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Requests the FCM registration token and passes it to the observer.
     *
     * @param observer observer that requested the FCM registration ID.
     */
    private void registerInBackground(final FcmRegistrationObserver observer,
                                      Server server) {
        // Fetch the token on the messaging executor and report the result to the observer.
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance(AppProvider.getDefaultApp());
        }
        CompletionSource source = new CompletionSource();
        // TokenTask runs on the messaging instance's executor and completes source. The listener
        // below observes the resulting task.
        instance.f.execute(new TokenTask(5, instance, source));
        PendingTask task = source.task;
        CompletionListener listener = new CompletionListener() {
            @Override
            public void onComplete(TaskResult result) {
                // Only a successful, non-null result is handled. A failed or null result reaches
                // neither onFcmRegistration nor onError, so the observer hears nothing in that
                // case.
                if(!(result == null || !result.isSuccessful())) {
                    String str = (String) result.getResult();
                    // A null or empty token goes to onError rather than onFcmRegistration. This
                    // keeps "" reserved for the no-play-services path.
                    if(!(str == null || "".equals(str))) {
                        observer.onFcmRegistration(str);
                        return;
                    }
                    Exception ex = new Exception("Get token failure!");
                    observer.onError(ex);
                }
            }
        };
        ResultExecutor executor = DefaultExecutors.DEFAULT;
        // The listener is added before notifyListeners so that it is among those notified. It then
        // runs on the default executor rather than the calling thread.
        task.listeners.add(new CompleteDispatch(executor, listener));
        task.notifyListeners();
    }

    /**
     * Requests a FCM registration Id for the app:
     * <p/>
     * - If Google Play Services isn't available on the device, the observer is notified with an
     * empty string as the registration ID to mean that this service will not be available on this
     * device.
     * <p/>
     * - Otherwise a new registration ID request is started.
     *
     * @param activity      the activity that provides the context for this method.
     * @param observer      actual recipient of the FCM registration ID.
     * @param supportServer server abstraction.
     */
    public void requestFcmRegistrationId(Activity activity, FcmRegistrationObserver observer,
                                         Server supportServer) {
        // This path notifies the observer synchronously on the caller's thread. The token path
        // notifies later, from the default executor.
        if (!checkPlayServices(activity)) {
            observer.onFcmRegistration("");
            return;
        }

        registerInBackground(observer, supportServer);
    }

    /**
     * Interface for classes that get notified when the FCM registration request completes. Upon
     * completion, the "registration" Id (actually, a blank string if we weren't able to register
     * for some reason) will be included in the data passed to the callback.
     */
    public interface FcmRegistrationObserver extends ErrorListener {

        @Override
        void onError(Throwable error);

        /**
         * FCM registration completed; the registrationId passed might be blank if the app wasn't
         * able to register for some reason.
         *
         * @param registrationId the FCM registration Id generated.
         */
        void onFcmRegistration(String registrationId);

    }

}
