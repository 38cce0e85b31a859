package jp.co.draratro.support.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.draratro.sel.observer.AsyncErrorObserver;

import java.io.IOException;

import jp.co.draratro.support_sdk.server.Server;
import jp.co.draratro.support_sdk.server.SolutionsServer;

/**
 * A helper class for registering an application with a GCM project.
 * 
 */
public class GcmHelper {

	private static final String LOG_TAG = GcmHelper.class.getSimpleName();
	private static final String DEBUG_SENDER_ID = "YOUR_DEBUG_SENDER_ID";
	private static final String RELEASE_SENDER_ID = "YOUR_RELEASE_SENDER_ID";

	/** Local instance of this class. */
	private static GcmHelper INSTANCE;

	/**
	 * Request code used for the Google Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/** The context of the application. */
	private final Context context;

	/**
	 * Returns and stores the singleton instance of the GcmHelper class.
	 * 
	 * @param context The application context.
	 * @return The helper instance.
	 */
	public static GcmHelper getHelper(Context context) {
		if (INSTANCE == null) {
			// Stores the application context rather than the one passed in, so the long-lived
			// singleton does not keep an activity alive. The first caller's context wins, and
			// later context arguments are ignored.
			INSTANCE = new GcmHelper(context.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * Private constructor.
	 * 
	 * @param context The application context.
	 */
	private GcmHelper(Context context) {
		this.context = context;
	}

	/**
	 * Requests a Google Cloud Messaging registration ID and notifies the
	 * registrationObserver interface when it is available. GCM may not be
	 * supported on this device, in which case the listener is notified with a
	 * null value.
	 * 
	 * @param currentActivity The current activity.
	 * @param registrationObserver An object to call back when the ID is
	 *            available.
	 * @param currentServer The current server. This is used to route messages
	 *            to the correct server based on the sender of the GCM
	 *            registration ID.
	 */
	public void requestGcmRegistrationId(
			Activity currentActivity,
			final GcmRegistrationObserver registrationObserver,
			final Server currentServer) {
		// Without Play services the observer gets null synchronously, before this method returns,
		// and onError is not called.
		if (!checkPlayServices(currentActivity)) {
			registrationObserver.onGcmRegistration(null);
		} else {
			// not really in background, actually in an AsyncTask
			registerInBackground(registrationObserver, currentServer);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 */
	@SuppressLint("NewApi")
	private void registerInBackground(
			final GcmRegistrationObserver registrationObserver,
			final Server currentServer) {

		// executeOnExecutor with THREAD_POOL_EXECUTOR runs this in parallel instead of queueing it
		// behind other AsyncTasks on the serial default executor. That call needs API 11, hence
		// the lint suppression.
		new AsyncTask<Void, Void, String>() {
			// Written on the worker thread and read in onPostExecute on the main thread. A
			// non-null value means registration failed.
			private Exception error;

			@Override
			protected String doInBackground(final Void... params) {
				String result = null;
				try {
					String senderId;
					final GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);
					// Only PRODUCTION uses the release sender ID. Every other server, including
					// null, uses the debug sender ID.
					if (currentServer == SolutionsServer.PRODUCTION) {
						senderId = RELEASE_SENDER_ID;
					} else {
						senderId = DEBUG_SENDER_ID;
					}
					result = gcm.register(senderId);
					Log.d(LOG_TAG, "Registered with GCM, id = " + result + ".");
				} catch (final IOException e) {
					Log.e(LOG_TAG, "Error registering with GCM: " + e + ".");
					this.error = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String registrationId) {
				// Exactly one of the two callbacks runs, on the main thread. On an IOException the
				// result is null and only onError is called.
				if (this.error != null) {
					registrationObserver.onError(this.error);
				} else {
					registrationObserver.onGcmRegistration(registrationId);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Verifies that the appropriate libraries are installed for Google Play
	 * Services.
	 * 
	 * @param activity The current activity.
	 * @return true if supported.
	 */
	private boolean checkPlayServices(Activity activity) {
		boolean supported;
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this.context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A recoverable error shows a dialog on the given activity, but the method still
			// returns false. The caller reports null at once rather than waiting for the user.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.e(LOG_TAG,
						"This device does not support Google Play services.");
			}
			supported = false;
		} else {
			supported = true;
		}
		return supported;
	}

	/**
	 * Objects implementing this interface can be notified when a GCM
	 * registration ID request has completed. When the request is complete via
	 * success or error only one of either
	 * {@link #onGcmRegistration(String)} or
	 * {@link #onError(Exception)} is called. If GCM is not supported,
	 * the registration observer is notified with a null registration ID and no
	 * exception is thrown.
	 */
	public interface GcmRegistrationObserver extends AsyncErrorObserver {

		/**
		 * Notifies the client that registration is complete and that the
		 * registration ID is now available.
		 * 
		 * @param registrationId The registration ID for this device and
		 *            application, or null if GCM is not supported.
		 */
		void onGcmRegistration(String registrationId);
	}
}
