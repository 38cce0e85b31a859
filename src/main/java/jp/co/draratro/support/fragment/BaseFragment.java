package jp.co.draratro.support.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.draratro.support.activity.BaseActivity;

import com.draratro.sel.observer.AsyncErrorObserver;

/**
 * Base class for fragments that relays errors to the activity.
 */
public class BaseFragment extends Fragment implements AsyncErrorObserver {
    /**
     * When errors occur, relay the error back to the activity.
     * @param error what went wrong
     */
    @Override
    public void onError(Throwable error) {
        // getActivity() is null when detached, which fails instanceof. Errors are dropped when
        // detached or when hosted outside a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onError(error);
        }
    }
}
