package com.mivino.zyx.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET, POST or a file download in the background. The result reaches the listener on the main
 * thread: what is the number given to execute (0 without one), code TASK_RESULT_OK when the
 * server answered 200, obj the body as text (for a download, the saved file's path).
 */
public class HttpRequest extends AsyncTask<Integer, Void, HttpResult> {
	private static final int TIMEOUT = 15000;
	private String url;
	private String method = "GET";
	private String body;
	private String dir;
	private String fileName;
	private OnHttpRequestListener listener;

	public HttpRequest(String url, OnHttpRequestListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public HttpRequest(String url, String method, String body, OnHttpRequestListener listener) {
		this(url, listener);
		this.method = method;
		this.body = body;
	}

	/**
	 * Downloads url into dir/fileName. The type is kept for the callers' form; 1 is a file.
	 */
	public HttpRequest(String url, int type, String dir, String fileName,
			OnHttpRequestListener listener) {
		this(url, listener);
		this.dir = dir;
		this.fileName = fileName;
	}

	@Override
	protected HttpResult doInBackground(Integer... params) {
		HttpResult result = new HttpResult();
		result.what = params.length > 0 ? params[0] : 0;
		result.code = HttpResult.TASK_RESULT_FAILED;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			result.responseCode = conn.getResponseCode();
			if (result.responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				if (fileName != null) {
					new File(dir).mkdirs();
					File part = new File(dir, fileName + ".part");
					copy(in, new FileOutputStream(part));
					File file = new File(dir, fileName);
					part.renameTo(file);
					result.obj = file.getPath();
				} else {
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					copy(in, text);
					result.obj = text.toString("UTF-8");
				}
				result.code = HttpResult.TASK_RESULT_OK;
			}
		} catch (IOException e) {
			result.msg = e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
