/*
 * Asks the user to confirm before a URL is opened outside the app. The caller passes the title and
 * URL as intent extras under EXTERNAL_LINK_TITLE and EXTERNAL_LINK_URL. The title is rendered as
 * HTML in the action bar and the body, and is stored on the page event. The network is checked on
 * resume and again on confirm. Only when it is up are the URL logged, the page ended and an
 * ACTION_VIEW intent started before finishing. Cancel just finishes.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.analytics.Event;

/**
 * Asks the user to confirm opening an external link.
 */
public class ExternalLinkActivity extends BaseActivity {

    public ExternalLinkActivity() {
        super("ExternalLink");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_link_activity);

        // The click re-checks the network in openExternalLink, because the onResume check may be
        // out of date.
        View loadExternalLink = findViewById(R.id.loadExternalLink);
        loadExternalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExternalLink();
            }
        });
        TextView cancel = viewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                cancel();
            }
        });
        // Underlined so the cancel text looks like a link.
        cancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        Intent intent = getIntent();
        if(intent != null) {
            setTitle(intent.getStringExtra(EXTERNAL_LINK_TITLE));
        }
    }

    public static final String EXTERNAL_LINK_TITLE = "ExternalLinkTitle";
    public static final String EXTERNAL_LINK_URL = "ExternalLinkUrl";

    @Override
    public void onResume() {
        super.onResume();
        // Shows the network error as soon as the screen comes back without a connection, before
        // any tap.
        if( ! getNetworkHelper().isNetworkEnabled()){
            showNetworkError(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    /**
     * A null title changes nothing: the action bar keeps its default title and no attribute is
     * logged.
     */
    void setTitle(String title){
        if(title != null){
            // fromHtml(String) is deprecated as of API level 24; use the overload with flags there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getActionBar().setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                getActionBar().setTitle(Html.fromHtml(title));
            }
            TextView externalLinkTitleView = viewById(R.id.externalLinkTitle);
            // fromHtml(String) is deprecated as of API level 24; use the overload with flags there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                externalLinkTitleView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            } else {
                externalLinkTitleView.setText(Html.fromHtml(title));
            }

            // The raw HTML string is stored, not the rendered text.
            getPageEvent().put(Event.Attribute.EXTERNAL_LINK_TITLE, title);
        }
    }

    void openExternalLink(){
        if(getNetworkHelper().isNetworkEnabled()){
            String url = getIntent().getStringExtra(EXTERNAL_LINK_URL);

            getPageEvent().put(Event.Attribute.EXTERNAL_LINK_URL, url);
            // The URL is put on the page event before endPage, so it is included when the page is
            // ended.
            endPage( true );

            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(openIntent);
            // Finishing removes the confirm screen, so returning from the viewer does not land on
            // it again.
            finish();
        }
        else{
            // Without a network the error is shown again and the screen stays open for another
            // try.
            showNetworkError(null);
        }

    }

    void cancel() {

        finish();
    }
}
