/*
 * Uploads a local file as one multipart/form-data POST on a worker thread and hands the server's
 * answer back to the UI. init and setActivity fill static fields that every instance shares, and
 * both must be set before uploadFile runs, because the worker thread reads them. uploadFile calls
 * toUploadFile, which writes one part for each params entry, then the file part, then the closing
 * delimiter. On success the trimmed response body goes out as a PHOTO_UPLOAD_DONE message; on a
 * null result a failure toast is posted to mActivity instead.
 */
package com.rennoro.jjsg;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * 上传头像文件
 * 以multipart/form-data方式POST到服务器，服务器返回的头像地址通过Handler传回UI线程
 */
public class UploadUtil {
	/**
	 * Multipart headers and delimiters are separated by CRLF, not a bare newline.
	 */
	private static final String LINE_END = "\r\n";
	private static UploadUtil uploadUtil;
	private static Handler mHandler;
	private static Activity mActivity;

	public static void init(Handler handler) {
		mHandler = handler;
	}

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Synchronized so two threads making the first call still share one instance.
	 */
	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/**
	 * 在后台线程上传文件，params中的每一项作为表单字段
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL, final Map<String, String> params) {
		// Network I/O runs off the main thread, where Android would refuse it.
		new Thread() {
			public void run() {
				String url = toUploadFile(new File(filePath), fileKey, requestURL, params);
				if (url == null) {
					// Toasts must be shown from the UI thread, so the failure toast is posted
					// there.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, "上传头像失败", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// obtainMessage ties the message to mHandler, so sendToTarget delivers it on that
				// handler's thread.
				Message m = mHandler.obtainMessage();
				m.what = MsgDefine.PHOTO_UPLOAD_DONE;
				m.obj = url;
				m.sendToTarget();	//发送至UI线程处理
			}
		}.start();
	}

	/**
	 * Returns the address the server answers, or null when the upload fails.
	 */
	private String toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
		// A random UUID as the boundary is unlikely to occur inside the file's bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			// Without setDoOutput the connection would not accept a request body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Each entry becomes one part; for orderId=11111 and boundary b this writes "--b", the
			// Content-Disposition line with name="orderId", a blank line, then 11111, each ended
			// by CRLF.
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END
						+ param.getValue() + LINE_END).getBytes("UTF-8"));
			}
			// Only the file's name, not its directory, goes into filename.
			out.write(("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			Files.copy(file.toPath(), out);
			// The CRLF ends the file's bytes; the delimiter with a trailing "--" closes the whole
			// body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			// The body must be complete before getResponseCode sends the request and reads the
			// status.
			out.close();
			int code = conn.getResponseCode();
			// Any status but 200, other 2xx codes included, counts as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e("upload", "response code = " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			String answer = new String(in.readAllBytes(), "UTF-8");
			in.close();
			// trim drops surrounding whitespace, such as a trailing newline, from the returned
			// address.
			return answer.trim();
		} catch (IOException e) {
			Log.e("upload", "upload failed", e);
			return null;
		}
	}
}
