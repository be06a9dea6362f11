/*
 * A Runnable whose run does nothing, carrying a Context plus a type, version, URL and update type
 * that other code sets and reads through the accessors. The two ints start at -1 and the two
 * strings at null until they are set.
 */
package com.base;

import android.content.Context;

/************************************
 *@功能：自动认证的基类，方便不同类型的认证
 *
 *
 ************************************/
public class AkAuthenRunnable implements Runnable  
{
	public Context ctx = null;
	private int iType = -1;//联系类型标识
	private String version  = null;
	private String url  = null;
	private int iUpdateType = -1;
	
	/**
	 * 
	 * @param ctx 当前的上下文
	 */
	public AkAuthenRunnable(Context ctx){
		// The Context is stored as given in a public field, so other code can read or replace it.
		this.ctx = ctx;
	}

	
	
	public void setType(int type){this.iType = type;}
	public int getType(){return this.iType;}

	@Override
	public void run() {
		
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getiUpdateType() {
		return iUpdateType;
	}

	public void setiUpdateType(int iUpdateType) {
		this.iUpdateType = iUpdateType;
	}
}
