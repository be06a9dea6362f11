/*
 * Static helpers in three groups: lenient conversion, joining, stream and hex formatting that
 * swallow failures and fall back to a default or null; error dialogs that map numeric codes to
 * string resources found by reflection; and app-state helpers that use AkApplication's static
 * instance to query package, telephony and connectivity services and keep a sequence counter and
 * several timestamps in preferences through PreferenceUtil under "ak_" keys. The app-state helpers
 * need AkApplication.onCreate to have run. Time helpers come in two families, one taking epoch
 * milliseconds and one taking epoch seconds.
 */
package com.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solterix.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AkCommonUtils
{	
	public static String toString( Object object, String defaultValue ){
		return object == null ? defaultValue : object.toString();
	}

	/**
	 * The input is a Boolean, so its text is only "true" or "false" and the result equals the
	 * value itself; defaultValue matters only for null, e.g. toBoolean(null, true) returns true.
	 */
	public static boolean toBoolean( Boolean obj, boolean defaultValue ){
		boolean value = defaultValue;
		String str = AkCommonUtils.toString( obj, null );
		if ( str != null ){
			if ( defaultValue ){
				value = !str.equalsIgnoreCase( "false" );
			}else{
				value = str.equalsIgnoreCase( "true" );
			}
		}
		return value;
	}

	/**
	 * Null or unparsable text returns defaultValue, e.g. "12a", "1.5" or a number beyond the long
	 * range.
	 */
	public static long toLong( String obj, long defaultValue ){
		long value = defaultValue;
		if ( obj != null ){
			try{
				value = Long.parseLong( obj );
			}catch ( NumberFormatException ex ){
			}
		}
		return value;
	}

	/**
	 * Parses obj.toString(), so any object whose text is a plain integer works; "3.5" or an
	 * overflowing value falls back to defaultValue.
	 */
	public static int toInteger( Object obj, int defaultValue ){
		int value = defaultValue;
		if ( obj != null ){
			try{
				value = Integer.parseInt( obj.toString() );
			}catch ( NumberFormatException ex ){
			}
		}
		return value;
	}

	public static float toFloat( Object obj, float defaultValue ){
		float value = defaultValue;
		if ( obj != null ){
			try{
				value = Float.parseFloat( obj.toString() );
			}catch ( NumberFormatException ex ){
			}
		}
		return value;
	}
	
	/**
	 * The default is an int widened to double; null or non-numeric text returns it unchanged.
	 */
	public static double toDouble( String obj, int defaultValue ){
		double value = defaultValue;
		try{
			if ( obj != null ){
				value = Double.parseDouble( obj.toString() );
			}
		}catch ( NumberFormatException ex ){
		}
		return value;
	}
	
	public static String join(final Iterable<?> iterable) {
        return join(iterable, ", ");
    }

	/**
	 * A null iterable gives null and an empty one "". Otherwise the trailing separator left by the
	 * helper is cut off, e.g. [1,2] with ", " builds "1, 2, " and returns "1, 2".
	 */
	public static String join(final Iterable<?> iterable, final String separator) {
        String result = null;
        if (iterable != null) {
            final StringBuilder stringBuilder = new StringBuilder();
            join(stringBuilder, iterable, separator);
            if (stringBuilder.length() > 0) {
                result = stringBuilder.substring(0, (stringBuilder.length() - separator.length()));
            } else {
                result = "";
            }
        }

        return result;
    }
	
	/**
	 * Appends a separator after every element, the last included, so callers must strip the tail;
	 * null elements become "null".
	 */
	public static void join(final StringBuilder stringBuilder, final Iterable<?> iterable, final String separator) {
        for (final Object o : iterable) {
            stringBuilder.append(o).append(separator);
        }
    }

	/**
	 * Copies in 8192-char chunks until read returns -1 or 0, then flushes; an IOException ends the
	 * copy silently and the count so far is returned. Neither stream is closed.
	 */
	public static long copy(final Writer target, final Reader source) {
        long written = 0L;
        try {
            char[] buffer = new char[8192];
            while (true) {
                int read = source.read(buffer, 0, buffer.length);
                if (read <= 0)
                    break;
                target.write(buffer, 0, read);
                written += read;
            }
            target.flush();
        } catch (IOException e) {
        }

        return written;
    }
	
	 /**
	  * A null stream or unsupported charset gives ""; read errors are swallowed inside copy,
	  * keeping the text read so far. The stream is left open.
	  */
	 public static String loadTextFromStream(InputStream is, String charset)
	 {
		 StringWriter writer = new StringWriter();
	       if (is != null)
	       {
	           try
	           {
	               InputStreamReader cr = new InputStreamReader(is, charset);

	               copy(writer, cr);

	           }
	           catch (Exception e)
	           {
	              
	           }
	       }
	       return writer.toString();
	   }
	 
	 /**
	  * Null or empty input gives null rather than "". Each byte is masked to 0-255 and padded to
	  * two lowercase digits, e.g. {10, -1} becomes "0aff".
	  */
	 public static String bytesToHexString(byte[] src){    
		    StringBuilder stringBuilder = new StringBuilder("");    
		    if (src == null || src.length <= 0) {    
		        return null;    
		    }    
		    for (int i = 0; i < src.length; i++) {    
		        int v = src[i] & 0xFF;    
		        String hv = Integer.toHexString(v);    
		        if (hv.length() < 2) {    
		            stringBuilder.append(0);    
		        }    
		        stringBuilder.append(hv);    
		    }    
		    return stringBuilder.toString();    
		}  
	 
	 /**
	  * Only the whole array is checked for emptiness, not the range: start+length past src.length
	  * throws ArrayIndexOutOfBoundsException, and length 0 yields "".
	  */
	 public static String bytesToHexString(byte[] src,int start, int length){    
		    StringBuilder stringBuilder = new StringBuilder("");    
		    if (src == null || src.length <= 0) {    
		        return null;    
		    }    
		    for (int i = start; i < start+length; i++) {    
		        int v = src[i] & 0xFF;    
		        String hv = Integer.toHexString(v);    
		        if (hv.length() < 2) {    
		            stringBuilder.append(0);    
		        }    
		        stringBuilder.append(hv);    
		    }    
		    return stringBuilder.toString();    
		}    
	 
	  /**
	   * Always returns two lowercase hex digits, e.g. 5 gives "05" and -128 gives "80".
	   */
	  public static String byteToHexString(byte src){    
		    StringBuilder stringBuilder = new StringBuilder("");       
		    int v = src & 0xFF;    
		    String hv = Integer.toHexString(v);    
		    if (hv.length() < 2) {    
		        stringBuilder.append(0);    
		    }    
		    stringBuilder.append(hv);
		    return stringBuilder.toString();    
		}
	  
	  /**
	   * 
	   * @return     返回程序的ID号
	   */
	public static String getAppid()
	{
		return Constants.APP_ID;
	}
	
	//显示错误提示框，显示失败时忽略异常
	public static void alert(Context context,String msg){
		// The dialog cannot be cancelled with back; any exception while building or showing it is
		// swallowed, so then nothing appears.
		try {
		new AlertDialog.Builder(context).setCancelable(false)
			.setTitle(R.string.error_title).setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}catch(Exception ex){}
	}
	
	public static void alertErrorDlg(Context context, int code) {		
		String scode;
		// Negative codes become "_" plus the absolute value because a resource field name cannot
		// contain '-', e.g. -16027002 gives "_16027002" and the name err__16027002.
		// Integer.MIN_VALUE stays negative after negation, giving "_-2147483648".
		if(code < 0)
			scode = "_"+String.valueOf(-code);
		else
			scode = String.valueOf(code);		
		try {			
			// getErrorMessage throws when no matching err_ resource exists, which sends control to
			// the fallback below.
			String errmsg = getErrorMessage(context, scode);			
			new AlertDialog.Builder(context).setCancelable(false)
				.setTitle(R.string.error_title).setMessage(errmsg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();   
		} catch (Exception e) {			
			//未知错误码时使用默认错误提示
			int resid = getIdentifier(R.string.class, "err_unknown");
			// Fallback shows err_unknown with the code appended; if that resource is missing too,
			// the exception escapes this method.
			String msg = AkApplication.getAppResource().getString(resid)+"(错误码:"+scode+")";
			new AlertDialog.Builder(context).setCancelable(false)
				.setTitle(R.string.error_title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				}).show();			
		}
	}

	/**
	 * 根据错误码获取错误提示文本
	 * @param context
	 * @param code 错误码字符串
	 * @return 错误提示文本
	 */
	public static String getErrorMessage(Context context, String code) {		
		// An unknown name gives -1, and getString(-1) throws Resources.NotFoundException, so
		// callers must be ready to catch it.
		int resid = getIdentifier(R.string.class, "err_"+code);
		String msg = AkApplication.getAppResource().getString(resid)+"(错误码:"+code+")";
		return msg;
	}

	/**
	 * 使用反射获取资源ID
	 * 
	 * @param clazz
	 *            类
	 * @param fieldName
	 *            字段名
	 * @return 该字段资源ID，获取失败时为-1
	 */
	public static int getIdentifier(Class<?> clazz, String fieldName) {
		// getField finds only public fields, and getInt(null) reads a static int such as an
		// R.string entry.
		int id = -1;
		try {
			id = clazz.getField(fieldName).getInt(null);
		} catch (SecurityException e) {
			
		} catch (NoSuchFieldException e) {
			
		} catch (IllegalArgumentException e) {
			
		} catch (IllegalAccessException e) {
			
		}
		return id;
	}
	 /**
     * 获取Android的版本码，默认为0
     * @return
     */
    public static int getVersionCode() {
    	
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try{ 
        PackageManager pm = AkApplication.getApplication().getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(AkApplication.getApplication().getPackageName(), 0);
        
        if(packageInfo != null){
        	versionCode = packageInfo.versionCode;      
        }
        }catch(PackageManager.NameNotFoundException e){
      	  e.printStackTrace();
        }
        return versionCode;
    }
	public static String getVersionName() {
		
		try{
			 PackageManager pm = AkApplication.getApplication().getPackageManager();
		        PackageInfo packageInfo = pm.getPackageInfo(AkApplication.getApplication().getPackageName(), 0);
		        
		        if(packageInfo != null){
	        	return packageInfo.versionName;}
		}catch(PackageManager.NameNotFoundException e){
	      	  e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @return 获取手机的IMEI码
	 */
	public static String getPhoneIMeiCode(){
		
		// Stays null when no telephony service is returned; getDeviceId may itself return null.
		String strIMeiCode = null;
		
		TelephonyManager telephonyMgr =  (TelephonyManager) AkApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE); 
		if(telephonyMgr != null){
			strIMeiCode = telephonyMgr.getDeviceId();
			
		}
		
		return strIMeiCode;
		
		
	}
	public static boolean isFirstRunning(){
		Log.d("AkCommonUtils", "isFirstRunning");
		// First run means no "ak_main_token" preference exists; this stays true until some code
		// stores that key.
		boolean bFlag = !PreferenceUtil.isPreferenceExist("ak_main_token",  AkApplication.getApplication());
		return bFlag;
		}
	
	
	
	/**
	 * Resets the stored counter, so the next getNewSeq returns Constants.SEQ_MIN + 1.
	 */
	public static void initSeq(){
		PreferenceUtil.setIntValue("ak_main_seq_index", Constants.SEQ_MIN, AkApplication.getApplication());
	}
	
	/**
	 * 获取一个新的序列号，仅限于本地使用
	 * @return 新的序列号
	 */
	public static int getNewSeq(){
		
		// Reads the last value (SEQ_MIN if none), advances it and stores it back. Values reach
		// SEQ_MAX + 1 before wrapping, e.g. stored SEQ_MAX gives SEQ_MAX + 1, and the call after
		// that gives SEQ_MIN.
		int curSeq = PreferenceUtil.getIntValue("ak_main_seq_index", Constants.SEQ_MIN, AkApplication.getApplication());
		if(curSeq > Constants.SEQ_MAX){
			curSeq = Constants.SEQ_MIN;
		}else{
			curSeq++;
		}
		PreferenceUtil.setIntValue("ak_main_seq_index", curSeq, AkApplication.getApplication());
		return curSeq;
				
	}
	
	public static String getNetworkStatus(){
		
		String strConType = null;
		
		ConnectivityManager connectivity = (ConnectivityManager)AkApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivity != null){
			// Returns the type name of the first CONNECTED entry in the order the system lists
			// them, e.g. "WIFI" or "MOBILE", or null when none is connected.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						strConType = info[i].getTypeName();
						return strConType;
					}
				}
			}
		    	
		}
		return null;

	}
	
	// 0: 无网络, 1: WIFI, 2: 其他网络
	public static byte getNetworkFlag(){
		
		// The "WIFI" test is case-sensitive and sees only the first connected network, so with
		// several connected the flag depends on their listed order.
		String networkstatus = getNetworkStatus();
		if(networkstatus == null){
			return 0;
		}else if("WIFI".equals(networkstatus))
			return 1;
		else 
		    return 2;
	}

	 /**
	  * Takes epoch milliseconds and formats in the device's default time zone, with two spaces
	  * between date and time, e.g. 0 gives "1970-01-01  00:00" in UTC.
	  */
	 public static String time2string(long time){
		 
		  SimpleDateFormat  sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd  HH:mm");       
		  
		  Date currentTime = new Date();
		  currentTime.setTime(time);
		  String stime=sDateFormat.format(currentTime);
		  
		 
		  
		  Log.d("Testtime", "stime:" + stime + "time:"+time);
		  return stime;

	  }
	 
	    public  static   String     time2ss(long time){
	        // Same as time2string with seconds added, e.g. 0 gives "1970-01-01  00:00:00" in UTC.
	        SimpleDateFormat  sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");       
			  
			  Date currentTime = new Date();
			  currentTime.setTime(time);
			  String stime=sDateFormat.format(currentTime);
			  
			 
			  
			  Log.d("Testtime", "stime:" + stime + "time:"+time);
			  return stime;
	    }
	  
	  /**
	   * Takes epoch seconds, not milliseconds: the input is multiplied by 1000, e.g. 3600 gives
	   * "01:00" in UTC.
	   */
	  public static String     time2hourstring(long time){
		  
		   SimpleDateFormat    formatter    =   new    SimpleDateFormat("HH:mm"); 
		   
		   Long  timestamp  = time*1000;  
		   
		   String    date    =    formatter.format(new    Date(timestamp)); 
		   
		   
		   
		   return     date; 
		  
	  }
	  
	    /**
	     * Seconds-based form of time2string, e.g. 86400 gives "1970-01-02  00:00" in UTC.
	     */
	    public static String     unixtime2string(long time){
		  
		   SimpleDateFormat    formatter    =   new    SimpleDateFormat("yyyy-MM-dd  HH:mm"); 
		   
		   Long  timestamp  = time*1000;  
		   
		   String    date    =    formatter.format(new    Date(timestamp)); 
		   
		   
		   
		   return     date; 
		  
	  }
	  
	  public static   Long    unixtimetojavatime(long time){
		  
		   Long  timestamp  = time*1000;  
		   
		   return   timestamp;
		   
	  }
	  
	  public static void setAkpUpdateTime(){
		  long time = System.currentTimeMillis();
		  PreferenceUtil.setLongValue("ak_main_update_time", time, AkApplication.getApplication());
	  }
	  
	  public static void updateTipTime(){
		  long time = System.currentTimeMillis();
		  PreferenceUtil.setLongValue("ak_main_tip_time", time, AkApplication.getApplication());
	  }
	  
	  public static boolean isNeedTip(long  intervalTime){
		  
		  long curTime = System.currentTimeMillis();
		  // With no stored stamp the default 0 makes the first check true; the difference in
		  // milliseconds must strictly exceed intervalTime.
		  long preTime = PreferenceUtil.getlongValue("ak_main_tip_time", 0, AkApplication.getApplication());
		  
		  if((curTime -preTime ) > intervalTime ){
			  return true;
		  }else{
			  return false;
		  }
	  }
	  
	  public static boolean isNeedUpdate(){
		  
		  Log.d("AkCommonUtils", "isNeedUpdate");
		  
		  long curTime = System.currentTimeMillis();
		  long preTime = PreferenceUtil.getlongValue("ak_main_update_time", 0, AkApplication.getApplication());
		  // 24*3600*1000 = 86,400,000 ms, one day, which fits in int arithmetic before it is
		  // compared with the long difference.
		  if((curTime -preTime ) > 24*3600*1000 ){
			  return true;
		  }else{
			  return false;
		  }
	  }
	  
	  public static String toMd5(String s)  
	    {  
	        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};       
	        try {  
	        	
	            // getBytes uses the platform default charset, so non-ASCII text can hash
	            // differently between devices; a null s throws inside the try and yields null.
	            byte[] strTemp = s.getBytes();  
	            MessageDigest mdTemp = MessageDigest.getInstance("MD5");  
	            mdTemp.update(strTemp);  
	           
	            byte[] md = mdTemp.digest();  
	            int j = md.length;  
	            char str[] = new char[j * 2];  
	            int k = 0;  
	            for (int i = 0; i < j; i++) {  
	                byte byte0 = md[i];  
	                // The byte is sign-extended to int before the shift, so the mask keeps only
	                // the high nibble, e.g. 0xAB (-85) yields 'a' then 'b'; the 16 digest bytes
	                // give 32 lowercase hex chars.
	                str[k++] = hexDigits[byte0 >>> 4 & 0xf];  
	                str[k++] = hexDigits[byte0 & 0xf];  
	            }  
	            return new String(str);  
	        }  
	        catch (Exception e) {  
	            return null;  
	        }  
	    }
	  
	  public static void setDistanceTime(long  distime){
		  PreferenceUtil.setLongValue("ak_time_distance", distime, AkApplication.getApplication());
	  }
	  
	  public static long getDistanceTime(){
		  
		  return PreferenceUtil.getlongValue("ak_time_distance", 0, AkApplication.getApplication());	  
	  }
	  
	  public static long getCurrentRealTime(){
		  // Subtracts the stored offset from the local clock, e.g. local 10,000 with offset 3,000
		  // gives 7,000; with no offset stored it equals the local time.
		  return System.currentTimeMillis()-getDistanceTime();
	  }
	  
	  public static void setLogUpdateTime(){
		  PreferenceUtil.setLongValue("ak_log_update_time", System.currentTimeMillis() , AkApplication.getApplication());
	  }
	  
	  public static boolean isNeedUpLoadLog(){
		  long curTime = System.currentTimeMillis();
		  long preTime = PreferenceUtil.getlongValue("ak_log_update_time", 0, AkApplication.getApplication());
		  
		  Log.d("更新日志", ":" +(curTime -preTime ) );
		  
		  // 60*60*1000 = 3,600,000 ms, so an upload is due once more than an hour has passed since
		  // setLogUpdateTime; with no stored stamp the check is true.
		  if((curTime -preTime ) > (60 * 60*  1000) ){
			  return true;
		  }else{
			  return false;
		  }
	  }
	  
	  
}
