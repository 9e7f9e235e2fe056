/*
 * Base for list rows built from JSON. The constructor inflates the given layout into the row
 * itself, create makes a new row of the same kind, and updateView fills it.
 */
package cn.jalsanor.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/**
 * 列表中的一行，由 JSON 数据填充；适配器以 create 为每一行生成新的一项
 */
public abstract class ItemView extends LinearLayout {

	public ItemView(Context context, int layoutId) {
		super(context);
		inflate(context, layoutId, this);
	}

	public abstract ItemView create(Context context);

	public abstract void updateView(JSONObject item);

	protected void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}
}
