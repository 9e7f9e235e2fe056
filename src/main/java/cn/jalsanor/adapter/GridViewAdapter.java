/*
 * A ListViewAdapter over a JSON array of sub-categories, whose cells come from the given
 * SubCategoryViewItem.
 */
package cn.jalsanor.adapter;

import android.content.Context;

import cn.jalsanor.view.SubCategoryViewItem;

import com.alibaba.fastjson.JSONArray;

/**
 * 子分类的格子
 */
public class GridViewAdapter extends ListViewAdapter {

	public GridViewAdapter(JSONArray data, SubCategoryViewItem item, Context context) {
		super(data, item, context);
	}
}
