/*
 * Shows images in an ImageView, reading the file from a per-context image directory if it is
 * already there and otherwise fetching it with an HttpRequest and then reading it. One shared
 * instance keeps a cache of soft references to bitmaps, keyed by image name, so bitmaps can be
 * dropped under memory pressure and are then decoded from disk again.
 */
package com.mivino.zyx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private static AsyncImageLoader mLoader;
	private Map<String, SoftReference<Bitmap>> mImageCache;
	private Context context;

	private AsyncImageLoader() {
		mImageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static AsyncImageLoader getLoader(Context context) {
		if (mLoader == null) {
			mLoader = new AsyncImageLoader();
		}
		// Each call replaces the stored context, so the image directory comes from whichever
		// caller asked last.
		mLoader.context = context;
		return mLoader;
	}

	// 从本地加载图片
	private Bitmap loadImage(String dir, String imgName) {
		// A missing cache entry and a cleared soft reference both leave bitmap null here, and both
		// fall through to the disk read.
		Bitmap bitmap = null;
		// 从缓存中读取
		if (mImageCache.containsKey(imgName)) {
			SoftReference<Bitmap> softReference = mImageCache.get(imgName);
			bitmap = softReference.get();
		}
		// 缓存中没有则从磁盘读取
		if (bitmap == null) {
			String fullImgPath = dir + File.separator + imgName;
			bitmap = BitmapFactory.decodeFile(fullImgPath);
			// If decoding fails, a reference to null is cached, so the next call finds null and
			// tries the file again.
			mImageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	// 设置最终加载的图片
	public void setImage(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void loadImage(final ImageView imageView, String url) {
		final String imgName = Utils.getImgNameFromUrl(url);
		final String dir = Utils.getImgDir(context);
		// 如果图片已经存在，则不需要下载图片
		if (Utils.fileIsExists(dir, imgName)) {
			// 图片存在则加载本地图片
			Bitmap bitmap = loadImage(dir, imgName);
			setImage(imageView, bitmap);
		} else {
			// 图片不存在则从网上下载
			HttpRequest task = new HttpRequest(url, 1, dir, imgName,
					new OnHttpRequestListener() {

						@Override
						public void onResult(HttpResult result) {
							// The file is checked again before decoding, even after a success, and
							// a failed result leaves the view unchanged.
							if (result.code == HttpResult.TASK_RESULT_OK) {
								if (Utils.fileIsExists(dir, imgName)) {
									Bitmap bitmap = loadImage(dir, imgName);
									setImage(imageView, bitmap);
								}
							}
						}
					});
			task.execute();
		}

	}

}
