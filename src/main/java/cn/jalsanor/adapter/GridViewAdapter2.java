/*
 * Draws a grid of six fixed category tiles. Each tile's background comes from a built-in list of
 * six drawables, while its label and tag come from the JSON array given to setData, matched by
 * position. The count follows the built-in list, so setData needs at least six entries with
 * "cate_name" and "cate_id" before the grid is drawn.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONArray;
import com.trendpower.view.SizeAwareImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GridViewAdapter2 extends BaseAdapter
{
	private LayoutInflater	inflater;
	FinalBitmap fb;
	JSONArray data;
	/**
	 * Six fixed tiles; their name strings are never shown by getView, only their drawables are
	 * used.
	 */
	private List<Item>			items	= new ArrayList<Item>();
	
	public GridViewAdapter2(Context context)
	{
		 inflater = LayoutInflater.from(context);  
		 fb = FinalBitmap.create(context);
		    items.add(new Item("Image 1", R.drawable.category1));
	        items.add(new Item("Image 2", R.drawable.category2));
	        items.add(new Item("Image 3", R.drawable.category3));
	        items.add(new Item("Image 4", R.drawable.category4));
	        items.add(new Item("Image 3", R.drawable.category5));
	        items.add(new Item("Image 4", R.drawable.category6));
		}

	@Override
	public int getCount()
	{
		return  items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item id is the tile's drawable resource id rather than its position; each tile uses
		// a different drawable.
		return  items.get(position).drawableId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new tile is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.gridview_item, parent, false);
        final SizeAwareImageView picture = (SizeAwareImageView) v.findViewById(R.id.picture);
        TextView name = (TextView) v.findViewById(R.id.text);
        picture.setBackgroundResource(items.get(position).drawableId);
        // The tag holds the category's "cate_id" as a string, so a tap handler can read it from
        // the tile, and the label at the same position comes from "cate_name".
        v.setTag(data.getJSONObject(position).getString("cate_id"));
        name.setText(data.getJSONObject(position).getString("cate_name"));
       
        return v;
	}
	 /**
	  * Pairs a label with the drawable resource used as tile background and item id.
	  */
	 private class Item
	    {
	        final String name;
	        final int drawableId;

	        Item(String name, int drawableId)
	        {
	            this.name = name;
	            this.drawableId = drawableId;
	        }
	    }


	public void setData(JSONArray data)
	{
		this.data = data;
	}
	
	
	
}
