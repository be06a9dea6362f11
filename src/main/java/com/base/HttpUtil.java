/*
 * Opens HTTP connections with 10-second connect and read timeouts, and sends form-encoded POSTs on
 * a new thread whose JSON reply goes to a callback. open is package-private and is shared with
 * ApkUpdateAsyncTask. Each asyncPostRequest call starts its own thread, so concurrent requests
 * finish in no fixed order.
 */
package com.base;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP请求，在后台线程中执行，结果以JSON交给回调
 */
public class HttpUtil
{
	public interface HttpRequestJsonCallback
	{
		/**
		 * @param json 服务器返回的JSON，请求或解析失败时为null
		 */
		void doResponse(JSONObject json);
	}

	/**
	 * 打开连接，连接和读取各限10秒
	 */
	static HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * 以表单编码POST参数，值为null时发送空串
	 * @param url 请求地址
	 * @param extra 保留参数，调用方均传null
	 * @param params 参数，可为null
	 * @param callback 回调，在后台线程中调用
	 */
	public static void asyncPostRequest(final String url, Object extra, final Map<Object, Object> params,
			final HttpRequestJsonCallback callback)
	{
		new Thread() {
			public void run() {
				JSONObject json = null;
				try {
					StringBuilder body = new StringBuilder();
					if (params != null) {
						// Pairs follow the map's iteration order, and keys and values are
						// URL-encoded. Example: {"a b"=1, c=null} becomes "a+b=1&c=", because
						// toString maps null to the empty default. A null map sends an empty body.
						for (Map.Entry<Object, Object> entry : params.entrySet()) {
							if (body.length() > 0)
								body.append('&');
							body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
								.append(URLEncoder.encode(AkCommonUtils.toString(entry.getValue(), ""), "UTF-8"));
						}
					}
					HttpURLConnection conn = open(new URL(url));
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(body.toString().getBytes("UTF-8"));
					os.close();
					// HttpURLConnection throws an IOException here for 4xx and 5xx statuses, which
					// the catch below turns into a null json.
					InputStream is = conn.getInputStream();
					json = new JSONObject(AkCommonUtils.loadTextFromStream(is, "UTF-8"));
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					Log.d("HttpUtil", "asyncPostRequest " + url + " failed: " + e);
				}
				// The callback runs exactly once and on this worker thread, so UI work in it must
				// be posted to the main thread.
				callback.doResponse(json);
			}
		}.start();
	}
}
