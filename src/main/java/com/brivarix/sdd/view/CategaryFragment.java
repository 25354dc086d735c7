/*
 * Shows one category tab in a ViewFlipper that switches between content (child 0), a loading
 * animation (child 1) and an error state with a reload button (child 2). load fetches the index
 * for its S_Type and caches the first result on that type, then setAdapter builds a header grid of
 * sub-category icons and a product grid. Icons and product pictures are downloaded on
 * MThreadManager workers and stored in MBitmapCacheManager. The workers post messages to mHandler,
 * which refreshes the views, and each time scrolling comes to rest the pictures for the rows on
 * screen are loaded again.
 */
package com.brivarix.sdd.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mars.util.MBitmapCacheManager;
import com.mars.util.MObjectNetWorkUtil;
import com.mars.util.MThreadManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.activity.BrowerActivity;
import com.brivarix.sdd.activity.ProductListActivity;
import com.brivarix.sdd.adapter.CategaryAdapter;
import com.brivarix.sdd.bean.S_Index;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.bean.S_Type;
import com.brivarix.sdd.bean.S_Type_Child;
import com.brivarix.sdd.util.Contacts;
import com.brivarix.sdd.util.SddDataNetUtil;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CategaryFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener
{

    private BaseAdapter mAdapter;
    private GridViewWithHeaderAndFooter mListView;
    private S_Type mType;

    private Button btn_reload;
    private ViewFlipper mView;
    /**
     * Stay -1 until onCreateView sets them; loadImg passes them as the target size when it
     * downloads product pictures.
     */
    private int icon_width = -1;
    private int icon_height = -1;

    /**
     * The category arrives through the constructor rather than fragment arguments, hence the lint
     * suppression. The object is kept by reference, so the index that load caches on it is seen by
     * anyone else holding the same S_Type.
     */
    public CategaryFragment(S_Type type)
    {
        mType = type;
    }

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mView = (ViewFlipper) inflater.inflate(R.layout.main_categary, container, false);
        mListView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.main_product_lv_content);
        btn_reload = (Button) mView.findViewById(R.id.main_categary_btn_reload);
        mListView.setOnScrollListener(this);
        btn_reload.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Half the screen width less 10 px, giving a square; for example, a 1080 px wide screen
        // gives (1080 - 10) / 2 = 535 px per side.
        icon_width = icon_height = (dm.widthPixels - 10) / 2;
        // Runs after mView and mListView are assigned, because both load and setAdapter use them.
        load();
        return mView;
    }

    private void load()
    {
        // The index is fetched at most once per S_Type; a non-null mIndex skips the network and
        // builds the grids at once.
        if (mType.mIndex == null)
        {
            mView.setDisplayedChild(1);
            ImageView img = (ImageView) mView.findViewById(R.id.layout_loading_img_loading);
            // The cast requires the loading image's drawable to be an AnimationDrawable; the
            // callback stops it whatever the result.
            final AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
            drawable.start();
            SddDataNetUtil.getI().reqIndex(mType.id, S_Index.class, new MObjectNetWorkUtil.OnDataLoadEndListener()
            {
                @Override
                public void onEnd(Object o)
                {
                    drawable.stop();
                    // A null result and an empty list both leave the error state showing, where
                    // the reload button calls load again.
                    if (o == null)
                    {
                        mView.setDisplayedChild(2);
                    } else
                    {
                        ArrayList<S_Index> indexs = (ArrayList<S_Index>) o;
                        if (indexs.size() <= 0)
                        {
                            mView.setDisplayedChild(2);
                        } else
                        {
                            // Only the first index of the response is used and cached on the type.
                            mType.mIndex = indexs.get(0);
                            setAdapter(mType.mIndex);
                        }
                    }
                }
            });
        } else
        {
            setAdapter(mType.mIndex);
        }
    }

    /**
     * Worker threads in setAdapter and loadImg post here, so every view change happens on this
     * handler's thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // product images loaded, refresh the list
                case Contacts.HANDLER_7:
                    notifyDataSetChanged();
                    break;
                // a category icon has been downloaded
                case Contacts.HANDLER_6:
                    // For HANDLER_6 the ImageView itself travels as msg.obj, and its tag is the
                    // S_Type_Child whose icon_key the worker has just filled in.
                    ImageView img = (ImageView) msg.obj;
                    S_Type_Child child = (S_Type_Child) img.getTag();
                    Bitmap icon = MBitmapCacheManager.getIntant(getContext()).getBitmap(child.icon_key);
                    if (icon == null || icon.isRecycled())
                    {
                        icon = Contacts.ICON_DEFAULT_CATEGARY;
                    }
                    img.setImageBitmap(icon);
                    break;
            }
        }
    };


    private ArrayList<ImageView> imgs;

    private void setAdapter(S_Index index)
    {
        // The network callback can arrive after the activity is finishing or gone; building views
        // is then skipped.
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        if (index.types != null && index.types.size() > 0)
        {
            // Four sub-categories go in each header row; for example, 10 types give ceil(10 / 4.0)
            // = 3 rows, and only 2 cells are filled in the last one.
            int line = (int) Math.ceil(index.types.size() / 4.0);
            imgs = new ArrayList<>();
            View headView = LayoutInflater.from(getContext()).inflate(R.layout.categary_header, null);
            LinearLayout lay_categary = (LinearLayout) headView.findViewById(R.id.ctg_ll_categary);
            for (int z = 0; z < line; z++)
            {
                LinearLayout child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.categary_header_item, null);
                for (int c = 0; c < child.getChildCount(); c++)
                {
                    // The index in types assumes four cells per row, matching the divisor above;
                    // cells past the end of the list are not made visible or bound.
                    int position = z * 4 + c;
                    if (position >= index.types.size())
                    {
                        break;
                    }
                    LinearLayout view = (LinearLayout) child.getChildAt(c);
                    view.setOnClickListener(this);
                    view.setVisibility(View.VISIBLE);
                    ImageView img = (ImageView) view.getChildAt(0);
                    TextView tv_title = (TextView) view.getChildAt(1);
                    S_Type_Child type = index.types.get(position);
                    tv_title.setText(type.name);
                    // The type is set as the tag of the cell for onClick, and of the image for the
                    // icon worker and the handler.
                    view.setTag(type);
                    // A cached icon is shown when there is one; otherwise the default icon shows
                    // until the worker's download arrives.
                    Bitmap icon = MBitmapCacheManager.getIntant(getContext()).getBitmap(type.icon_key);
                    if (icon == null || icon.isRecycled())
                    {
                        icon = Contacts.ICON_DEFAULT_CATEGARY;
                    }
                    img.setImageBitmap(icon);
                    imgs.add(img);
                    img.setTag(type);
                }
                lay_categary.addView(child);
            }
            // Added as a non-selectable header, so its row is not treated as a product item.
            mListView.addHeaderView(headView, null, false);
            if (imgs != null && imgs.size() > 0)
            {
                MThreadManager.getInstant().run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(300);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
                        for (ImageView img : imgs)
                        {
                            S_Type_Child type = (S_Type_Child) img.getTag();
                            // Each icon is downloaded at natural size (-1, -1), and its cache key
                            // is stored on the type so the handler, and later calls to setAdapter,
                            // can find it in the cache.
                            Bitmap icon = manager.downLoadBitmapNoThread(type.icon, -1, -1);
                            type.icon_key = manager.addLocalBitmap(icon);
                            if (mHandler != null)
                            {
                                mHandler.obtainMessage(Contacts.HANDLER_6, img).sendToTarget();
                            }
                        }
                    }
                });
            }
        }
        // The product grid always shows the first product group of the index, whether or not there
        // are sub-categories.
        mAdapter = new CategaryAdapter(getContext(), index.re_products.get(0).products);
        mListView.setAdapter(mAdapter);
        mView.setDisplayedChild(0);
        // The first picture pass is delayed by one second.
        loadImg(true);
    }

    /**
     * Looks only at the grid's attached child views, so only rows on screen get pictures; passing
     * true waits one second first. Products whose cached bitmap is missing or recycled are
     * downloaded at icon_width x icon_height and their new key saved on the product. A HANDLER_7
     * message is sent for every visible product, cached or not, and each one refreshes the
     * adapter.
     */
    public void loadImg(final boolean sleep)
    {
        if (mListView == null || mAdapter == null)
        {
            return;
        }
        MThreadManager.getInstant().run(new Runnable()
        {
            @Override
            public void run()
            {
                if (sleep)
                {
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
                for (int i = 0; i < mListView.getChildCount(); i++)
                {
                    View view = mListView.getChildAt(i);
                    if (view != null)
                    {
                        Object obj = view.getTag();
                        // Only views tagged with a CategaryAdapter.Item are handled, so views
                        // without such a tag are skipped.
                        if (obj != null && obj instanceof CategaryAdapter.Item)
                        {
                            CategaryAdapter.Item item = (CategaryAdapter.Item) obj;
                            S_Product product = item.product;
                            Bitmap icon = manager.getBitmap(product.icon_key);
                            if (icon == null || icon.isRecycled())
                            {
                                icon = manager.downLoadBitmapNoThread(product.pict_url, icon_width, icon_height);
                                product.icon_key = manager.addLocalBitmap(icon);
                            }
                            if (mHandler != null)
                            {
                                mHandler.obtainMessage(Contacts.HANDLER_7, CategaryFragment.this).sendToTarget();
                            }
                        }
                    }
                }
            }
        });
    }

    public void notifyDataSetChanged()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
        // Pictures load only when scrolling stops, and without the delay used on first display.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            loadImg(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    @Override
    public void onClick(View view)
    {
        // Any other clicked view is a sub-category cell whose tag was set in setAdapter.
        if (view.getId() == R.id.main_categary_btn_reload)
        {
            load();
        } else//点击 一级类目分类 或者是 二级类目 分类
        {
            S_Type_Child type = (S_Type_Child) view.getTag();
            Intent intent = new Intent(getContext(), ProductListActivity.class);
            intent.putExtra("TITLE", type.name);
            // The sub-category id is appended as the ptype query value.
            intent.putExtra("URL", "http://sdd.example/sdd_web_run/product?type=1&ptype=" + type.id);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Product rows carry their CategaryAdapter.Item as the view tag.
        Object obj = view.getTag();
        if (obj != null)
        {
            S_Product product = null;
            if (obj instanceof CategaryAdapter.Item)
            {
                product = ((CategaryAdapter.Item) obj).product;
            }
            Intent intent = new Intent(getContext(), BrowerActivity.class);
            intent.putExtra("TITLE", product.title);
            intent.putExtra("URL", product.item_url);
            intent.putExtra("ITEMID", product.num_iid);
            startActivity(intent);
        }
    }
}
