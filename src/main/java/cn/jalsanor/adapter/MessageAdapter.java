/*
 * Lists MessageBean entries as rows showing time, title and image. A click on the image area opens
 * MessageDetaiActivity with the message's id, time, title, content and isParent set to true. Rows
 * are built once per position and kept in lmap, so later calls return the cached view and ignore
 * convertView. setData clears that cache so the next pass rebuilds rows from the new list.
 * getCount treats a null list as empty.
 */
package cn.jalsanor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalsanor.R;
import cn.jalsanor.activity.MessageDetaiActivity;
import cn.jalsanor.domain.MessageBean;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> lists;
	private FinalBitmap fb;
	/**
	 * Maps each position to the row built for it; it keeps every row built since the last setData.
	 */
	HashMap<Integer,View> lmap = new HashMap<Integer, View>();
	private Context mContext;
	private LayoutInflater inflater ;
	public MessageAdapter(Context context,List<MessageBean> lists){
		this.mContext = context;
		this.lists = lists;
		fb = FinalBitmap.create(mContext);
		inflater = LayoutInflater.from(mContext);
	}
	
	
	/**
	 * Drops the cached views so that rows are built again from the new data. Does not notify the
	 * list, so the caller refreshes it.
	 */
	public void setData(List<MessageBean>  mlists)
	{
		this.lists = mlists;
		lmap.clear();
	}

	public int getCount() {
		return lists==null?0:lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		  // Parses the message id as an integer, so a non-numeric id throws NumberFormatException
		  // before any row is built or returned.
		  final int type = Integer.parseInt(lists.get(position).getId());
		  View mView = null;
		  // On a cache hit the stored row comes back as built, showing the data it had at that
		  // time.
		  if (lmap.get(position) == null) {
			   	ViewHolder holder = new ViewHolder();
	            mView = inflater.inflate(R.layout.item_message_type0, parent,false);
	            holder.time = (TextView) mView.findViewById(R.id.time);
	            holder.title = (TextView) mView.findViewById(R.id.title);
	            holder.image = (ImageView) mView.findViewById(R.id.imageView);
	            holder.img_layout = (RelativeLayout)mView.findViewById(R.id.img_layout);

				// Time, title and content are captured as finals so the click listener below can
				// still pass them along later.
				final String timeStr = lists.get(position).getTime();
				holder.time.setText(timeStr);
				fb.display(holder.image,lists.get(position).getImgUrl());
				
				final  String title = lists.get(position).getTitle();
				final String content = lists.get(position).getContent();
				holder.title.setText(title);
					// The id rides in the tag of the clicked layout and is read back from it in
					// onClick.
					holder.img_layout.setTag(lists.get(position).getId());
					holder.img_layout.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
							  String id = (String) v.getTag();
							  // For a message with id "7", the detail screen gets id "7" plus this
							  // row's time, title and content, with isParent true.
							  mContext.startActivity(new Intent(mContext, MessageDetaiActivity.class).putExtra("id", id).putExtra("time", timeStr).putExtra("title", title).putExtra("content", content).putExtra("isParent", true));
						}
					});
				lmap.put(position, mView);
	            // The holder is only attached to the view; later calls return the cached view
	            // without reading it.
	            mView.setTag(holder);
		  }else{
	            mView = lmap.get(position);
		  }
          return mView;
	}
	public  class ViewHolder {
		private TextView time;
		private TextView title;
		private ImageView image;
		private RelativeLayout img_layout;
	}

}
