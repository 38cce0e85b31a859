/*
 * Builds the first welcome page, with a fixed title and an onboarding image loaded through
 * PicassoHelper.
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

public class Welcome1Fragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.welcome_page_1, null);
        TextView title = (TextView) view.findViewById(R.id.welcome_page_1_title);
        title.setText(R.string.Continue_title1);
        final ImageView image = (ImageView) view.findViewById(R.id.welcome_page_1_pic);

        // The image load is posted to the image view to run 10 ms later, so the view is returned
        // before loading starts and the image appears afterwards.
        image.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PicassoHelper.getInstance(Welcome1Fragment.this.getActivity()).load(R.drawable.onboarding1).into(image);
            }
        }, 10);

        return view;
    }
}
