/*
 * Plain ImageView subclass with only the constructor used when inflating from XML layouts.
 */
package com.trendpower.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中使用的图片控件
 */
public class SizeAwareImageView extends ImageView {

	public SizeAwareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
