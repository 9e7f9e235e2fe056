/*
 * Grid cell for one sub-category in gridview_item. It sets cate_name as the text, loads the
 * picture URL through FinalBitmap and takes cate_id as its view id, so getId on the cell returns
 * the category id.
 */
package cn.jalsanor.view;

import android.content.Context;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

/**
 * 子分类格子：图片和名称，view id 为 cate_id
 */
public class SubCategoryViewItem extends ItemView {

	public SubCategoryViewItem(Context context) {
		super(context, R.layout.gridview_item);
	}

	@Override
	public ItemView create(Context context) {
		return new SubCategoryViewItem(context);
	}

	@Override
	public void updateView(JSONObject item) {
		setId(item.getIntValue("cate_id"));
		setText(R.id.text, item.getString("cate_name"));
		FinalBitmap.create(getContext()).display(findViewById(R.id.picture), item.getString("picture"));
	}
}
