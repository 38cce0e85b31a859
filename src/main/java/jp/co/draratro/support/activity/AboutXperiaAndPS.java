/*
 * Fills an informational screen with two product lines, each prefixed with a dash, and a paragraph
 * whose embedded web address becomes a tappable link. The link bounds are found in the raw string
 * resource, and the span is laid over the Html-parsed text. A tap opens the address with a source
 * query parameter added.
 */
package jp.co.draratro.support.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
        (this.txt2 = this.viewById(R.id.about_xperia_and_ps_txt2)).setMovementMethod(LinkMovementMethod.getInstance());
        (this.productXperia = this.viewById(R.id.xperia_product)).setText("-  " + this.getResources().getString(R.string.Search_XperiaAndPlayStationText3));
        (this.productPS = this.viewById(R.id.xperia_ps)).setText("-  " + this.getResources().getString(R.string.Search_XperiaAndPlayStationText4));
        final String linkText = this.getString(R.string.Search_XperiaAndPlayStationText2);
        // The link runs from the first "https" to the end of the following "html". The +4 takes in
        // those four letters, and end is exclusive for both substring and the span.
        final int start = linkText.indexOf("https");
        final int end = linkText.indexOf("html", start) + 4;
        final SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(this.getString(R.string.Search_XperiaAndPlayStationText2)));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View view) {
                final String link = linkText.substring(start, end);
                String url;
                // A link already holding a "?" gets the parameter appended with "&", and any other
                // link starts its query with "?". For example, page.html becomes
                // page.html?source=M:SBS_MISC.
                if (link.contains("?")) {
                    url = link.concat("&source=M:SBS_MISC");
                }
                else {
                    url = link.concat("?source=M:SBS_MISC");
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The view intent starts only if some activity can resolve it; otherwise the tap
                // does nothing.
                if (AboutXperiaAndPS.this.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    AboutXperiaAndPS.this.startActivity(intent);
                }
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.txt2.setText(text);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return false;
    }
}
