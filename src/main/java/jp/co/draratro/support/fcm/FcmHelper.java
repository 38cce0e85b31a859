package jp.co.draratro.support.fcm;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import jp.co.draratro.support_sdk.server.Server;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.draratro.sel.observer.AsyncErrorObserver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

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
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS means unavailable and returns false, whether or not a
        // dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            // Only these result codes get the error dialog.
            if (resultCode == ConnectionResult.SERVICE_MISSING
                    || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    || resultCode == ConnectionResult.SERVICE_DISABLED
                    || resultCode == ConnectionResult.SERVICE_INVALID) {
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
        FirebaseMessaging instance = FirebaseMessaging.getInstance();
        // The listener below observes the token task.
        Task<String> task = instance.getToken();
        OnCompleteListener<String> listener = new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> result) {
                // A successful result with a token reaches onFcmRegistration; a failed result or no
                // token reaches onError.
                if(!(result == null || !result.isSuccessful())) {
                    String token = result.getResult();
                    // A null or empty token goes to onError rather than onFcmRegistration. This
                    // keeps "" reserved for the no-play-services path.
                    if(!(token == null || "".equals(token))) {
                        observer.onFcmRegistration(token);
                        return;
                    }
                    observer.onError(new Exception("Get token failure!"));
                } else {
                    observer.onError(new Exception("Get token failure!", result == null ? null : result.getException()));
                }
            }
        };
        // The listener runs on the default executor (the main thread) rather than the calling
        // thread.
        task.addOnCompleteListener(listener);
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
    public interface FcmRegistrationObserver extends AsyncErrorObserver {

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
