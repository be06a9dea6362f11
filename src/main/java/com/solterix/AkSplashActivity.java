/*
 * Splash screen that plays a looping load animation while an update check runs, then opens Doodle,
 * offers an optional update, or starts a forced download. UpdateUIThread posts frame indices to
 * UpdateUIHandler every 500 ms until bSplashFinish is set. UpdateUIHandler swaps the image for
 * message 1 and calls splashFinish for message 2. The runnable passed to checkForUpdate picks the
 * path from the result and update type. The back-key dialog sets bBackPressed so splashFinish
 * closes the screen without opening Doodle. bSplashFinish is shared by the UI thread and the
 * animation thread.
 */
package com.solterix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.AkAuthenRunnable;
import com.base.AkCommonUtils;
import com.base.AkErrorCode;
import com.base.ApkUpdateAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

public class AkSplashActivity extends Activity {

	private final String tag = "AkSplashActivity";
	Context 		mContext;
	private boolean bBackPressed = false;	// 是否已经按了返回键
	MessageBox		m_MessageBox;			// 显示信息
	private boolean isdebug = false;
	
	private ImageView imageView = null;
	private int [] drawableIds = null;
	private UpdateUIThread thread = null;
	/**
	 * Written on the UI thread and read by UpdateUIThread; once it is true the thread stops after
	 * sending its current frame.
	 */
	private boolean bSplashFinish = false;
	private boolean bFirst = false;
	private AkAuthenRunnable authenRunnable = null;
	Handler updateViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int iResponsCode = msg.arg1;
			String sErrCode;
			// A negative response code gets an underscore prefix to form the error key: -3 becomes
			// "_3" and 12 stays "12". If the lookup throws, generic text with the raw code is
			// shown instead.
			if(iResponsCode < 0)
			{
				sErrCode = "_" + String.valueOf(-iResponsCode);
			}
			else{
				sErrCode = String.valueOf(iResponsCode);
			}
			String msgnote;
			try
			{
				msgnote = AkCommonUtils.getErrorMessage(mContext,sErrCode);
			}
			catch(Exception e)
			{
				msgnote = getResources().getString(R.string.login_failure_tips)+"(错误码:"+iResponsCode+")";
			}
			
			// Stops the animation before the failure dialog; its only button closes the activity.
			bSplashFinish = true;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.login_failure)
			.setMessage(msgnote)
			.setPositiveButton(R.string.login_failure_btn, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.show();
		}
	};

	Handler UpdateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//更新图标
				case 1:
					// arg1 is the frame index 0 to 3 from UpdateUIThread, so it always fits the
					// four-entry drawableIds array.
					Drawable draw = getResources().getDrawable(drawableIds[msg.arg1]);
					imageView.setBackgroundDrawable(draw);
					break;
				// The update-check paths post this after a 2- or 5-second delay.
				case 2:
					Log.d(tag, "receive finish ");
					splashFinish();
					break;
				default:
					break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before anything else because the back-key handler shows its confirm dialog
		// through it.
		m_MessageBox = new MessageBox(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mContext = this;
		imageView = (ImageView) findViewById(R.id.animoton_point);
		drawableIds = new int[]{R.drawable.anim_load_1, R.drawable.anim_load_2, R.drawable.anim_load_3, R.drawable.anim_load_4};
		// Started before init so the indicator animates while the update check is in progress.
		thread = new UpdateUIThread();	
		thread.start();
		init();
	}	
	
	private void init() {
		ApkUpdateAsyncTask task = new ApkUpdateAsyncTask(this);	
		task.checkForUpdate(this,
		authenRunnable = new AkAuthenRunnable(this)
		{
			@Override
			public void run()
			{
				AkCommonUtils.setAkpUpdateTime();	//设置更新时间
				// On success the update type selects the path: 0 or any unknown value enters
				// Doodle after 2 s, 1 asks the user, and 2 downloads at once.
				int iResult = getType();
				if(iResult == AkErrorCode.AK_SUCCESS)
				{
					Message msg = null;
					int iUpdateType = getiUpdateType();
					switch(iUpdateType)
					{
						case 0://无更新
							msg = UpdateUIHandler.obtainMessage(2);
							UpdateUIHandler.sendMessageDelayed(msg, 2000);
							break;
						case 1://提示更新
							String msgnote = ctx.getResources().getString(R.string.update_content_pre) + getVersion() + ctx.getResources().getString(R.string.update_content_post);
							new AlertDialog.Builder(ctx)
							.setTitle(R.string.update_title)
							.setMessage(msgnote)
							.setPositiveButton(R.string.update_btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Unlike the forced path, the optional download gets
									// UpdateUIHandler so it can post back to this screen.
									ApkUpdateAsyncTask downtask = new ApkUpdateAsyncTask(ctx, UpdateUIHandler);	
									try {
										Log.d(tag, "checkForUpdate");
										downtask.execute(new URL(getUrl()));
									} catch (MalformedURLException e) {
										Log.d(tag, "downloadFileFromURL  MalformedURLException 1");
										String downloadfail = ctx.getString(R.string.update_exception_fail);
										downtask.cancel(true);
										Toast.makeText(ctx, downloadfail, Toast.LENGTH_SHORT).show();	
										// A malformed update URL in the optional path still lets
										// the user into Doodle.
										splashFinish();
										e.printStackTrace();
									}
									
								}
							})
							.setNegativeButton(R.string.update_btn_cancle, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									splashFinish();
								}
							})
							.setCancelable(false)
							.show();		
							break;	
						case 2://强制更新
							// Forced update: no handler is passed and a malformed URL closes the
							// app instead of entering Doodle, with bSplashFinish stopping the
							// animation.
							ApkUpdateAsyncTask downtask = new ApkUpdateAsyncTask(ctx);
							try{
									downtask.execute(new URL(this.getUrl()));									
								
									
								} catch (MalformedURLException e) {
									String downloadfail = ctx.getString(R.string.update_exception_fail);
									downtask.cancel(true);
									Toast.makeText(ctx, downloadfail, Toast.LENGTH_SHORT).show();	
									bSplashFinish = true;
									finish();
									e.printStackTrace();
								}								
								break;
						default:
							msg = UpdateUIHandler.obtainMessage(2);
							UpdateUIHandler.sendMessageDelayed(msg, 2000);
							break;
					}
				}
				else
				{
					Message msg = null;
					msg = UpdateUIHandler.obtainMessage(2);
					// A failed check still enters Doodle, after 5 s instead of 2.
					UpdateUIHandler.sendMessageDelayed(msg, 5000);
				}
			}
		});
	}
	
	private void AkInitialize()
	{
		AkCommonUtils.initSeq();//初始化流水号
		AkCommonUtils.setAkpUpdateTime();// 初始化更新配置间隔
	}
	
	@Override
	protected void onDestroy() {
		Log.d("Splash", "onDestroy");
		super.onDestroy();
	}

	// 进入涂鸦主界面
    public void splashFinish() {
        // The flag is set first so the animation stops in both cases. Doodle starts only if the
        // user has not confirmed exit with the back key.
        bSplashFinish = true;
        if (!bBackPressed)
        {
    		Intent intent = new Intent();
			intent.setClass(this, Doodle.class);
			startActivity(intent);
			finish();
		}
    }
    
	@Override
	protected void onRestart() {
		Log.d(tag, "OnRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.d(tag, "OnStart");
		super.onStart();
	}

	

	class UpdateUIThread extends Thread
	{
		private int i = 0;
		public UpdateUIThread()
		{
			
		}
		
		public void run()
		{
			Looper.prepare();
			while(true)
			{
				// The counter wraps before use: after frame 3 it reaches 4, and the next pass
				// sends 0.
				i = i%4;
				Message msg = UpdateUIHandler.obtainMessage(1);
				msg.arg1 = i;
				UpdateUIHandler.sendMessage(msg);
				i++;
				// Checked after posting, so one last frame can still arrive after the splash has
				// finished.
				if (bSplashFinish)
				{
					return;
				}
				
				try
				{
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	// 按返回键
	@Override   
	public boolean onKeyDown(int keyCode,KeyEvent event)  
	{  
		if ((keyCode== KeyEvent.KEYCODE_BACK))  
		{   
	        // Only the first press shows a dialog, so holding back does not stack dialogs.
	        // Confirming sets both flags, so a later splashFinish will not open Doodle. Cancel
	        // does nothing.
	        if (event.getRepeatCount() == 0)
	        {
	        	m_MessageBox.showConfirmDialog("退出程序","是否退出程序",  
	        			new DialogInterface.OnClickListener() {  
	        				public void  onClick(DialogInterface arg0, int whichButton){    
	        					bBackPressed = true;
	        					bSplashFinish = true;
	        					finish();
	        				}		                	
	        			},  
	        			new DialogInterface.OnClickListener() {  
	        				@Override  
	        				public void onClick( DialogInterface   arg0,  int   arg1)  
	        				{
	        				}		            
	        			});
	        }   			  
		}
		return false;
	}
	

}
