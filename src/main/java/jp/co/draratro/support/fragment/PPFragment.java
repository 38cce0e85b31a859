/*
 * Fetches an article from a fixed server, filtered by the area code of the query locale, and shows
 * its title and HTML body in a scroll view. Each link in the body is replaced by a ClickableSpan
 * that opens the URL through ACTION_VIEW; for one host, a source parameter is added first. When
 * the host context implements OnPPFragmentInteractionListener, it receives errors, a scroll flag
 * after a successful load, and the view's scroll changes. A new request goes out on every
 * onResume.
 */
package jp.co.draratro.support.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.request.SWTPPRequest;
import jp.co.draratro.support.server.response.SWTPPResponse;
import jp.co.draratro.support.server.response.SWTPPResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class PPFragment extends BaseFragment
{
    private TextView text;
    private TextView title;
    private ScrollView scrollView;
    /**
     * Assigned in onAttach only if the host implements the interface, and reused as the scroll
     * view's change listener.
     */
    private OnPPFragmentInteractionListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OnPPFragmentInteractionListener)
        {
            listener = (OnPPFragmentInteractionListener) context;
        }
    }

    /**
     * Compares the total line height with the scroll view's height; 40 lines of 30 px make 1200
     * px, so against a 1000 px view the text scrolls.
     */
    public boolean canScroll()
    {
        int lineHeight = text.getLineHeight();
        return (text.getLineCount() * lineHeight > scrollView.getHeight());
    }

    /**
     * Puts a ClickableSpan in place of urlSpan, over the same range and with the same flags. The tap
     * opens the URL with ACTION_VIEW.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan)
    {
        // The range and flags are read before the URLSpan is removed, since removal drops them
        // from the builder.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            public void onClick(View view)
            {
                String url = urlSpan.getURL();
                // For URLs that contain the fixed host string, the source parameter is joined with
                // '&' when a query already exists and with '?' otherwise, so an existing query is
                // extended rather than started a second time.
                if (url.contains("www.corp.example"))
                {
                    if (url.contains("?"))
                        url = url.concat("&source=M:Helpdesk_Application");
                    else
                        url = url.concat("?source=M:Helpdesk_Application");
                }
                // ACTION_VIEW with the URL as its data lets the system choose an app to open it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        };
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    private CharSequence getClickableHtml(String html)
    {
        // The parsed Spanned is copied into a SpannableStringBuilder so its spans can be removed
        // and added.
        Spanned spannedHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // All URL spans across the whole text are collected into an array first, so replacing them
        // inside the loop does not disturb the iteration.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls)
        {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    public void getPP()
    {

        Server ppServer = new Server()
        {
            @Override
            public String getBaseUrl()
            {
                // A fixed base URL; the server sends JSON, does not act as a debug server and does
                // not ignore certificate errors.
                return "https://www.support.example";
            }

            @Override
            public RequestFormat getRequestFormat()
            {
                return RequestFormat.JSON;
            }

            @Override
            public boolean isDebugServer()
            {
                return false;
            }

            @Override
            public boolean canIgnoreCertErrors()
            {
                return false;
            }
        };
        Connection connection = new Connection(ppServer, null);


        SWTPPRequest ppRequest = new SWTPPRequest();
        SettingsHelper settings = SettingsHelper.getHelper(requireContext());
        Locale currentLocale = settings.getQueryLocale();
        String areaFilter = CountryHelper.getInstance(requireContext()).getAreaCode(currentLocale);
        // Logs the area code sent with the request.
        Log.i("Remy", "getPP::areaFilter::" + areaFilter);
        ppRequest.setLocale(areaFilter);

        connection.sendRequest(ppRequest, new ResponseListener<SWTPPResult>()
        {
            @Override
            public void onError(Exception error)
            {
                listener.onGetPPError(error);
            }

            @Override
            public void onSuccess(SWTPPResult response)
            {
                // A null result is reported as a server error and nothing is shown.
                if (response == null)
                {
                    listener.onPPServerError("SWTSearchResult is null");
                    return;
                }

                String articleTitle = response.getTitle();
                // A null title leaves the current title unchanged.
                if (articleTitle != null)
                {
                    setTitle(articleTitle);
                }

                List<SWTPPResponse> responses = response.getBody();

                // Only the first body entry is shown. A missing or null first entry is reported as a
                // server error.
                SWTPPResponse firstResponse = responses.isEmpty() ? null : responses.get(0);
                if (firstResponse == null)
                {
                    listener.onPPServerError("SWTSearchResponse is null");
                    return;
                }

                String content = firstResponse.getContent();
                // A null body becomes an empty string, so the text is cleared and the listener is
                // still sent a scroll flag.
                if (content == null)
                {
                    content = "";
                }

                setText(content);
                // Logs the scroll flag, which the next line computes again for the listener.
                Log.i("Remy", "canScroll" + canScroll());
                listener.onPPResponse(canScroll());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.pp_agree, null);
        scrollView = (ScrollView) view.findViewById(R.id.pp_agree_scroll);
        scrollView.setOnScrollChangeListener(listener);
        text = (TextView) view.findViewById(R.id.pp_agree_text);
        // LinkMovementMethod lets the ClickableSpans produced by setText receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        title = (TextView) view.findViewById(R.id.pp_agree_title);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getPP();
    }

    public void setText(String content)
    {
        // Uses getClickableHtml instead of plain Html.fromHtml, so links open through the handler
        // set in setLinkClickable.
        text.setText(getClickableHtml(content));
    }


    public void setTitle(String articleTitle)
    {
        title.setText(articleTitle);
    }

    /**
     * Implemented by the host; it extends OnScrollChangeListener so one object also follows the
     * scroll view.
     */
    public interface OnPPFragmentInteractionListener extends View.OnScrollChangeListener
    {
        void onGetPPError(Exception error);

        void onPPServerError(String error);

        void onPPResponse(boolean canScroll);
    }
}
