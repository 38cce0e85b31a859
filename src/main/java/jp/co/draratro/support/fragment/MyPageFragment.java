/*
 * Shows the saved history list and a full-screen popup for choosing its sort order. onCreate reads
 * a SettingsHelper and onCreateView hands it to the HistoryListView it builds, so the settings
 * must exist before the view is made. The options menu either opens the sort popup or starts the
 * list's selection mode. In the popup, a touch-down on a row moves the check mark and arms
 * touchFlag. The matching touch-up saves the new sort key, and 100 ms later the popup closes and
 * the list reloads with the key now stored in settings.
 */
package jp.co.draratro.support.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.activity.BaseActivity;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.view.HistoryListView;

/**
 * Serves as the touch listener for every row of the sort popup, so onTouch receives events from
 * views created in showSortSet.
 */
public class MyPageFragment extends BaseFragment implements View.OnTouchListener
{
    private HistoryListView listView;
    /**
     * The open sort popup, or null after a click on its root view dismisses it; the delayed row
     * handlers check it for null before dismissing.
     */
    private PopupWindow modelSortSetting;
    /**
     * Sort keys stored through SettingsHelper.setModelSort and passed unchanged to the list's
     * database load.
     */
    public static final String DATE_DESC = "DateDesc";
    public static final String DATE_ASC = "DateAsc";
    public static final String MODEL_NAME_DESC = "ModelNameDesc";
    public static final String MODEL_NAME_ASC = "ModelNameAsc";
    /**
     * The row whose check mark is visible; touch-down compares it by identity with the four row
     * views to decide whether the choice changes.
     */
    private View curMenu;
    private View menuDateDesc;
    private View menuDateAsc;
    private View menuNameDesc;
    private View menuNameAsc;
    /**
     * Set on touch-down only when the choice changes and cleared on the following touch-up, so a
     * touch-up saves a sort key only after a change.
     */
    private boolean touchFlag;
    private SettingsHelper settings;

    private void showSortSet()
    {
        View view = getLayoutInflater().inflate(R.layout.msg_sort_set, null);
        // A click on the root view dismisses the popup and clears the field, so the next sort
        // request builds a fresh popup.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                modelSortSetting.dismiss();
                modelSortSetting = null;
            }
        });

        // The menu body and each row report touches to onTouch, which returns true only for the
        // four row ids and false for the body.
        view.findViewById(R.id.msg_sort_set_menu_content).setOnTouchListener(this);
        menuDateDesc = view.findViewById(R.id.msg_sort_menu_date_desc);
        menuDateDesc.setOnTouchListener(this);
        ((TextView) menuDateDesc.findViewById(R.id.msg_sort_set_menu_txt)).setText(R.string.Message_sort_NewToOld);

        menuDateAsc = view.findViewById(R.id.msg_sort_menu_date_asc);
        menuDateAsc.setOnTouchListener(this);
        ((TextView) menuDateAsc.findViewById(R.id.msg_sort_set_menu_txt)).setText(R.string.Message_sort_OldToNew);

        menuNameDesc = view.findViewById(R.id.msg_sort_menu_name_desc);
        menuNameDesc.setOnTouchListener(this);
        ((TextView) menuNameDesc.findViewById(R.id.msg_sort_set_menu_txt)).setText(R.string.Message_sort_ZToA);

        menuNameAsc = view.findViewById(R.id.msg_sort_menu_name_asc);
        menuNameAsc.setOnTouchListener(this);
        ((TextView) menuNameAsc.findViewById(R.id.msg_sort_set_menu_txt)).setText(R.string.Message_sort_AToZ);

        // Maps the stored key to its row; any value other than the three named keys, DATE_DESC
        // included, selects the newest-first row.
        String currentSort = settings.getModelSort();
        if (currentSort.equals(DATE_ASC))
            curMenu = menuDateAsc;
        else if (currentSort.equals(MODEL_NAME_DESC))
            curMenu = menuNameDesc;
        else if (currentSort.equals(MODEL_NAME_ASC))
            curMenu = menuNameAsc;
        else
            curMenu = menuDateDesc;
        ((ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check)).setVisibility(View.VISIBLE);

        // A full-size, focusable popup with a transparent background, anchored at the bottom-left
        // of the list's root view with no offset.
        modelSortSetting = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        modelSortSetting.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modelSortSetting.showAtLocation(listView.getRootView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    public void cancelDeleteMode()
    {
        // listView is null before onCreateView runs, so an early call does nothing.
        if (listView != null) listView.cancelDeleteMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Settings are fetched once per instance and reused by onCreateView and by every sort
        // change.
        if (settings == null)
            settings = SettingsHelper.getHelper(requireContext());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The content view is a HistoryListView built in code from the host activity, the shared
        // settings and this fragment, with no layout inflation.
        BaseActivity activity = (BaseActivity) getActivity();
        listView = new HistoryListView(activity, settings, this);
        return listView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Forwards the teardown to the list after the base class has handled it.
        listView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The sort item opens the popup and the select item starts choice selection on the list;
        // both return true, and any other item goes to the superclass.
        if (itemId == R.id.options_menu_sort)
        {
            showSortSet();
        }
        else if (itemId == R.id.options_menu_select)
        {
            listView.startSelectChoices();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any delete mode left open on the list is cancelled whenever the fragment pauses.
        cancelDeleteMode();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // On touch-up over a row, the sort key is saved only if touchFlag is set. For example,
        // with the list newest-first, pressing and releasing the oldest-first row works like this:
        // touch-down moves the check and sets the flag, touch-up stores DATE_ASC, and 100 ms later
        // the popup closes and reload loads with DATE_ASC. Releasing on the row that was already
        // checked saves nothing but still closes the popup and reloads.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            int id = v.getId();
            if (id == R.id.msg_sort_menu_date_desc)
            {
                if (touchFlag)
                {
                    touchFlag = false;
                    settings.setModelSort(DATE_DESC);
                }
                // The Handler is bound to the current thread's looper, so dismissal and reload run
                // 100 ms after this touch is consumed, with the moved check mark visible until
                // then.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (modelSortSetting != null) modelSortSetting.dismiss();
                        reload();
                    }
                }, 100);
                return true;
            }
            if (id == R.id.msg_sort_menu_date_asc)
            {
                if (touchFlag)
                {
                    touchFlag = false;
                    settings.setModelSort(DATE_ASC);
                }
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (modelSortSetting != null) modelSortSetting.dismiss();
                        reload();
                    }
                }, 100);
                return true;
            }
            if (id == R.id.msg_sort_menu_name_desc)
            {
                if (touchFlag)
                {
                    touchFlag = false;
                    settings.setModelSort(MODEL_NAME_DESC);
                }
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (modelSortSetting != null) modelSortSetting.dismiss();
                        reload();
                    }
                }, 100);
                return true;
            }
            if (id == R.id.msg_sort_menu_name_asc)
            {
                if (touchFlag)
                {
                    touchFlag = false;
                    settings.setModelSort(MODEL_NAME_ASC);
                }
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (modelSortSetting != null) modelSortSetting.dismiss();
                        reload();
                    }
                }, 100);
                return true;
            }
        }
        // Touch-down hides the old row's check, shows the touched row's and records that row in
        // curMenu; touching the row already checked changes nothing and leaves touchFlag as it
        // was.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int id = v.getId();
            if (id == R.id.msg_sort_menu_date_desc)
            {
                if (curMenu != menuDateDesc)
                {
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.INVISIBLE);
                    curMenu = menuDateDesc;
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            }
            if (id == R.id.msg_sort_menu_date_asc)
            {
                if (curMenu != menuDateAsc)
                {
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.INVISIBLE);
                    curMenu = menuDateAsc;
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            }
            if (id == R.id.msg_sort_menu_name_desc)
            {
                if (curMenu != menuNameDesc)
                {
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.INVISIBLE);
                    curMenu = menuNameDesc;
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            }
            if (id == R.id.msg_sort_menu_name_asc)
            {
                if (curMenu != menuNameAsc)
                {
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.INVISIBLE);
                    curMenu = menuNameAsc;
                    curMenu.findViewById(R.id.msg_sort_set_menu_check).setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            }
        }
        // Events other than touch-up and touch-down, and touches on views other than the four
        // rows, are not consumed.
        return false;
    }

    public void reload()
    {
        // Reads the sort key from settings at call time, so the list shows whichever order was
        // saved last.
        listView.loadFavoriteFromDb(settings.getModelSort());
    }
}
