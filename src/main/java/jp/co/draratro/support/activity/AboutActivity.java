/*
 * Shows an about screen with the device ID from the settings' environment info and the installed
 * version name from the package manager. A swipe detector watches for a horizontal
 * right-left-right sequence on the gesture view, and its listener does nothing on detection.
 * Touches reach the detector's inner gesture detector only while its handled flag is false.
 * onPause clears pending events, cancels the delayed runner and sets handled, and onResume clears
 * handled again, so gestures are ignored while paused.
 */
package jp.co.draratro.support.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.gesture.GestureListener;
import app.gesture.SwipeAxis;
import app.gesture.SwipeDetector;
import app.gesture.SwipeDirection;

import jp.co.draratro.support.R;
import jp.co.draratro.support.settings.SettingsHelper;

public class AboutActivity extends BaseActivity
{
    public static final String LOG_TAG = "AboutActivity";
    private SwipeDetector detector;
    private TextView instanceID;
    private TextView version;
    
    public AboutActivity() {
        super("About");
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.about_activity);
        this.version = this.viewById(R.id.appVersion);
        this.instanceID = this.viewById(R.id.instance_id);
        SettingsHelper.getHelper(this.getApplicationContext()).getNotificationPrefs();
        this.instanceID.setText("Device ID : " + this.getSettings().getEnvironmentInfo().getDeviceId());
        // If the package lookup fails, the error is only logged and the version view keeps the
        // text it got from the layout.
        try {
            this.version.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e(AboutActivity.LOG_TAG, "Error retrieving package info:" + ex);
        }
        this.detector = new SwipeDetector(this, new SwipeDirection[] { SwipeDirection.RIGHT, SwipeDirection.LEFT, SwipeDirection.RIGHT }, SwipeAxis.HORIZONTAL, new GestureListener() {
            @Override
            public void onGestureDetected() {
            }
        });
        this.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Once handled is set, the listener returns false without consulting the detector,
                // so the touch is left unconsumed.
                return !AboutActivity.this.detector.handled && AboutActivity.this.detector.detector.onTouchEvent(motionEvent);
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.detector.pendingEvents.clear();
        this.detector.handler.removeCallbacks(this.detector.delayedRunner);
        this.detector.handled = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.detector.handled = false;
    }
}
