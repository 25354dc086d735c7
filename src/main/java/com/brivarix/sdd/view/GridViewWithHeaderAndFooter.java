package com.brivarix.sdd.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above the items and footer rows below them, scrolling with
 * the grid. Each header or footer takes a whole row of positions: the view itself in the first column,
 * empty fillers in the others. A short last item row is filled up so footers start on a row of their
 * own.
 */
public class GridViewWithHeaderAndFooter extends GridView
{
    private ArrayList<FixedView> mHeaders = new ArrayList<>();
    private ArrayList<FixedView> mFooters = new ArrayList<>();
    private Wrapper mWrapper;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable)
    {
        mHeaders.add(new FixedView(view, data, isSelectable));
        if (mWrapper != null)
        {
            mWrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view)
    {
        mFooters.add(new FixedView(view, null, true));
        if (mWrapper != null)
        {
            mWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        mWrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(mWrapper);
    }

    private int columns()
    {
        return Math.max(1, getNumColumns());
    }

    /**
     * Holds a header or footer in a frame as wide as the grid.
     */
    private class FixedView extends FrameLayout
    {
        Object data;
        boolean selectable;

        FixedView(View view, Object data, boolean selectable)
        {
            super(view.getContext());
            this.data = data;
            this.selectable = selectable;
            addView(view);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell as high as the cell before it in its row, since the grid starts the next row
     * below the row's last cell.
     */
    private static class Filler extends View
    {
        Filler(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? -1 : parent.indexOfChild(this);
            if (index > 0)
            {
                height = parent.getChildAt(index - 1).getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class Wrapper extends BaseAdapter
    {
        private ListAdapter mAdapter;

        Wrapper(ListAdapter adapter)
        {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver()
            {
                @Override
                public void onChanged()
                {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated()
                {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCount()
        {
            return mHeaders.size() * columns();
        }

        /**
         * The items' positions, rounded up to whole rows.
         */
        private int itemCount()
        {
            int columns = columns();
            return (mAdapter.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount()
        {
            return headerCount() + itemCount() + mFooters.size() * columns();
        }

        /**
         * The header or footer at position, or null for an item or filler position.
         */
        private FixedView fixedAt(int position)
        {
            int columns = columns();
            if (position % columns != 0)
            {
                return null;
            }
            if (position < headerCount())
            {
                return mHeaders.get(position / columns);
            }
            int footer = position - headerCount() - itemCount();
            return footer >= 0 ? mFooters.get(footer / columns) : null;
        }

        /**
         * The wrapped adapter's position, or -1 outside the items.
         */
        private int itemAt(int position)
        {
            int item = position - headerCount();
            return item >= 0 && item < mAdapter.getCount() ? item : -1;
        }

        @Override
        public Object getItem(int position)
        {
            FixedView fixed = fixedAt(position);
            int item = itemAt(position);
            return fixed != null ? fixed.data : item >= 0 ? mAdapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position)
        {
            int item = itemAt(position);
            return item >= 0 ? mAdapter.getItemId(item) : -1;
        }

        @Override
        public boolean isEnabled(int position)
        {
            FixedView fixed = fixedAt(position);
            int item = itemAt(position);
            return fixed != null ? fixed.selectable : item >= 0 && mAdapter.isEnabled(item);
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public int getViewTypeCount()
        {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position)
        {
            int item = itemAt(position);
            return item >= 0 ? mAdapter.getItemViewType(item) : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FixedView fixed = fixedAt(position);
            if (fixed != null)
            {
                return fixed;
            }
            int item = itemAt(position);
            if (item >= 0)
            {
                return mAdapter.getView(item, convertView, parent);
            }
            return new Filler(parent.getContext());
        }
    }
}
