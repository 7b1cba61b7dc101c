/* Stand-in for the Umeng SDK: analytics, push, share and WeChat sign-in are not here. See README. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** A thumbnail is shown by no app here, so none is kept. */
public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
