/*
 * Horizontal strip of goods images. The name passed at construction becomes the content
 * description.
 */
package cn.jalsanor.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalsanor.R;
import cn.jalsanor.util.domain.ImageResource;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页分类中的一排商品图片
 */
public class HomeCategoryViewItem extends LinearLayout {

	public HomeCategoryViewItem(Context context, String name) {
		super(context);
		setContentDescription(name);
	}

	public void fillContent(Context context, List<ImageResource> images) {
		// Clearing first lets a reused strip be refilled rather than grow with every call.
		removeAllViews();
		FinalBitmap fb = FinalBitmap.create(context);
		for (ImageResource image : images) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Width 0 with weight 1 shares the width equally, so three images each take a third;
			// the height is fixed at 240 pixels.
			addView(imageView, new LayoutParams(0, 240, 1));
			fb.display(imageView, image.getOrginUrl(), R.drawable.image_loading, R.drawable.load_failed);
		}
	}
}
