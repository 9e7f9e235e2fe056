/*
 * Feeds an expandable list of categories from a JSON array whose entries carry "cate_name",
 * "picture", "cate_id" and a "sub_cate_list" array. Each group row shows the category name and
 * picture. A group that has subcategories gets exactly one child row: a three-column grid holding
 * all of them through GridViewAdapter. Tapping a grid cell, or expanding a group that has no
 * subcategories, stores an id in Common.PUBLIC_ID and opens a "goodslist" tab on JdscActivity's
 * TabHost. setData must run before the list asks for counts or views, because every method reads
 * the data field.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.activity.BaseActivity;
import cn.jalsanor.activity.GoodsListActivity;
import cn.jalsanor.activity.JdscActivity;
import cn.jalsanor.util.Common;
import cn.jalsanor.view.MyGridView;
import cn.jalsanor.view.SubCategoryViewItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.tsz.afinal.FinalBitmap;

public class ExpandListViewAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener
{
	private Context		parentContext;
	private JSONArray		data;                       //数据
	private ChildViewHolder	childHolder;
	private MyGridView	toolbarGrid;
	private GroupViewHolder	groupHolder;
	/**
	 * Image loader shared by all group rows: failed loads show image_loading, it uses three loader
	 * threads, and it has 1024*1024*50 = 52,428,800 bytes each of disk and memory cache.
	 */
	private FinalBitmap		fb;

	public ExpandListViewAdapter(Context mContext)
	{
		this.parentContext = mContext;
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.image_loading);
		fb.configBitmapLoadThreadSize(3);
		fb.configDiskCacheSize(1024 * 1024 * 50);
		fb.configMemoryCacheSize(1024 * 1024 * 50);
	}

	public void setData(JSONArray data)
	{
		this.data = data;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		JSONArray childsArray = data.getJSONObject(groupPosition).getJSONArray("sub_cate_list");
		// Collapses the subcategories into at most one child: 0 entries give 0 children, so no
		// grid shows, and 5 entries still give 1.
		return childsArray.size() == 0 ? 0 : 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)   //用于实例化gridview
	{
		// Only childPosition 0 is ever asked for, so the whole subcategory array goes into that
		// single grid.
		JSONArray childsArray = data.getJSONObject(groupPosition).getJSONArray("sub_cate_list");
		View tempView = null;
		if (convertView != null)
		{
			tempView = convertView;
		} else
		{
			LayoutInflater inflater = LayoutInflater.from(parentContext);
			tempView = inflater.inflate(R.layout.view, parent, false);
		}
		// A recycled view keeps its holder in its tag, so the grid lookup runs once per inflated
		// view; the grid's adapter is replaced on every call so it shows the current group's
		// subcategories.
		childHolder = (ChildViewHolder) tempView.getTag();
		if (childHolder == null)
		{
			childHolder = new ChildViewHolder();
			childHolder.toolbarGrid = (MyGridView) tempView.findViewById(R.id.GridView_toolbar);
			tempView.setTag(childHolder);
		}
		childHolder.toolbarGrid.setNumColumns(3);
		childHolder.toolbarGrid.setGravity(Gravity.CENTER);
		childHolder.toolbarGrid.setHorizontalSpacing(10);
		SubCategoryViewItem item = new SubCategoryViewItem(parentContext);
		GridViewAdapter adapter = new GridViewAdapter(childsArray, item, parentContext);
		childHolder.toolbarGrid.setAdapter(adapter);
		// Grid cell taps come back to this adapter's onItemClick.
		childHolder.toolbarGrid.setOnItemClickListener(this);
		return tempView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)  //用于实例化一级视图
	{
		View tempView = null;
		if (convertView != null)
		{
			tempView = convertView;
		} else
		{
			LayoutInflater inflater = LayoutInflater.from(parentContext);
			tempView = inflater.inflate(R.layout.category_item, parent, false);
		}

		groupHolder = (GroupViewHolder) tempView.getTag();
		ImageView imageView = (ImageView) tempView.findViewById(R.id.category_item_img);
		if (groupHolder == null)
		{
			groupHolder = new GroupViewHolder();
			groupHolder.imageView = (ImageView) tempView.findViewById(R.id.category_item_img);
			groupHolder.cateNameView = (TextView) tempView.findViewById(R.id.category_item_name);
			tempView.setTag(groupHolder);
		}
		JSONObject groupObject = data.getJSONObject(groupPosition);

		groupHolder.cateNameView.setText(groupObject.getString("cate_name"));
		String imgUrl = groupObject.getString("picture");
		if (imgUrl.startsWith("http://"))
		{
			fb.display(imageView, imgUrl);
		}

		return tempView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)    //根据组和组成员的位置返回一个与组成员相关联的数据
	{
		JSONArray childsArray = data.getJSONObject(groupPosition).getJSONArray("sub_cate_list");
		// Returns one subcategory object by childPosition, although the single child row shows the
		// whole array.
		return childsArray.getJSONObject(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)   //取得指定组成员的ID
	{

		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition)   //取得与给定组相关联的数据
	{
		return data.getJSONObject(groupPosition);
	}

	@Override
	public int getGroupCount()   //取得组的数量
	{

		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition)     //取得指定组的ID
	{

		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)   //指定位置的孩子是否可以选中
	{
		return true;
	}

	@Override
	public boolean hasStableIds()                //组和组成员的ID是否稳定
	{
		return true;
	}

	public class GroupViewHolder
	{
		private TextView	cateNameView;
		private ImageView	imageView;
	}

	public class ChildViewHolder
	{
		private MyGridView	toolbarGrid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped cell's view id, as decimal text, is stored in Common.PUBLIC_ID before the tab
		// opens; position and id are not used.
		Common.PUBLIC_ID = view.getId() + "";
		// The cast throws ClassCastException if the application's current base activity is not a
		// JdscActivity.
		JdscActivity parentActivity = (JdscActivity) BaseActivity.application.getBaseActivity();
		TabHost tabHost = parentActivity.tabHost;

		Intent intent = new Intent(parentContext, GoodsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Adds a tab spec tagged "goodslist" on every call, then switches to that tag.
		tabHost.addTab(tabHost.newTabSpec("goodslist").setIndicator("goodslist").setContent(intent));
		tabHost.setCurrentTabByTag("goodslist");
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
		super.onGroupExpanded(groupPosition);
		JSONObject groupObject = data.getJSONObject(groupPosition);
		JSONArray childsArray = groupObject.getJSONArray("sub_cate_list");
		// A group with no subcategories has no child row to tap, so expanding it acts as the tap:
		// its "cate_id" becomes the shared id and the goods list tab opens.
		if (childsArray.size() == 0)
		{
			Common.PUBLIC_ID = groupObject.getInteger("cate_id") + "";
			JdscActivity parentActivity = (JdscActivity) BaseActivity.application.getBaseActivity();
			TabHost tabHost = parentActivity.tabHost;

			Intent intent = new Intent(parentContext, GoodsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabHost.addTab(tabHost.newTabSpec("goodslist").setIndicator("goodslist").setContent(intent));
			tabHost.setCurrentTabByTag("goodslist");
		}
	}

}
