/*
 * Maps a category list onto the home pager's pages. getCount, getItem and getPageTitle all index
 * the same list, which is kept by reference. A change to the list's size therefore changes what
 * the pager is told.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.view.CategaryFragment;
import com.brivarix.sdd.view.MainFragment;

import java.util.ArrayList;

/**
 * Home pager: one page per category, titled by its s_name. Page 0 is the featured MainFragment, every
 * other page a CategaryFragment.
 */
public class HomeAdapter extends FragmentPagerAdapter
{
    private ArrayList<S_Type> mTypes;

    public HomeAdapter(Context context, ArrayList<S_Type> types, FragmentManager fm)
    {
        super(fm);
        mTypes = types;
    }

    @Override
    public Fragment getItem(int position)
    {
        // The category is fetched before the branch, so page 0 also needs an entry. A position
        // past the end of the list throws IndexOutOfBoundsException.
        S_Type type = mTypes.get(position);
        if (position == 0)
        {
            return new MainFragment(type);
        }
        return new CategaryFragment(type);
    }

    @Override
    public int getCount()
    {
        return mTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTypes.get(position).s_name;
    }
}
