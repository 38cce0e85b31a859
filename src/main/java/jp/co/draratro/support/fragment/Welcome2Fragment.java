/*
 * Builds the second onboarding page by reusing the first page's layout with a different title
 * string, then loads a different drawable into its image view through the shared PicassoHelper
 * instance.
 */
package jp.co.draratro.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.draratro.support.R;
import jp.co.draratro.support.util.PicassoHelper;

public class Welcome2Fragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.welcome_page_1, null);
        TextView titleView = (TextView) view.findViewById(R.id.welcome_page_1_title);
        titleView.setText(R.string.Continue_title2);

        ImageView viewPic = (ImageView) view.findViewById(R.id.welcome_page_1_pic);
        // The load is posted 10 ms later on the view's queue, so it runs on the main thread after
        // onCreateView has returned; getActivity() is evaluated only when the runnable runs.
        viewPic.postDelayed(new Runnable() {
            @Override
            public void run() {
                PicassoHelper.getInstance(getActivity()).load(R.drawable.onboarding2).into(viewPic);
            }
        }, 10);

        return view;
    }
}
