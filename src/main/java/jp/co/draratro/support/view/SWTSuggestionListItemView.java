/*
 * One row of the suggestion list: it keeps the suggestion it shows and displays the suggestion's
 * name rendered from HTML, or empty text when it is given null.
 */
package jp.co.draratro.support.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.response.SWTSuggestion;

public class SWTSuggestionListItemView extends FrameLayout {

    SWTSuggestion suggestion;
    TextView label;
    public static final String LOG_TAG = "SWTSuggestionListItemView";

    public SWTSuggestionListItemView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.suggest_list_item, this);
        label = (TextView) findViewById(R.id.suggestion_item_label);
    }

    public void setSWTSuggestion(SWTSuggestion swtSuggestion) {
        suggestion = swtSuggestion;
        if (swtSuggestion == null) {
            label.setText("");
        } else {
            // The name is parsed as HTML, so markup in it shows as styling rather than as tags.
            // The FROM_HTML_MODE_LEGACY overload needs API level 24 or higher.
            label.setText(Html.fromHtml(swtSuggestion.getName(), Html.FROM_HTML_MODE_LEGACY));
        }
    }
}
