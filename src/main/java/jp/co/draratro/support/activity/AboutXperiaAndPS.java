package jp.co.draratro.support.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.support.R;

public class AboutXperiaAndPS extends BaseActivity
{
    private TextView productPS;
    private TextView productXperia;
    private TextView txt2;
    
    public AboutXperiaAndPS() {
        super("");
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.about_xperia_and_ps);
        (this.txt2 = (TextView)this.viewById(R.id.about_xperia_and_ps_txt2)).setMovementMethod(LinkMovementMethod.getInstance());
        (this.productXperia = (TextView)this.viewById(R.id.xperia_product)).setText("-  " + this.getResources().getString(R.string.Search_XperiaAndPlayStationText3));
        (this.productPS = (TextView)this.viewById(R.id.xperia_ps)).setText("-  " + this.getResources().getString(R.string.Search_XperiaAndPlayStationText4));
        final String string = this.getString(R.string.Search_XperiaAndPlayStationText2);
        // Link bounds run from the first "https" to the end of the next "html". Example: start 10
        // and "html" at 40 give end 44. If "html" is missing, end is 3.
        final int start = string.indexOf("https");
        final int end = string.indexOf("html", start) + 4;
        // The bounds are measured in the raw string but applied to the HTML-rendered text, so both
        // must have the same offsets.
        final SpannableStringBuilder text = new SpannableStringBuilder((Spannable)Html.fromHtml(this.getString(R.string.Search_XperiaAndPlayStationText2)));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                final String substring = string.substring(start, end);
                String s;
                // Adds the source parameter with "&" when the URL already has a query, otherwise
                // with "?".
                if (substring.contains("?")) {
                    s = substring.concat("&source=M:SBS_MISC");
                }
                else {
                    s = substring.concat("?source=M:SBS_MISC");
                }
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
                // Starts the viewer only if some activity resolves the VIEW intent, so no
                // ActivityNotFoundException is thrown.
                if (AboutXperiaAndPS.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    AboutXperiaAndPS.this.startActivity(intent);
                }
            }
        }, start, end, 17);
        this.txt2.setText(text);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }
}
