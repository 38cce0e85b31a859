/*
 * Shows a server-failure screen whose text and button depend on the OPEN_FROM extra, and returns a
 * result the caller uses to retry or give up. In maintenance mode, or when opened from welcome, PP
 * or PIM, the button reads OK, the help link and back control are hidden, and pressing it returns
 * NoNetworkActivity.RESULT_OK. Otherwise the layout's default text stays and the button returns
 * RESULT_RETRY.
 */
package jp.co.draratro.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.draratro.support.R;

public class NoServerActivity extends BaseActivity {

	/**
	 * Intent extra key whose value is one of the OPEN_FROM_* constants below. A missing or
	 * different value gives the default retry screen.
	 */
	public static final String OPEN_FROM = "OPEN_FROM";
	public static final String OPEN_FROM_MAINTAIN = "OPEN_FROM_MAINTAIN";
	public static final String OPEN_FROM_WELCOME = "OPEN_FROM_WELCOME";
	public static final String OPEN_FROM_PP = "OPEN_FROM_PP";
	public static final String OPEN_FROM_PIM = "OPEN_FROM_PIM";
	
	private String openFrom = null;
	private Button btn;
	private TextView txt;
	
	public NoServerActivity() {
		super("NoServer");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_server_activity);
		
		// This is null when the extra is absent; every comparison calls equals on a constant, so
		// null simply selects the default mode.
		openFrom = this.getIntent().getStringExtra(OPEN_FROM);
		btn = findViewById(R.id.retry);
		txt = findViewById(R.id.no_server_txt);

		final TextView noServerHelp = viewById(R.id.noServerHelp);
		
		if (OPEN_FROM_MAINTAIN.equals(openFrom)) {
			btn.setText(R.string.ok);
			txt.setText(R.string.Error_Message_maintenance);
			noServerHelp.setVisibility(View.GONE);
			hideGoBack();
		} else if(OPEN_FROM_WELCOME.equals(openFrom)||OPEN_FROM_PP.equals(openFrom)||OPEN_FROM_PIM.equals(openFrom)){
			btn.setText(R.string.ok);
			txt.setText(R.string.Error_Message_PIM_PP);
			noServerHelp.setVisibility(View.GONE);
			hideGoBack();
		}
				
		// The condition repeats the one used to choose the layout, so the OK label always pairs
		// with RESULT_OK and the default label with RESULT_RETRY.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (OPEN_FROM_MAINTAIN.equals(openFrom) || OPEN_FROM_WELCOME.equals(openFrom) 
						|| OPEN_FROM_PP.equals(openFrom) || OPEN_FROM_PIM.equals(openFrom)) {
					setResult(NoNetworkActivity.RESULT_OK);
				}
				else {
					setResult(NoNetworkActivity.RESULT_RETRY);
				}
				finish();
			}
		});
		
		noServerHelp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        noServerHelp.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Opens the help page on top without finishing this screen, so the result is still
        		// pending when the user comes back.
        		startActivity(new Intent(NoServerActivity.this, NoServerHelpActivity.class));
            }
        });
        
		
		// Default result when the screen is left without pressing the button.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return false;
	}
}
