// Stand-in for afinal (net.tsz.afinal), which no package registry serves: loads an image from its URL on
// background threads into a view (an ImageView's image, another view's background), keeping decoded
// bitmaps in a memory cache, and shows the failure image when the load fails.
package net.tsz.afinal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static LruCache<String, Bitmap> memoryCache;
	private final Context context;
	private static ExecutorService loader;
	private int threadSize = 3;
	private int loadFailImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context.getApplicationContext());
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	/** Bitmaps are not written to disk here: the size is accepted and not used. */
	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configMemoryCacheSize(final int size) {
		synchronized (FinalBitmap.class) {
			memoryCache = newCache(size);
		}
		return this;
	}

	public void display(View view, String uri) {
		load(view, uri, 0, null, loadFailImage);
	}

	public void display(View view, String uri, Bitmap failBitmap) {
		load(view, uri, 0, failBitmap, 0);
	}

	public void display(View view, String uri, int loadingRes, int failRes) {
		load(view, uri, loadingRes, null, failRes);
	}

	/** Shows a cached bitmap at once; else the loading image (if any) until the load ends. */
	private void load(final View view, final String uri, int loadingRes, final Bitmap failBitmap, final int failRes) {
		final Resources res = context.getResources();
		Bitmap cached = cache().get(String.valueOf(uri));
		if (cached != null) {
			setImage(view, new BitmapDrawable(res, cached));
			return;
		}
		if (loadingRes != 0) {
			setImage(view, res.getDrawable(loadingRes));
		}
		loader(threadSize).execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] bytes = FinalHttp.readAll(new URL(uri).openStream());
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap != null) {
					cache().put(uri, bitmap);
				} else {
					bitmap = failBitmap;
				}
				final Drawable shown = bitmap != null ? new BitmapDrawable(res, bitmap)
						: failRes != 0 ? res.getDrawable(failRes) : null;
				mainHandler.post(new Runnable() {
					public void run() {
						if (shown != null) {
							setImage(view, shown);
						}
					}
				});
			}
		});
	}

	private static void setImage(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/** One pool of loader threads for the app, sized by the first FinalBitmap that loads. */
	private static synchronized ExecutorService loader(int threadSize) {
		if (loader == null) {
			loader = Executors.newFixedThreadPool(threadSize);
		}
		return loader;
	}

	private static synchronized LruCache<String, Bitmap> cache() {
		if (memoryCache == null) {
			memoryCache = newCache(8 * 1024 * 1024);
		}
		return memoryCache;
	}

	private static LruCache<String, Bitmap> newCache(int size) {
		return new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}
}
