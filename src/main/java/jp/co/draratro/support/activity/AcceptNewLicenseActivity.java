/*
 * Shows a re-agreement screen for the license, with reminder text that mentions the privacy policy
 * only when that setting is on. Pressing accept records the acceptance in settings, opens
 * HomeActivity, ends the page and finishes. Pressing cancel only finishes, so nothing is recorded.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.support.R;

/**
 * activity to force the user to accept the new license
 */
public class AcceptNewLicenseActivity extends BaseActivity {

    public AcceptNewLicenseActivity() {
        super("AcceptNewEULA");
    }

    private View acceptLicenseButton;
    private TextView cancelButton;
    private TextView licenseText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accept_new_license_activity);

        acceptLicenseButton = findViewById(R.id.new_accept);
        acceptLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                continueLaunch();
            }
        });

        cancelButton = viewById(R.id.new_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AcceptNewLicenseActivity.this.finish();
            }
        });

        // Underlines the cancel text so it reads as a link rather than a button.
        cancelButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        setupLicenseText();
    }

    void setupLicenseText() {

        licenseText = viewById(R.id.newLicenseText);
        // LinkMovementMethod makes links inside the reminder string respond to taps.
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());

        if(getSettings().isPrivacyPolicyEnabled()){
            licenseText.setText(R.string.reAgreeReminderwithPP);
        }
        else{
            licenseText.setText(R.string.reAgreeReminderwithoutPP);
        }
    }

    void continueLaunch() {
        // if new license not accepted then set it
        if (!getSettings().isNewLicenseAccepted()){
            getSettings().setNewLicenseAccepted(true);
        }
        else if (!getSettings().isAgainLicenseAccepted() && getSettings().isAgreeAgain()){
            getSettings().setAgainLicenseAccepted(true);
        }

        Intent homeIntent = new Intent(AcceptNewLicenseActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        endPage(true);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Does not call super, so any menu items the base class would add are left out.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
