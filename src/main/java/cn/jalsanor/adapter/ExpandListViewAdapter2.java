/*
 * Shows the "new_list" array of a JSON object in an expandable list. Each entry is a group row
 * with its "goods_name" and "default_image". While the array is non-empty, every group has one
 * child: a HomeCategoryViewItem holding the images of all entries. Every method reads the data
 * field, so setData must come before the list is attached or refreshed. When this adapter is set
 * as an item listener, onItemClick stores the tapped view's id in Common.PUBLIC_ID and opens a
 * "goodslist" tab; expanding a group triggers nothing beyond the base behaviour.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.content.Intent;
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
import cn.jalsanor.util.domain.ImageResource;
import cn.jalsanor.view.HomeCategoryViewItem;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExpandListViewAdapter2 extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener
{
	private Context		parentContext;
	private JSONObject		data;    //数据
	private ChildViewHolder	childHolder;
	private HomeCategoryViewItem	toolbarGrid;
	private GroupViewHolder	groupHolder;
	private FinalBitmap		fb;

	public ExpandListViewAdapter2(Context mContext)
	{
		this.parentContext = mContext;
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.image_loading);
		fb.configBitmapLoadThreadSize(3);
		fb.configDiskCacheSize(1024 * 1024 * 50);
		fb.configMemoryCacheSize(1024 * 1024 * 50);
	}

	public void setData(JSONObject data)
	{
		this.data = data;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		JSONArray childsArray = data.getJSONArray("new_list");
		// groupPosition is not consulted, so all groups share one count: 1 child whenever
		// "new_list" has any entry, otherwise 0.
		return childsArray.size() == 0 ? 0 : 1;
	}

	/**
	 * The holder is made once per view; the images are filled from the current data on every call.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)   //用于实例化gridview
	{
		JSONArray childsArray = data.getJSONArray("new_list");
		View tempView = null;
		if (convertView != null)
		{
			tempView = convertView;
		} else
		{
			// New child views are built in code as a HomeCategoryViewItem with the argument
			// "test"; the cast at the holder step needs any recycled convertView to be one too.
			tempView = new HomeCategoryViewItem(parentContext, "test");
		}
		childHolder = (ChildViewHolder) tempView.getTag();
		if (childHolder == null)
		{
			childHolder = new ChildViewHolder();
			// The holder points at the view itself, since the child view is the image widget.
			childHolder.toolbarGrid = (HomeCategoryViewItem) tempView;
			tempView.setTag(childHolder);
		}
		// Builds one ImageResource per entry in array order, each marked as needing a bitmap and
		// carrying that entry's "default_image" URL; three entries give three images, and every
		// group gets the same list.
		List<ImageResource> goodsImages = new LinkedList<ImageResource>();
		for (int j = 0; j < childsArray.size(); j++)
		{
			JSONObject obj = childsArray.getJSONObject(j);
			ImageResource image = new ImageResource();
			image.setNeedBitmap(true);
			image.setOrginUrl(obj.getString("default_image"));
			goodsImages.add(image);
		}
		childHolder.toolbarGrid.fillContent(parentContext, goodsImages);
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
		JSONArray group = data.getJSONArray("new_list");
		// The group position indexes the same array that supplies the child images, so group 2
		// shows entry 2's name and picture.
		JSONObject child = group.getJSONObject(groupPosition);
		groupHolder.cateNameView.setText(child.getString("goods_name"));
		String imgUrl = child.getString("default_image");
		if (imgUrl.startsWith("http://"))
		{
			fb.display(imageView, imgUrl);
		}

		return tempView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)    //根据组和组成员的位置返回一个与组成员相关联的数据
	{
		JSONArray childsArray = data.getJSONArray("new_list");
		// Returns the whole "new_list" array whatever the positions, matching the single child
		// that shows every entry.
		return childsArray;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)   //取得指定组成员的ID
	{

		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition)   //取得与给定组相关联的数据
	{
		return data.getJSONArray("new_list").getJSONObject(groupPosition);
	}

	/**
	 * One group per entry of "new_list".
	 */
	@Override
	public int getGroupCount()   //取得组的数量
	{

		return data.getJSONArray("new_list").size();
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
		private HomeCategoryViewItem	toolbarGrid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped view's id, as text, becomes the shared id; position and id are ignored.
		Common.PUBLIC_ID = view.getId() + "";
		// Throws ClassCastException if the current base activity is not a JdscActivity.
		JdscActivity parentActivity = (JdscActivity) BaseActivity.application.getBaseActivity();
		TabHost tabHost = parentActivity.tabHost;

		Intent intent = new Intent(parentContext, GoodsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A new "goodslist" tab spec is added on each tap, and the tab is then selected by that
		// tag.
		tabHost.addTab(tabHost.newTabSpec("goodslist").setIndicator("goodslist").setContent(intent));
		tabHost.setCurrentTabByTag("goodslist");
	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{
		// Only the base behaviour runs; expansion opens no tab here.
		super.onGroupExpanded(groupPosition);
	}

}
