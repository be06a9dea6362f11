/*
 * Keeps the OAuth tokens for two microblog services, one chosen by type 1 and one by type 2, and
 * points the shared Weibo client at either of them. getInstance creates a single manager whose
 * constructor loads each token, expiry, openid and openkey from saved preferences, so logins
 * survive app restarts. updateToken stores a new token both in the fields and in preferences.
 * switchWeibo, called through getXWeibo or getTWeibo, rebuilds the client's consumer config and
 * access token from those fields. Both getters return the same Weibo.getInstance() object, so its
 * settings are those of whichever getter ran last.
 */
package com.solterix;

import com.base.PreferenceUtil;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

//微博Api管理类
public class WeiboManager
{
	/**
	 * Field values mirror the preference keys loaded in the constructor and written in
	 * updateToken.
	 */
	private String mXWeiboAccessToken;
	private String mTWeiboAccessToken;
	/**
	 * Holds an absolute expiry time in epoch milliseconds, not a duration.
	 */
	private String mXWeiboExpireIn;
	private String mTWeiboExpiresIn;
	private String mOpenId;
	private String mOpenKey;
	
	private static WeiboManager ms_instance = null;
	private static final String XWEIBO_CONSUMER_KEY = "YOUR_XWEIBO_APP_KEY";// 替换为开发者的appkey
	private static final String XWEIBO_CONSUMER_SECRET = "YOUR_XWEIBO_APP_SECRET";// 替换为开发者的appsecret
	private static final String TWEIBO_CONSUMER_KEY = "YOUR_TWEIBO_APP_KEY";// 替换为开发者的appkey
	private static final String TWEIBO_CONSUMER_SECRET = "YOUR_TWEIBO_APP_SECRET";// 替换为开发者的appsecret
	
	/**
	 * Synchronized so that two threads cannot each build a manager on first use.
	 */
	public synchronized static WeiboManager getInstance()
	{
		if ( null == ms_instance )
		{
			ms_instance = new WeiboManager();
		}
		
		return ms_instance;
	}
	
	private WeiboManager()
	{
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		//从整个APP中取出Token
		mXWeiboAccessToken = PreferenceUtil.getStringValue( "XWeiboAccessToken", "", DataCenter.getInstance().GetAppContext() );
		mTWeiboAccessToken = PreferenceUtil.getStringValue( "TWeiboAccessToken", "", DataCenter.getInstance().GetAppContext() );
		// The expiry defaults to "-1" so that Long.parseLong in switchWeibo still gets a number
		// when nothing has been saved.
		mXWeiboExpireIn = PreferenceUtil.getStringValue( "XWeiboExpireIn", "-1", DataCenter.getInstance().GetAppContext() );
		mTWeiboExpiresIn = PreferenceUtil.getStringValue( "TWeiboExpireIn", "-1", DataCenter.getInstance().GetAppContext() );
		mOpenId = PreferenceUtil.getStringValue( "TWeiboOpenId", "", DataCenter.getInstance().GetAppContext() );
		mOpenKey = PreferenceUtil.getStringValue( "TWeiboOpenKey", "", DataCenter.getInstance().GetAppContext() );
	}
	
	/**
	 * Turns expireIn, a count of seconds, into an absolute epoch-millisecond time and saves the
	 * token. A type other than 1 or 2 changes nothing, and an expireIn that is not a number throws
	 * NumberFormatException before anything is stored.
	 */
	void updateToken( String accessTopken, String expireIn, String openId, String openKey, int nWeiboType )
	{
		if( 1 == nWeiboType )//XWEIBO
		{
			mXWeiboAccessToken = accessTopken;
			// For example, expireIn "3600" at now = 1,000,000 ms gives 1,000,000 + 3,600,000 =
			// 4,600,000.
			mXWeiboExpireIn = String.valueOf( System.currentTimeMillis() + Long.parseLong( expireIn )*1000 );
			//将最新的Token、过期时间、微博类型等信息保存到全局配置中
			PreferenceUtil.setStringValue( "XWeiboAccessToken", mXWeiboAccessToken, DataCenter.getInstance().GetAppContext() );
			PreferenceUtil.setStringValue( "XWeiboExpireIn", mXWeiboExpireIn, DataCenter.getInstance().GetAppContext() );
		}
		else if( 2 == nWeiboType )//TWEIBO.
		{
			mTWeiboAccessToken = accessTopken;
			// The 1000L makes the multiplication long, so large second counts cannot overflow int.
			mTWeiboExpiresIn = String.valueOf( System.currentTimeMillis() + Integer.parseInt( expireIn )*1000L );
			mOpenId = openId;
			mOpenKey = openKey;
			//将最新的Token、过期时间、微博类型等信息保存到全局配置中
			PreferenceUtil.setStringValue( "TWeiboAccessToken", mTWeiboAccessToken, DataCenter.getInstance().GetAppContext() );
			PreferenceUtil.setStringValue( "TWeiboExpireIn", mTWeiboExpiresIn, DataCenter.getInstance().GetAppContext() );
			PreferenceUtil.setStringValue( "TWeiboOpenId", mOpenId, DataCenter.getInstance().GetAppContext() );
			PreferenceUtil.setStringValue( "TWeiboOpenKey", mOpenKey, DataCenter.getInstance().GetAppContext() );
		}
	}
	
	//切换Weibo
	void switchWeibo( int nWeiboType )
	{
		Weibo weibo = Weibo.getInstance();
		if( 1 == nWeiboType )//XWEIBO
		{
			weibo.setupConsumerConfig( XWEIBO_CONSUMER_KEY, XWEIBO_CONSUMER_SECRET );
			AccessToken accessToken = new AccessToken( mXWeiboAccessToken, XWEIBO_CONSUMER_SECRET );
			// Passes the stored absolute millisecond time, as produced by updateToken, to
			// setExpiresIn.
			accessToken.setExpiresIn( Long.parseLong( mXWeiboExpireIn ) );
			weibo.setAccessToken( accessToken );
		}
		else if( 2 == nWeiboType )//TWEIBO
		{
			weibo.setupConsumerConfig( TWEIBO_CONSUMER_KEY, TWEIBO_CONSUMER_SECRET );
			AccessToken accessToken = new AccessToken( mTWeiboAccessToken, TWEIBO_CONSUMER_SECRET );
			accessToken.setExpiresIn( Long.parseLong( mTWeiboExpiresIn ) );
			weibo.setAccessToken( accessToken );
			
			OAuthV2 oAuth = new OAuthV2();
			oAuth.setClientId( TWEIBO_CONSUMER_KEY );
			oAuth.setClientSecret( TWEIBO_CONSUMER_SECRET );
			oAuth.setOpenid( mOpenId );
			oAuth.setAccessToken( mTWeiboAccessToken );
			oAuth.setOpenkey( mOpenKey );
			oAuth.setExpiresIn( mTWeiboExpiresIn );
			weibo.setOAuthV2( oAuth );
		}
	}
	
	/**
	 * Because the instance is shared, a caller that keeps this reference will see type 2 settings
	 * after any later getTWeibo call.
	 */
	Weibo getXWeibo()//获取XWEIBO实例。
	{
		switchWeibo( 1 );
		return Weibo.getInstance();
	}
	
	Weibo getTWeibo()//获取TWEIBO实例。
	{
		switchWeibo( 2 );
		return Weibo.getInstance();
	}
}
