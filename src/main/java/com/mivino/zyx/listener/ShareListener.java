/*
 * Shows a short toast for each share outcome reported to this UMShareListener: success, failure or
 * cancel. The start of a share shows nothing, and the throwable passed to onError is neither shown
 * nor logged.
 */
package com.mivino.zyx.listener;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享回调，告诉用户分享的结果
 */
public class ShareListener implements UMShareListener {
	private Context context;

	public ShareListener(Context context) {
		this.context = context;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
	}
}
