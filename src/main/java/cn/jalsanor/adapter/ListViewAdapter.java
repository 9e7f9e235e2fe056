/*
 * Turns a JSON array into rows. A prototype ItemView creates fresh rows, and updateView fills each
 * row from the element at its position.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jalsanor.view.ItemView;

import com.alibaba.fastjson.JSONArray;

/**
 * JSON 数组的列表，每一行是一个由 item 生成的 ItemView
 */
public class ListViewAdapter extends BaseAdapter {

	private JSONArray data;
	/**
	 * This is only a prototype: its create method makes the row views, and the adapter never
	 * returns it as a row.
	 */
	private ItemView item;
	private Context context;

	public ListViewAdapter(JSONArray data, ItemView item, Context context) {
		this.data = data;
		this.item = item;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view came from this adapter and so is an ItemView.
		ItemView view = convertView == null ? item.create(context) : (ItemView) convertView;
		view.updateView(data.getJSONObject(position));
		return view;
	}
}
