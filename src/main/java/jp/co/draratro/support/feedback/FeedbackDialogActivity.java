package jp.co.draratro.support.feedback;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.draratro.support.activity.BaseActivity;

/**
 * This activity is used to display a feedback dialog.
 */
public class FeedbackDialogActivity extends BaseActivity {
    public FeedbackDialogActivity() {
        super("FeedbackDialog");
    }

    /**
     * Instantiate a FeedbackDialogFragment, giving it a proper theme to use.
     * @param savedInstanceState Parameters passed back from onSaveInstanceState()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the fragment manager shows the restored dialog again.
        if (savedInstanceState != null) {
            return;
        }

        // Created by class name, so FeedbackDialogFragment must keep its public no-argument
        // constructor.
        DialogFragment dialog = (DialogFragment)
                FeedbackDialogFragment.instantiate(this, FeedbackDialogFragment.class.getCanonicalName());
        // The style is set before show() so the dialog is built with the light device-default
        // dialog theme.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog);

        dialog.show(getSupportFragmentManager(), FeedbackDialogFragment.FRAGMENT_TAG);
    }
}
