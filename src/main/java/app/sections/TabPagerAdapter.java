/*
 * FragmentPagerAdapter calls getItem once per position it needs and keeps the fragment afterwards,
 * so each page's argument is fixed when the page is first created.
 */
package app.sections;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the three tab bars' pagers: each page is a SectionFragment with "section_number" set to
 * its position + 1. MainActivity fills the bars with its own tabs, one per database row, so the
 * count only has to be at least the largest number of tabs a bar can hold; a tab past the count
 * would select the last page instead of its own.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public static final int PAGE_COUNT = 100;

    public final Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Position 0 gives section_number 1 and position 4 gives 5, so a reader of the argument
     * subtracts one to get back the pager position.
     */
    @Override
    public Fragment getItem(int position) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
