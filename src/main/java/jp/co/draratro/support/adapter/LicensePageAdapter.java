/*
 * Gives a ViewPager2 its pages from a fragment list the caller builds beforehand: the page count
 * is the list size, and each position returns the fragment at that index. The list is kept as
 * passed, not copied.
 */
package jp.co.draratro.support.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments, one page per fragment in list order.
 */
public class LicensePageAdapter extends FragmentStateAdapter {

    private final List<Fragment> pages;

    public LicensePageAdapter(FragmentActivity activity, List<Fragment> pages) {
        super(activity);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
