/*
 * Hosts a MessageListView and lets the user choose how its messages are sorted, through a
 * full-screen popup with four options. The options menu either opens that popup or starts
 * selection on the list. Touches on the popup rows are handled in onTouch: a press moves the check
 * mark and marks a change. A release stores the new sort key in SettingsHelper if a change was
 * marked, and 100 ms later closes the popup and reloads the list. showSortSet and onTouch share
 * the row views, curMenu and the popup field, and showSortSet replaces the views and curMenu each
 * time it opens the popup.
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
import jp.co.draratro.support.view.MessageListView;

public class MessageFragment extends BaseFragment implements View.OnTouchListener {
    /**
     * Created in onCreateView and null before that, which is why cancelDeleteMode and reload check
     * it.
     */
    private MessageListView messageListView;
    //messages display sort
    private SettingsHelper settings;
    private View menuDateDesc;
    private View menuDateAsc;
    private View menuNameDesc;
    private View menuNameAsc;
    /**
     * The row whose check mark is showing. While the popup is open it is always one of the four
     * rows.
     */
    private View curMenu;
    private PopupWindow msgSortSetting;
    /**
     * Set by a press on a row other than the checked one, and cleared once the release stores that
     * row's key. A release without it leaves the stored sort unchanged.
     */
    private boolean touchFlag;

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Kept in a field for onTouch, which writes the chosen sort key through it.
        if (settings == null) {
            settings = SettingsHelper.getHelper(requireContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        messageListView = new MessageListView((BaseActivity) getActivity());

        return messageListView;
    }

    public void cancelDeleteMode() {
        if (messageListView != null) {
            messageListView.cancelDeleteMode();
        }
    }

    public void reload() {
        if (messageListView != null) {
            // Called from onTouch after a sort choice, once the popup closes.
            messageListView.load();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the item as handled; other ids go to the default handling.
        if (id == R.id.options_menu_sort) {
            showSortSet();
            return true;
        } else if (id == R.id.options_menu_select) {
            messageListView.startSelectChoices();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSortSet() {
        View popupView = getLayoutInflater().inflate(R.layout.msg_sort_set, null);
        // Clicking the popup's root closes it and clears the field, which the delayed runnables in
        // onTouch check before dismissing.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                msgSortSetting.dismiss();
                msgSortSetting = null;
            }
        });

        //items touch
        popupView.findViewById(R.id.msg_sort_set_menu_content).setOnTouchListener(this);

        //sort date descending
        menuDateDesc = popupView.findViewById(R.id.msg_sort_menu_date_desc);
        // All four rows share one item layout, so each row's label and check mark are found by the
        // same ids inside it.
        menuDateDesc.setOnTouchListener(this);
        TextView text1 = (TextView) menuDateDesc.findViewById(R.id.msg_sort_set_menu_txt);
        text1.setText(R.string.Message_sort_NewToOld);
        //sort date ascending
        menuDateAsc = popupView.findViewById(R.id.msg_sort_menu_date_asc);
        menuDateAsc.setOnTouchListener(this);
        TextView text2 = (TextView) menuDateAsc.findViewById(R.id.msg_sort_set_menu_txt);
        text2.setText(R.string.Message_sort_OldToNew);
        //sort model name descending
        menuNameDesc = popupView.findViewById(R.id.msg_sort_menu_name_desc);
        menuNameDesc.setOnTouchListener(this);
        TextView text3 = (TextView) menuNameDesc.findViewById(R.id.msg_sort_set_menu_txt);
        text3.setText(R.string.Message_sort_ZToA);
        //sort model name ascending
        menuNameAsc = popupView.findViewById(R.id.msg_sort_menu_name_asc);
        menuNameAsc.setOnTouchListener(this);
        TextView text4 = (TextView) menuNameAsc.findViewById(R.id.msg_sort_set_menu_txt);
        text4.setText(R.string.Message_sort_AToZ);

        //Check the current sort method
        String curSort = SettingsHelper.getHelper(getActivity()).getMsgSort();
        // Maps the stored key to its row. "DateDesc" and any other unlisted string fall to the
        // date-descending row; for example, "DateAsc" checks the old-to-new row.
        if (curSort.equals("DateAsc")) {
            curMenu = menuDateAsc;
        } else if (curSort.equals("ModelNameDesc")) {
            curMenu = menuNameDesc;
        } else if (curSort.equals("ModelNameAsc")) {
            curMenu = menuNameAsc;
        } else {
            curMenu = menuDateDesc;//default
        }
        ImageView check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
        // Marks the current sort in the popup; onTouch moves this mark as rows are pressed.
        check.setVisibility(View.VISIBLE);

        // The popup fills the screen and is focusable; its transparent background lets the list
        // show behind the rows.
        msgSortSetting = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        msgSortSetting.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored to the list's root view, so showSortSet must only run after onCreateView has
        // created messageListView.
        msgSortSetting.showAtLocation(messageListView.getRootView(), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On release, a row stores its key only if the press changed the selection, then schedules
        // the close and reload. A release on the already-checked row skips the write but still
        // closes and reloads. Example: with DateDesc checked, press and release the A-to-Z row
        // (menuNameAsc). ACTION_DOWN moves the check and sets touchFlag, ACTION_UP stores
        // "ModelNameAsc", and 100 ms later the popup closes and the list reloads.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.msg_sort_menu_date_desc) {
                if (touchFlag) {
                    touchFlag = false;
                    //set current setting
                    settings.setMsgSort("DateDesc");
                }
                //dismiss after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A root click during the 100 ms delay may already have dismissed the
                        // popup and nulled the field, hence the null check.
                        if (msgSortSetting != null) msgSortSetting.dismiss();
                        //reload the messages which displaying
                        reload();
                    }
                }, 100);
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_date_asc) {
                if (touchFlag) {
                    touchFlag = false;
                    //set current setting
                    settings.setMsgSort("DateAsc");
                }
                //dismiss after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msgSortSetting != null) msgSortSetting.dismiss();
                        //reload the messages which displaying
                        reload();
                    }
                }, 100);
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_name_desc) {
                if (touchFlag) {
                    touchFlag = false;
                    //set current setting
                    settings.setMsgSort("ModelNameDesc");
                }
                //dismiss after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msgSortSetting != null) msgSortSetting.dismiss();
                        //reload the messages which displaying
                        reload();
                    }
                }, 100);
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_name_asc) {
                if (touchFlag) {
                    touchFlag = false;
                    //set current setting
                    settings.setMsgSort("ModelNameAsc");
                }
                //dismiss after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (msgSortSetting != null) msgSortSetting.dismiss();
                        //reload the messages which displaying
                        reload();
                    }
                }, 100);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On press, moves the check mark from curMenu to the pressed row and sets touchFlag.
            // Pressing the row that is already checked changes nothing. The four branches differ
            // only in the row and its key.
            if (v.getId() == R.id.msg_sort_menu_date_desc) {
                if (curMenu != menuDateDesc) {
                    //curMenu off
                    ImageView check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.INVISIBLE);
                    //menuDateDesc on
                    curMenu = menuDateDesc;
                    check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                // Returns true even when nothing changed, so this row keeps receiving the rest of
                // the gesture, including the ACTION_UP handled above.
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_date_asc) {
                if (curMenu != menuDateAsc) {
                    //curMenu off
                    ImageView check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.INVISIBLE);
                    //menuDateAsc on
                    curMenu = menuDateAsc;
                    check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_name_desc) {
                if (curMenu != menuNameDesc) {
                    //curMenu off
                    ImageView check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.INVISIBLE);
                    //menuNameDesc on
                    curMenu = menuNameDesc;
                    check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            } else if (v.getId() == R.id.msg_sort_menu_name_asc) {
                if (curMenu != menuNameAsc) {
                    //curMenu off
                    ImageView check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.INVISIBLE);
                    //menuNameAsc on
                    curMenu = menuNameAsc;
                    check = (ImageView) curMenu.findViewById(R.id.msg_sort_set_menu_check);
                    check.setVisibility(View.VISIBLE);
                    touchFlag = true;
                }
                return true;
            }
        }
        // Other actions, such as moves, and touches on views that are not rows, are left
        // unconsumed.
        return false;
    }
}
