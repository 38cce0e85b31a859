/*
 * Shows a dialog-style reminder with three buttons: rate the app, take a survey, or decline. Each
 * click first records a FEEDBACK analytics event tagged with the button's name, then opens the
 * store page, opens the feedback web page, or closes. The screen cannot be dismissed by touching
 * outside or pressing back, and it finishes whenever it is paused.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.draratro.sel.util.ViewUtils;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.rating.AppRating;

/**
 * A dialog box appears to express your feedback of this app.
 * 1. Rate this app in google play.
 * 2. Take a survey.
 * 3. No, thanks.
 */
public class FeedbackReminderActivity extends BaseActivity implements View.OnClickListener {
    private Button rateNow;
    private Button takeSurvey;
    private Button noThanks;

    public FeedbackReminderActivity() {
        super("FeedbackReminder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_reminder);
        // Touching outside the window does not close it, so the user must pick one of the buttons.
        setFinishOnTouchOutside(false);
        rateNow = ViewUtils.findViewById(this, R.id.rateNow);
        takeSurvey = ViewUtils.findViewById(this, R.id.takeSurvey);
        noThanks = ViewUtils.findViewById(this, R.id.noThanks);
        rateNow.setOnClickListener(this);
        takeSurvey.setOnClickListener(this);
        noThanks.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the three buttons falls through and does nothing.
        switch (v.getId()) {
            case R.id.rateNow:
                //rating
                analyticsRecord("rateNow");
                // Opens the market app's page, falling back to the web page when no activity
                // handles the market link.
                AppRating.rateNow(this);
                break;
            case R.id.takeSurvey:
                //launch survey
                analyticsRecord("takeSurvey");
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.noThanks:
                analyticsRecord("noThanks");
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that leaving for the store or the survey ends this
        // screen, so returning does not show the reminder again.
        finish();
    }

    @Override
    public void onBackPressed() {
        // On back pressed, don't do anything.
    }

    /**
     * Record the button press for the different actions.
     * @param message Button press
     */
    public void analyticsRecord(String message) {
        getAnalytics().recordEvent(new Event.Builder(Event.Type.FEEDBACK)
                .put(Event.Attribute.BUTTON_PRESS, message)
                .build());
    }


}
