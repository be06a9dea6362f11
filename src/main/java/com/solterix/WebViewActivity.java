/*
 * Shows the page named by the "url" extra, with JavaScript and zoom enabled, and opens the Doodle
 * activity for links starting with "weibo4andriod", passing the link as data. The Back key
 * finishes with RESULT_OK and a null "history" extra.
 */
package com.solterix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;

public class WebViewActivity extends Activity {	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webviewactivity);
		
		WebView wv = (WebView)findViewById(R.id.web);
		
		// Links clicked inside the page load in this view instead of opening another app.
		wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "weibo4andriod" is 13 characters; a shorter link is compared whole.
				String prefix = url.substring(0, Math.min(13, url.length())); 

				boolean bRet = false;

				// The custom link opens the drawing screen instead; other links are loaded
				// explicitly. Both are reported as handled.
				if (prefix != null && prefix.compareTo("weibo4andriod") == 0) {
					Intent intent = new Intent(WebViewActivity.this, Doodle.class);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					startActivity(intent);
					bRet = true;
				} else {
					view.loadUrl(url);
					bRet = true;
				}

				return bRet;
			}
		});
		
		Intent intent = getIntent();

		if (!intent.equals(null)) {
			
			
			Bundle bundle = intent.getExtras();

			// Without a "url" extra the view stays empty.
			if (bundle != null && bundle.containsKey("url")) {

				String strUrl = bundle.getString("url");
				
				wv.getSettings().setJavaScriptEnabled(true);

				wv.getSettings().setSupportZoom(true);  //支持页面放大

				wv.getSettings().setBuiltInZoomControls(true);
				
				wv.loadUrl(strUrl);
				
				wv.requestFocus();
			}
		}
		
	}
	/**
	 * Finishes without setting a result, so the caller sees RESULT_CANCELED.
	 */
	public void OnClickBack(View v) {
		finish();
	}
	/**
	 * Only the Back key is handled here; other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent itt = new Intent(WebViewActivity.this, Doodle.class);

			itt.putExtra("history", (Serializable) null);

			WebViewActivity.this.setResult(Activity.RESULT_OK, itt);

			WebViewActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
