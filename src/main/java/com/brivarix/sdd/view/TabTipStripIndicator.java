/*
 * Builds one tappable TextView for each page of the pager's adapter, inside a horizontal
 * LinearLayout, and keeps the highlight in step with the pager. A tap calls setCurrentItem, and
 * the pager's onPageSelected calls select. select recolours every tab and scrolls the strip so the
 * chosen tab sits centred. setViewPager needs the pager to have its adapter already, and the tabs
 * reflect the page count at that moment.
 */
package com.brivarix.sdd.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivarix.sdd.R;

/**
 * Tab strip above a ViewPager: one tab per page, titled by the adapter's page title. A tap shows that
 * page, and the current page's tab is drawn in statuColor.
 */
public class TabTipStripIndicator extends HorizontalScrollView implements View.OnClickListener
{
    private LinearLayout mTabs;
    private ViewPager mPager;

    public TabTipStripIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // This is the single child a HorizontalScrollView allows, and all tabs go inside it.
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void setViewPager(ViewPager pager)
    {
        mPager = pager;
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = DensityUtil.getI(getContext()).dip2px(12);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            // The tag holds the tab's index, and onClick reads it back to choose the page.
            tab.setTag(i);
            tab.setOnClickListener(this);
            mTabs.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                select(position);
            }
        });
        // Highlights the starting page at once, because the listener only reacts to later
        // selections.
        select(pager.getCurrentItem());
    }

    @Override
    public void onClick(View view)
    {
        mPager.setCurrentItem((Integer) view.getTag());
    }

    private void select(int position)
    {
        for (int i = 0; i < mTabs.getChildCount(); i++)
        {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.statuColor : R.color.bottom_nor_color));
        }
        View current = mTabs.getChildAt(position);
        if (current != null)
        {
            // Centres the tab in the strip. For example, a tab at left 300 and 100 wide, in a
            // strip 400 wide, scrolls to 300 - (400 - 100) / 2 = 150. smoothScrollTo keeps the
            // result within the scrollable range.
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }
}
