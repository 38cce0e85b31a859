/*
 * Hosts the device-search screen, which holds a category grid, an other-sites list, NFC status
 * panels, a search entry and a model-number help link. Each of these is wired in onCreateView to
 * launch its own activity. The fragment is added as error observer on both category views, and on
 * start it registers with the event bus and loads the grid. NFC panel visibility is recomputed on
 * every resume. The scroll position saved on pause is reapplied after work already queued on the
 * view. reload() refetches both category views.
 */
package jp.co.draratro.support.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratro.sel.util.ViewUtils;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.OneTouchInfoActivity;
import jp.co.draratro.support.activity.ProductSearchActivity;
import jp.co.draratro.support.activity.WhereIsModelNumberActivity;
import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.nfc.NfcHelper;
import jp.co.draratro.support.view.CategoryGridView;
import jp.co.draratro.support.view.CategoryListView;

public class SearchDevicesFragment extends BaseFragment {

    View rootView;
    CategoryGridView categoryGridView;
    CategoryListView otherSitesListView;

    View nfcEnabledView;
    View nfcDisabledView;
    TextView nfcSettingsLink;
    TextView nfcInfoLink;

    View searchButton;

    TextView whereIsModelNumberLink;

    ScrollView scrollViewContainer;
    /**
     * Vertical scroll offset saved in onPause and reapplied in onResume. It starts at 0, so the
     * first showing is at the top, and it lasts only as long as this fragment instance.
     */
    private int yPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.search_devices_view, null);
        categoryGridView = (CategoryGridView) ViewUtils.findViewById(rootView, R.id.categoryGridView);
        // add(this) compiles only because this fragment is an AsyncErrorObserver. Load failures
        // relayed by either category view therefore reach it.
        categoryGridView.getErrorObservers().add(this);
        otherSitesListView = (CategoryListView) ViewUtils.findViewById(rootView, R.id.otherSitesListView);
        otherSitesListView.getErrorObservers().add(this);

        nfcEnabledView = ViewUtils.findViewById(rootView, R.id.nfcEnabled);
        nfcDisabledView = ViewUtils.findViewById(rootView, R.id.nfcDisabled);
        nfcSettingsLink = (TextView) ViewUtils.findViewById(rootView, R.id.goToNfcSettings);
        nfcSettingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system NFC settings page, where the user can switch NFC on.
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
        });
        // Underline styling marks this TextView as a tappable link; the info and model-number
        // links get the same treatment.
        nfcSettingsLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        nfcInfoLink = (TextView) ViewUtils.findViewById(rootView, R.id.goToNfcInfo);
        nfcInfoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OneTouchInfoActivity.class);
                startActivity(intent);
            }
        });
        nfcInfoLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        searchButton = ViewUtils.findViewById(rootView, R.id.searchText);
        // A touch listener is used instead of a click listener, so the search activity opens on
        // ACTION_DOWN. Returning true consumes every touch event, so the view's own touch handling
        // (click and focus from touch) never runs.
        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getActivity(), ProductSearchActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });

        whereIsModelNumberLink = (TextView) ViewUtils.findViewById(rootView, R.id.whereIsModelNumber);
        whereIsModelNumberLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), WhereIsModelNumberActivity.class));
            }
        });
        whereIsModelNumberLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        scrollViewContainer = (ScrollView) ViewUtils.findViewById(rootView, R.id.scrollContainer);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
        // Only the grid is loaded here; the other-sites list is loaded only through reload().
        categoryGridView.load();
        searchButton.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so that returning from any activity launched by this screen shows the same
        // part of the page.
        yPos = scrollViewContainer.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();
        // NFC can be toggled in system settings while this screen is paused, for example through
        // the settings link, so the panels are recomputed on every resume.
        manageNfcViews();

        // post runs the scroll after work already queued on the view's message loop, such as a
        // pending layout. By then the content height is known when scrollTo clamps the offset.
        scrollViewContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollViewContainer.scrollTo(0, yPos);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the grid's error relay, then lets the grid leave the bus and
        // its adapter.
        categoryGridView.getErrorObservers().remove(this);
        categoryGridView.onDestroy();
    }


    /**
     * Needs onCreateView to have run, since both view fields are assigned there.
     */
    public void reload() {
        categoryGridView.load();
        otherSitesListView.load();
    }

    /**
     * Handles three states. NFC unsupported hides both panels, supported and on shows only the
     * enabled panel, and supported and off shows only the disabled panel.
     */
    void manageNfcViews() {
        NfcHelper nfcHelper = NfcHelper.getHelper(getActivity(),
                AnalyticsHelper.getHelper(getActivity().getApplicationContext()));
        if (nfcHelper.isNfcSupported() == true) {
            if (nfcHelper.isNfcEnabled() == true) {
                nfcDisabledView.setVisibility(View.GONE);
                nfcEnabledView.setVisibility(View.VISIBLE);
            } else {
                nfcDisabledView.setVisibility(View.VISIBLE);
                nfcEnabledView.setVisibility(View.GONE);
            }
        } else {
            nfcDisabledView.setVisibility(View.GONE);
            nfcEnabledView.setVisibility(View.GONE);
        }
    }
}
