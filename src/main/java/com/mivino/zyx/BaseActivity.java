package com.mivino.zyx;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;

/**
 * Base of the screens. Requests report to onResult, which subclasses override. A message
 * WHAT_DOWNLOADIMG, with the saved file's path as obj, makes a saved picture known to the gallery.
 */
public class BaseActivity extends Activity implements OnHttpRequestListener {
	protected static final int WHAT_DOWNLOADIMG = 1;

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_DOWNLOADIMG) {
				MediaScannerConnection.scanFile(BaseActivity.this,
						new String[] { (String) msg.obj }, null, null);
			}
		}
	};

	@Override
	public void onResult(HttpResult result) {
	}
}
