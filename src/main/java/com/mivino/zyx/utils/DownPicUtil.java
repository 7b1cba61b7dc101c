/*
 * Downloads a picture into the shared Pictures directory through HttpRequest's file mode and
 * passes the saved path to the listener. The file name comes from the URL, or from the current
 * time plus .png when none can be taken from it. A failed download never calls the listener.
 */
package com.mivino.zyx.utils;

import android.content.Context;
import android.os.Environment;

import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;

/**
 * 下载图片到相册目录，完成后在主线程回调保存的路径
 */
public class DownPicUtil {
	public interface DownFinishListener {
		void getDownPath(String path);
	}

	public static void downPic(Context context, String url, final DownFinishListener listener) {
		String dir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getPath();
		String name = Utils.getImgNameFromUrl(url);
		if (Utils.isEmptyOrNull(name)) {
			name = System.currentTimeMillis() + ".png";
		}
		HttpRequest request = new HttpRequest(url, 1, dir, name, new OnHttpRequestListener() {
			@Override
			public void onResult(HttpResult result) {
				if (result.code == HttpResult.TASK_RESULT_OK) {
					// This runs on the main thread, because HttpRequest delivers its results from
					// onPostExecute.
					listener.getDownPath((String) result.obj);
				}
			}
		});
		request.execute();
	}
}
