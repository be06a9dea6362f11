/*
 * Checks a server for a newer app version, then downloads and opens the new APK. checkForUpdate
 * runs apart from the task: it reads the version JSON on its own thread and posts the filled
 * runnable to the main thread. Running the task with a download URL first shows a progress dialog
 * that cannot be cancelled. The file is then written in the background, and on the main thread the
 * task either starts the installer or shows a failure toast. After either outcome it sends message
 * 2 to the Handler, if one was given.
 */
package com.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solterix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新，并下载安装新版本的APK
 */
public class ApkUpdateAsyncTask extends AsyncTask<URL, Integer, File>
{
	/**
	 * The name is fixed and the file sits in the external storage root, so each download replaces
	 * the previous file.
	 */
	private static final String APK_FILE_NAME = "update.apk";
	private Context mContext;
	// 下载结束后收到消息2
	private Handler mHandler;
	private ProgressDialog mProgressDialog;

	/**
	 * Without a Handler, no completion message is sent.
	 */
	public ApkUpdateAsyncTask(Context context)
	{
		this(context, null);
	}

	public ApkUpdateAsyncTask(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 距上次检查不足一天时直接报告无更新，否则在后台线程读取服务器的版本信息。
	 * 结果填入runnable后在主线程中执行它。
	 */
	public void checkForUpdate(Context context, final AkAuthenRunnable runnable)
	{
		// checkForUpdate never records a check time itself, so this shortcut applies only after
		// setAkpUpdateTime has been called.
		if (!AkCommonUtils.isNeedUpdate()) {
			runnable.setType(AkErrorCode.AK_SUCCESS);
			runnable.setiUpdateType(0);
			// Posting on this shortcut too means the runnable runs on the main thread on every
			// path.
			AkApplication.getApplication().post(runnable);
			return;
		}
		new Thread() {
			public void run() {
				int iResult = AkErrorCode.AK_SUCCESS;
				try {
					HttpURLConnection conn = HttpUtil.open(new URL(Constants.UPDATE_URL));
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						iResult = AkErrorCode.AK_BASE_ERR_HTTP;
					} else {
						InputStream is = conn.getInputStream();
						JSONObject json = new JSONObject(AkCommonUtils.loadTextFromStream(is, "UTF-8"));
						is.close();
						// version and url are set before versionCode is read, so a reply without
						// versionCode leaves them filled while the type becomes the JSON error.
						runnable.setVersion(json.getString("versionName"));
						runnable.setUrl(json.getString("url"));
						if (json.getInt("versionCode") > AkCommonUtils.getVersionCode()) {
							// Example: server versionCode 3 against local versionCode 1 gives 2
							// when force is true, and 1 when force is false or absent.
							runnable.setiUpdateType(json.optBoolean("force") ? 2 : 1);
						} else {
							runnable.setiUpdateType(0);
						}
					}
					conn.disconnect();
				} catch (JSONException e) {
					iResult = AkErrorCode.AK_BASE_ERR_JSON;
				} catch (IOException e) {
					iResult = AkErrorCode.AK_BASE_ERR_NET;
				}
				Log.d("ApkUpdateAsyncTask", "checkForUpdate result:" + iResult);
				// On the error paths setiUpdateType is never called, so the update type means
				// something only when the type is AK_SUCCESS.
				runnable.setType(iResult);
				AkApplication.getApplication().post(runnable);
			}
		}.start();
	}

	@Override
	protected void onPreExecute()
	{
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.update_apk_title);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * 下载APK到外部存储，失败时返回null
	 */
	@Override
	protected File doInBackground(URL... urls)
	{
		File file = new File(Environment.getExternalStorageDirectory(), APK_FILE_NAME);
		try {
			// Only the first URL is used, so execute must be given at least one.
			HttpURLConnection conn = HttpUtil.open(urls[0]);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			os.close();
			is.close();
			conn.disconnect();
			return file;
		} catch (IOException e) {
			Log.d("ApkUpdateAsyncTask", "download failed: " + e);
			// Deleting the file here keeps a truncated APK from being left behind.
			file.delete();
			return null;
		}
	}

	/**
	 * 打开安装程序，或提示下载失败；有Handler时发送消息2
	 */
	@Override
	protected void onPostExecute(File file)
	{
		mProgressDialog.dismiss();
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// This flag lets the start succeed when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else {
			Toast.makeText(mContext, R.string.update_fail, Toast.LENGTH_SHORT).show();
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
	}
}
