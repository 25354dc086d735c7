/*
 * Binds a list of products to discount rows in a ListView adapter. getView inflates a row only
 * when none is recycled, caches its views in an Item stored as the view tag, and then rebinds the
 * product at that position on every call. Each bind sets the struck-through original price, the
 * final price, the cached icon or a default, the title, and a discount badge. The badge's
 * background and text both come from the ratio of the final price to the original price. The list
 * is kept by reference, so getCount follows its current size.
 */
package com.brivarix.sdd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mars.util.MBitmapCacheManager;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Product;
import com.brivarix.sdd.util.Contacts;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ZkAdapter extends BaseAdapter
{
	private ArrayList<S_Product> s_products;
	private Context mContext;
    /**
     * Rounds the price ratio to one decimal place before it is turned into a tenths count for the
     * badge.
     */
    DecimalFormat df = new DecimalFormat("0.0");

	public ZkAdapter(Context context, ArrayList<S_Product> list)
	{
		mContext = context;
		s_products = list;
	}
	
	@Override
	public int getCount()
	{
		return s_products.size();
	}

	@Override
	public Object getItem(int position)
	{
		return s_products.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Item item = null;
		if (view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.revolume_adapter, null);

			item = new Item();
			item.img = (ImageView)view.findViewById(R.id.revolume_iv_icon);

			item.tv_name = (TextView)view.findViewById(R.id.revolume_tv_name);
			item.tv_price = (TextView)view.findViewById(R.id.revolume_tv_price);
			item.tv_src_price = (TextView)view.findViewById(R.id.revolume_tv_src_price);
			item.tv_zk_count = (TextView)view.findViewById(R.id.revolume_tv_zk_count);

			view.setTag(item);
		}
		// Read back for both fresh and recycled rows, so the binding below always works on the
		// cached views.
		item = (Item) view.getTag();

		S_Product product = s_products.get(position);

		// Stored under its own key, so it does not replace the Item tag set without a key.
		view.setTag(R.id.ALT, product);

		// setFlags replaces every paint flag with strike-through alone, which is why anti-aliasing
		// is turned back on right after.
		item.tv_src_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		item.tv_src_price.getPaint().setAntiAlias(true);//抗锯齿
		item.tv_src_price.setText("原价 ￥" + product.reserve_price);
		item.tv_price.setText("折后 ￥" + product.zk_final_price);

        Bitmap bitmap = MBitmapCacheManager.getIntant(mContext).getBitmap(product.icon_key);
        // A missing or recycled bitmap falls back to the default product icon, and the product's
        // icon key is cleared to an empty string.
        if (bitmap == null || bitmap.isRecycled())
        {
            bitmap = Contacts.ICON_DEFAULT_PRODUCT;
            product.icon_key = "";
        }
        item.img.setImageBitmap(bitmap);

		item.tv_name.setText(product.title);

        // Both prices are stored as strings and parsed here; a non-numeric string throws
        // NumberFormatException out of getView.
        float zk_final_price = Float.parseFloat(product.zk_final_price);
        float reserve_price = Float.parseFloat(product.reserve_price);
        float zk = zk_final_price / reserve_price;
        // A ratio of 0.59 or below gets the alternate badge. For example, 45 over 90 gives 0.5 and
        // selects pic_youhuiquan2, while 72 over 90 gives 0.8 and selects pic_youhuiquan.
        if(zk <= 0.59){
            item.tv_zk_count.setBackgroundResource(R.drawable.pic_youhuiquan2);
        }else{
            item.tv_zk_count.setBackgroundResource(R.drawable.pic_youhuiquan);
        }

        String zk_str = df.format(zk);
        // Tenths of the original price, so 0.7 formats as "0.7" and becomes "7 折", and 0.96 as
        // "1.0" and "10 折".
        zk_str = Integer.parseInt(zk_str.replaceAll("\\D", "")) + " 折";
        SpannableStringBuilder builder = new SpannableStringBuilder(zk_str);//创建一个SpannableString对象
        RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(0.6f);//0.6f表示默认字体大小的0.6倍
        //setSpan(what, start, end,  flags)  what要设置的字体大小,start起始位置,end结束位置
        builder.setSpan(sizeSpan1, zk_str.length()-1, zk_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        item.tv_zk_count.setText(builder);
        // Kept so code that holds the Item tag can reach the product currently bound to the row.
        item.product = product;

		return view;
	}

	public class Item
	{
		public  ImageView img;

		public  TextView tv_zk_count;
		public  TextView tv_price;
		public  TextView tv_src_price;

		public  TextView tv_name;

		public S_Product product;
	}

}
