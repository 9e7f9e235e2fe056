/*
 * Supplies one gallery page per ImageResource in the list. Each call inflates goods_detail_head
 * and loads the resource's original URL into its image view, passing load_failed as a ready
 * bitmap. getItem and getItemId carry no data, so callers can work only with positions.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jalsanor.R;
import cn.jalsanor.util.domain.ImageResource;

import com.trendpower.view.SizeAwareImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GalleryAdapter extends BaseAdapter
{
	private Context			context;
	private LayoutInflater	mInflater;
	private List<ImageResource> res;
	private FinalBitmap fb;
	
	public GalleryAdapter(Context context,List<ImageResource> res)
	{
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = res;
		fb = FinalBitmap.create(context);  
	}

	@Override
	public int getCount()
	{
		return this.res.size();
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
	public View getView(int position, View view, ViewGroup viewGroup)
	{
		// Inflates a new page on every call; the passed-in view is overwritten and not reused.
		view = mInflater.inflate(R.layout.goods_detail_head, viewGroup, false);
		SizeAwareImageView img = (SizeAwareImageView) view.findViewById(R.id.imgProduct);
		if(res.size() != 0) {
			// Decodes load_failed from resources on each call and hands that bitmap to display
			// together with the URL.
			Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.load_failed);
			fb.display(img, res.get(position).getOrginUrl(),mBitmap);
		}
		
		return view;
	}

	public List<ImageResource> getRes()
	{
		return res;
	}

	public void setRes(List<ImageResource> res)
	{
		// Replaces the list without notifying the gallery; the caller refreshes it.
		this.res = res;
	}

}
