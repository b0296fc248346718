/*
 * Supplies the pager's pages: positions 0, 1 and 2 map to FragmentCreations, FragmentOne and
 * FragmentTwo, each created on first request and then reused. The page count and titles come from
 * the lists filled by add.
 */
package com.garsarex.mymocktest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> strings = new ArrayList<>();
    private Fragment frgOne, frgTwo, frgThree;

    ViewPagerAdapter(@NonNull FragmentManager fm) {
        // Only the visible page is resumed; the others stop at the started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    }

    @Override
    public Fragment getItem(int position) {



        switch (position)
        {
            case 0:
                if(frgOne==null)
                {
                    frgOne=new FragmentCreations();

                }

                return frgOne;
            case 1:
                if(frgTwo==null)
                {
                    frgTwo=new FragmentOne();

                }

                return frgTwo;

            case 2:
                if(frgThree==null)
                {
                    frgThree=new FragmentTwo();
                }
                return frgThree;
        }

        // Positions above 2 get null.
        return null;

    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    /**
     * Call in page order, since the title at index n is shown for position n and each call raises
     * the count by one.
     */
    void add(Fragment fragment, String s)
    {
        fragments.add(fragment);
        strings.add(s);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return strings.get(position);
    }
}
