/*
 * Lets the user link two microblog accounts held by WeiboManager and shows which ones are linked.
 * Each button clears cookies and starts an authorization dialog; AuthDialogListener stores the
 * returned token in WeiboManager and calls refresh to update the labels.
 */
package com.solterix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.DialogError;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

public class WeiboAccountActivity extends Activity{
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ac_weibo_account);
			refresh();
			
		}
		
		
		/**
		 * Labels are only ever set to the linked text; an invalid session leaves the layout's text
		 * as it is.
		 */
		public void refresh(){
			
			if(WeiboManager.getInstance().getXWeibo().isSessionValid()){
				
				TextView xwbStatus = (TextView)findViewById(R.id.tx_sina_weibo_status);
				
				xwbStatus.setText("已绑定");
				
			}
			

			if(WeiboManager.getInstance().getTWeibo().isSessionValid()){
				
				TextView twbStatus = (TextView)findViewById(R.id.tx_qq_weibo_status);
				
				twbStatus.setText("已绑定");
				
			}
			
		}
		
		
		public void OnClickTencent(View v){
			
			authenTencent();
		}
		
		public void OnClickSina(View v){
			
			authenSina();
			
		}
		
		public void OnClickBack(View v){
			
			finish();
			
		}
		

		/**
		 * Cookies are cleared first so the dialog starts without stored web session cookies.
		 */
		public void authenSina() {
			Utility.clearCookies(this); 
			Weibo xweibo = WeiboManager.getInstance().getXWeibo();
			xweibo.setRedirectUrl("http://www.baidu.com");
			xweibo.authorize(WeiboAccountActivity.this, 1, new AuthDialogListener());
		}
		
		public void authenTencent() {
			Utility.clearCookies(this); 
			Weibo tweibo = WeiboManager.getInstance().getTWeibo();
			tweibo.setRedirectUrl("http://sketch-app.example/");
			tweibo.authorize(WeiboAccountActivity.this, 2, new AuthDialogListener());
		}
		
		/**
		 * One instance per dialog; the result names its account through the "weiboType" value.
		 */
		class AuthDialogListener implements WeiboDialogListener{

			@Override
			public void onComplete(Bundle values) {
				// Token, expiry, openid and openkey are read as strings and passed on whatever
				// weiboType is; only 1 and 2 show a success toast, and other values show none.
				String accessToken = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				int weiboType = values.getInt("weiboType");
				String openId  = values.getString("openid");
				String openKey = values.getString("openkey");
				WeiboManager.getInstance().updateToken(accessToken,expires_in, openId, openKey, weiboType);
				if(weiboType == 1)
					Toast.makeText(WeiboAccountActivity.this.getApplicationContext(), "亲，新浪微博授权成功。", Toast.LENGTH_LONG).show();
				else if(weiboType == 2)
					Toast.makeText(WeiboAccountActivity.this.getApplicationContext(), "亲，腾讯微博授权成功。", Toast.LENGTH_LONG).show();
				// Refreshes so a newly valid session shows as linked.
				refresh();
			}
			
			/**
			 * The three failure callbacks only show a toast; stored tokens and labels are left as
			 * they were.
			 */
			@Override
			public void onError(DialogError e) {
				Toast.makeText(WeiboAccountActivity.this.getApplicationContext(), 
						"亲，微薄授权失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onCancel() {
				Toast.makeText(WeiboAccountActivity.this.getApplicationContext(), 
						"亲，您拒绝了微博授权", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(WeiboAccountActivity.this.getApplicationContext(), 
						"亲，微博授权失败 ", Toast.LENGTH_LONG).show();
			}
			
		}
	
}
