/*
 * Loads an article from a server whose base URL is the SWT domain in settings, filtered by the
 * area code of the query locale, and shows its title and HTML body in a scrolling text view. When
 * the host context implements OnPIMFragmentInteractionListener, it becomes the listener. That
 * listener receives fetch errors, server errors, a scroll flag after a successful load, and the
 * view's scroll changes. Every onResume sends a new request.
 */
package jp.co.draratro.support.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.server.request.SWTPIMRequest;
import jp.co.draratro.support.server.response.SWTPIMResponse;
import jp.co.draratro.support.server.response.SWTPIMResult;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.server.Server;

public class PIMFragment extends BaseFragment
{
    private TextView text;
    private TextView title;
    private ScrollView scrollView;
    /**
     * Set only when the host context implements the interface; onCreateView also installs it as
     * the scroll view's change listener.
     */
    private OnPIMFragmentInteractionListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OnPIMFragmentInteractionListener)
        {
            listener = (OnPIMFragmentInteractionListener) context;
        }
    }

    /**
     * True when the text's total line height exceeds the scroll view's height; for example, 40
     * lines of 30 px make 1200 px, which gives true against a 1000 px view.
     */
    public boolean canScroll()
    {
        int lineHeight = text.getLineHeight();
        return (text.getLineCount() * lineHeight > scrollView.getHeight());
    }

    public void getPIM()
    {

        SettingsHelper settings = SettingsHelper.getHelper(requireContext());
        String swtDomain = settings.getUrls().getSwtDomain();
        // The server returns the swtDomain captured when getPIM ran and sends JSON; it does not
        // mark itself as a debug server and does not ignore certificate errors.
        Server swtServer = new Server()
        {
            @Override
            public String getBaseUrl()
            {
                return swtDomain;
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
        Connection connection = new Connection(swtServer, null);


        SWTPIMRequest pimRequest = new SWTPIMRequest();

        Locale currentLocale = settings.getQueryLocale();
        String areaFilter = CountryHelper.getInstance(requireContext()).getAreaCode(currentLocale);
        // Logs the area code sent with the request.
        Log.i("Remy", "getPIM::areaFilter::" + areaFilter);
        pimRequest.setLocale(areaFilter);


        connection.sendRequest(pimRequest, new ResponseListener<SWTPIMResult>()
        {
            @Override
            public void onError(Exception error)
            {
                listener.onGetPIMError(error);
            }

            @Override
            public void onSuccess(SWTPIMResult response)
            {
                // A null result is reported as a server error and nothing is shown.
                if (response == null)
                {
                    listener.onPIMServerError("SWTSearchResult is null");
                    return;
                }

                String articleTitle = response.getTitle();
                // A null title leaves the current title text unchanged.
                if (articleTitle != null)
                {
                    setTitle(articleTitle);
                }

                List<SWTPIMResponse> responses = response.getBody();

                // Only the first body entry is shown. A missing or null first entry is reported as a
                // server error.
                SWTPIMResponse firstResponse = responses.isEmpty() ? null : responses.get(0);
                if (firstResponse == null)
                {
                    listener.onPIMServerError("SWTSearchResponse is null");
                    return;
                }

                String content = firstResponse.getContent();
                // A null body becomes an empty string, so the text is cleared and the listener is
                // still told whether it scrolls.
                if (content == null)
                {
                    content = "";
                }

                setText(content);

                // The scroll flag is computed right after the new text is set.
                listener.onPIMResponse(canScroll());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.pp_agree, null);
        scrollView = (ScrollView) view.findViewById(R.id.pp_agree_scroll);
        scrollView.setOnScrollChangeListener(listener);
        title = (TextView) view.findViewById(R.id.pp_agree_title);
        text = (TextView) view.findViewById(R.id.pp_agree_text);
        // LinkMovementMethod makes links in the HTML shown by setText respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getPIM();
    }

    public void setText(String content)
    {
        // Parses the content as HTML in legacy mode.
        text.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
    }

    public void setTitle(String articleTitle)
    {
        title.setText(articleTitle);
    }

    /**
     * Implemented by the host; it extends OnScrollChangeListener so the same object can also
     * follow the scroll view.
     */
    public interface OnPIMFragmentInteractionListener extends View.OnScrollChangeListener
    {
        void onGetPIMError(Exception error);

        void onPIMServerError(String error);

        void onPIMResponse(boolean canScroll);
    }
}
