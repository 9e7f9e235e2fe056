/*
 * Renders a list of CategoryGridviewBean as gridview_item cells, one per bean. Each cell shows the
 * name and the ¥-prefixed price as two lines of text, and FinalBitmap loads the image URL into the
 * picture view.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.domain.CategoryGridviewBean;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品格子：图片、名称和价格
 */
public class CategoryGridviewAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryGridviewBean> lists;
	private FinalBitmap fb;

	public CategoryGridviewAdapter(Context context, List<CategoryGridviewBean> lists) {
		this.context = context;
		this.lists = lists;
		// One FinalBitmap is created per adapter and reused by every getView call.
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells have both text and image set again on every call, so each cell reflects
		// the bean at its position.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		CategoryGridviewBean bean = lists.get(position);
		((TextView) view.findViewById(R.id.text)).setText(bean.getGoods_name() + "\n¥" + bean.getGoods_price());
		fb.display(view.findViewById(R.id.picture), bean.getGoods_image_url());
		return view;
	}
}
