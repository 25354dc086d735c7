/*
 * Home tab: a ViewPager of category pages with a tab strip indicator, a search bar and a cart
 * button. The category list comes from the application-level data when that is present, and
 * otherwise from a network request that reports back to this fragment. onEnd builds a HomeAdapter
 * over the types and ties the strip to the pager, or shows the error text when the data is null or
 * empty. The cart button goes through goToAli, so it opens only for a logged-in user.
 */
package com.brivarix.sdd.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mars.util.MObjectNetWorkUtil;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.SddApplication;
import com.brivarix.sdd.activity.SearchActivity;
import com.brivarix.sdd.adapter.HomeAdapter;
import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;

public class H_HomeFragment extends BaseFragment implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, ViewPager.OnPageChangeListener
{
    ViewPager viewPager;
    TabTipStripIndicator tabTipStripIndicator;
    private HomeAdapter mHomeAdapter;
    private ArrayList<S_Type> mTypes;

    TextView tv_error;
    LinearLayout lay_search;
    private View mView;
    private ImageView img_cart;

    // the inflated view is kept and reused on later calls
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // On reuse the kept view is removed from the given container and returned; the lookups,
        // listeners and start run only the first time.
        if (mView != null) {
            container.removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.h_home, container, false);
            viewPager = (ViewPager) mView.findViewById(R.id.main_vp_content);
            tabTipStripIndicator = (TabTipStripIndicator) mView.findViewById(R.id.main_ttsi_categary);
            tv_error = (TextView) mView.findViewById(R.id.main_tv_error);
            lay_search = (LinearLayout) mView.findViewById(R.id.main_ll_search);
            img_cart = (ImageView) mView.findViewById(R.id.h_home_img_cart);
            img_cart.setOnClickListener(this);
            lay_search.setOnClickListener(this);
            viewPager.addOnPageChangeListener(this);
            start();
        }
        return mView;
    }

    private void start()
    {
        SddApplication application = (SddApplication) getActivity().getApplication();
        // When the application already holds data, onEnd runs straight away on the same call
        // without a request.
        if (application.data == null)
        {
            SddDataNetUtil.getI().reqType(S_Type.class, this);
        } else
        {
            onEnd(application.data);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.main_ll_search:
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // The search screen is opened with the HOME extra set to "1".
                intent.putExtra("HOME", "1");
                startActivity(intent);
                break;
            case R.id.h_home_img_cart:
                goToAli("购物车", "https://h5.m.taobao.com/mlapp/cart.html");
                break;
        }
    }

    /**
     * Serves both the network callback and the direct call from start, so it must accept null, an
     * empty list or a list of S_Type.
     */
    @Override
    public void onEnd(Object o)
    {
        if (o == null)
        {
            tv_error.setVisibility(View.VISIBLE);
        } else
        {
            mTypes = (ArrayList<S_Type>) o;
            if (mTypes.size() <= 0)
            {
                tv_error.setVisibility(View.VISIBLE);
            } else
            {
                // The child fragment manager is used because the pages are hosted inside this
                // fragment.
                mHomeAdapter = new HomeAdapter(getContext(), mTypes, getChildFragmentManager());
                viewPager.setAdapter(mHomeAdapter);
                // The strip is attached after the adapter is set, so it sees the pages.
                tabTipStripIndicator.setViewPager(viewPager);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(final int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {

    }
}
