/*
 * Makes a JSON array of image entries appear endless: getCount reports Integer.MAX_VALUE and each
 * position wraps onto res with a modulo. Each view shows the entry's "image_url", with load_failed
 * for both loading and failure, and takes the entry's "goods_id" as its view id. setRes must run
 * before the view is drawn; it records the size in num and refreshes the list.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jalsanor.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.trendpower.view.SizeAwareImageView;

import net.tsz.afinal.FinalBitmap;

public class GoodTPGalleryAdapter extends BaseAdapter
{

	Context		mContext;
	JSONArray	res;
	private int	num;
	private FinalBitmap fb;

	public GoodTPGalleryAdapter(Context cnt)
	{
		this.mContext = cnt;
		fb = FinalBitmap.create(cnt);
	}

	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			// Inflated without a parent, and only when no view is handed in for reuse.
			view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null, false);
		}

		SizeAwareImageView img = (SizeAwareImageView) view.findViewById(R.id.home_img);
		// Wraps by size: with 4 entries, position 9 shows entry 9 % 4 = 1; an empty res makes the
		// modulo throw ArithmeticException.
		JSONObject object = res.getJSONObject(position % res.size());
		 
		fb.display(img, object.getString("image_url"), R.drawable.load_failed, R.drawable.load_failed);
		// The view id becomes the goods id, so a tap handler can read it back from the view.
		view.setId(object.getInteger("goods_id"));
		
		return view;
	}

	public int getNum()
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public JSONArray getRes()
	{
		return res;
	}

	public void setRes(JSONArray res)
	{
		this.res = res;
		this.setNum(res.size());
		this.notifyDataSetChanged();
	}
}
