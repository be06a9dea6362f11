/*
 * Shows the about screen full-screen, puts the app's version name after a fixed prefix into the
 * version label, and moves the content block down so it starts three fifths of the way down the
 * display.
 */
package com.solterix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.AkCommonUtils;

public class AboutUsActivity extends Activity {

	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //修改版本
        TextView versiongText = (TextView) findViewById(R.id.version);
        String pre = "版本"; 
        versiongText.setText(pre + AkCommonUtils.getVersionName());
        
        // 调整关于页内容位置
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout aboutBegin = (LinearLayout) findViewById(R.id.aboutbegin);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) aboutBegin.getLayoutParams();
		// The integer division runs before the 0.5 is added, so the cast just drops that fraction:
		// a 1920-pixel-high display gives a 1152-pixel top margin. The margin follows the whole
		// display's height, not the layout's own height.
		param.topMargin = (int) (dm.heightPixels * 3 / 5 + 0.5f);
		aboutBegin.setLayoutParams(param);
	}
}
