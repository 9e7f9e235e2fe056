/*
 * Maps a JSON array of groups, each holding a "goods" array, onto an expandable list: one group
 * row per entry, drawn by CartViewItem, and one child row per goods entry, drawn by
 * ShopCarItemView. Every view is created anew on each call and convertView is never reused, so
 * rows always reflect the current list. setList swaps the array without notifying the list, so the
 * caller must refresh it.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.jalsanor.view.CartViewItem;
import cn.jalsanor.view.ShopCarItemView;

import com.alibaba.fastjson.JSONArray;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
	private JSONArray	list;
	private Context	mContext;

	public ExpandableListAdapter(JSONArray list, Context mContext)
	{
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getGroupCount()
	{
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return list.getJSONObject(groupPosition).getJSONArray("goods").size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return list.getJSONObject(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return list.getJSONObject(groupPosition).getJSONArray("goods").getJSONObject(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, and hasStableIds reports them as stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		CartViewItem groupView = new CartViewItem(mContext);
		groupView.updateView(list.getJSONObject(groupPosition));
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// A fresh row is filled from the goods object at the same group and child positions used
		// by getChild.
		ShopCarItemView childView = new ShopCarItemView(mContext);
		childView.updateView(list.getJSONObject(groupPosition).getJSONArray("goods").getJSONObject(childPosition));
		return childView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public JSONArray getList()
	{
		return list;
	}

	public void setList(JSONArray list)
	{
		this.list = list;
	}

}
