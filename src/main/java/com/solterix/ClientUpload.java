/*
 * Singleton that sends two POST requests without waiting for them: a launch report carrying the
 * device ID, the phone number and the OS release, and a login request with no parameters. Both
 * hand their responses to DummyJsonCallback, which ignores them, so callers get no result or
 * error.
 */
package com.solterix;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.base.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClientUpload {

	private static ClientUpload instance = new ClientUpload();
	
	public static ClientUpload getInstance() {
		return instance;
	}
	
	// 启动活动统计上报
	public void clientLanuchUpload() {
		Map<Object, Object> paramerts = new HashMap<Object, Object>();
		// Relies on DataCenter having had its application context set before this runs.
		TelephonyManager tm = (TelephonyManager) DataCenter.getInstance().GetAppContext().getSystemService(Context.TELEPHONY_SERVICE);	
		String strIMEI = tm.getDeviceId();
		paramerts.put("machineId", strIMEI);
		paramerts.put("phoneNum", tm.getLine1Number());
		paramerts.put("osVersion", Build.VERSION.RELEASE);
		HttpUtil.asyncPostRequest("https://app.example/userinfo.php", null, paramerts, 
				new DummyJsonCallback());
	}
	
	// 登录
	public void Login() {
		HttpUtil.asyncPostRequest("http://app.example/login.php", null, null,
				new DummyJsonCallback());
	}
	
	/***** Callback ******/
	
	class DummyJsonCallback implements HttpUtil.HttpRequestJsonCallback {

		@Override
		public void doResponse(JSONObject json) {
			
		}		
	}
		
}
