/*
 * Backs the student pager with two parallel lists: fragments supplies each page and strings
 * supplies its tab title. add() appends to both lists, so position i in getItem and getPageTitle
 * refers to the same pair.
 */
package com.garsarex.mymocktest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Student pager: page i is the i-th fragment passed to add(), titled with its string.
 */
public class ViewPagerAdapter2 extends FragmentPagerAdapter {

    /**
     * Both lists grow only through add(), so they always have the same length, which getPageTitle
     * relies on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> strings = new ArrayList<>();

    ViewPagerAdapter2(@NonNull FragmentManager fm) {
        // Only the visible page is moved to the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Pages must be added in display order, because a page's position is its insertion index.
     */
    void add(Fragment fragment, String s) {
        fragments.add(fragment);
        strings.add(s);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return strings.get(position);
    }
}
