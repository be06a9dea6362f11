/*
 * Stores the running Application in a static field and creates a Handler during onCreate, so other
 * code can fetch the application or its Resources statically and queue Runnables to run in order
 * on the main thread. Every static accessor and both post methods need onCreate to have run first.
 */
package com.base;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

public class AkApplication extends Application
{
	
	private static AkApplication instance = null;
	Handler  handler = null;
	@Override  
    public void onCreate() {
		super.onCreate();
		instance = this;
		Log.d("yibintest", "AkApplication onCreate");
		
        //在主线程中初始化handler，保证handler运行在主线程中
        init();
    }	
		
	private void init()
	{
    	//初始化主线程handler，保证handler运行在主线程中.
    	handler = new Handler();		
	}  
	  
    /**
     * 将runnable投递到主线程handler中顺序执行
     * @param   r    任务.
     */   
    public void post(Runnable r)
    {
    	handler.post(r);
    }
	
	/**
    * 按照指定延时将runnable投递到主线程handler中执行
    * @param   r    任务.
    * @param   delay    延时时间
    */   
   public void postDelay(Runnable r,long delay)
   {
    	handler.postDelayed(r, delay);
   }
	
  	public static AkApplication getApplication(){
  		return instance;
  	}

  	public static Resources getAppResource(){
  		// Throws NullPointerException if called before onCreate has set instance.
  		return instance.getApplicationContext().getResources();
  	}

	@Override
	public void onTerminate()
	{
		Log.d("akapp", "onTerminate");
		super.onTerminate();
	} 
}
