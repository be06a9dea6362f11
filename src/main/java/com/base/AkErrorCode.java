/*
 * Holds numeric result codes as public static int fields: 0 for success, small positive ranges for
 * local failures grouped by area, and large negative values for server verification failures.
 * AkCommonUtils.alertErrorDlg turns negative codes into an underscore-prefixed resource name.
 */
package com.base;

public class AkErrorCode
{
	/**
	 * The fields are not final, so they are not compile-time constants, cannot label switch cases,
	 * and any code can reassign them.
	 */
	public static int AK_SUCCESS = 0;
	
    public static int AK_BASE_ERR_WOA                = 1000;
	public static int AK_BASE_ERR_HTTP               = 1001;
	public static int AK_BASE_ERR_HTTP_END           = 1002;
	public static int AK_BASE_ERR_VERIFY             = 1003;
	public static int AK_BASE_ERR_VERIFY_END         = 1004;
	public static int AK_BASE_ERR_NET 				= 1005;
	public static int AK_BASE_ERR_JSON 				= 1006;
	
	/**
	 * Login-key codes run from 2000 to 2006; the TCP block starts at 2007, so the ranges do not
	 * overlap.
	 */
	public static int AK_LOGINKEY_ERR_DYNAMICKEY_PREFIX_SET_INPUT       = 2000;
	public static int AK_LOGINKEY_ERR_DYNAMICKEY_PREFIX_SET_INPUT_EMPTY = 2001;
	public static int AK_LOGINKEY_ERR_STATICKEY_SETONOFF                = 2002;
	public static int AK_LOGINKEY_ERR_DYNAMICKEY_SETONOFF               = 2003;
	public static int AK_LOGINKEY_ERR_SMSVERIFYCODE_ERR_SETOFF          = 2004;
	
	public static int AK_LOGINKEY_ERR_DYNAMICKEY_PREFIX_SET       = 2005;
	public static int AK_LOGINKEY_ERR_DYNAMICKEY_PREFIX_SET_LENGTH=2006;
	
	//TCP错误
	public static int AK_TCP_ERROR_BASE     =2007; 
	/**
	 * Offsets from the base give 2008 through 2012; the base value 2007 itself has no named reason
	 * of its own here.
	 */
	public static int AK_TCP_DISCONNECT_IOException                      =AK_TCP_ERROR_BASE+1; //TCP断开IOException       
	public static int AK_TCP_DISCONNECT_SecurityException              =AK_TCP_ERROR_BASE+2; //TCP断开SecurityException  
	public static int AK_TCP_DISCONNECT_IndexOutOfBoundsException       =AK_TCP_ERROR_BASE+3;//TCP断开IndexOutOfBoundsException  
	public static int AK_TCP_DISCONNECT_ProtocolException             = AK_TCP_ERROR_BASE+4;//TCP断开ProtocolException  
	public static int AK_TCP_KEEPLIVE_FAIL                                                  =   AK_TCP_ERROR_BASE+5;
	
	//  服务器验证错误码
	public static int AK_SERVER_ERR_VERIFY_TICKET                       = -16027002;//票据不正确
	/**
	 * The server codes are not contiguous, e.g. -16027003, -16027009 and -16027010 are absent;
	 * alertErrorDlg turns -16027004 into the resource name err__16027004.
	 */
	public static int AK_SERVER_ERR_VERIFY_FIRST_DECRYPT              = -16027004;//第一次解密失败
	public static int AK_SERVER_ERR_VERIFY_MEMCAHE_1                      = -16027005;
	public static int AK_SERVER_ERR_VERIFY_MEMCAHE_2                      = -16027006;
	public static int AK_SERVER_ERR_VERIFY_MEMCAHE_3                      = -16027007;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_1                      = -16027008;//第二次解密失败
	public static int AK_SERVER_ERR_VERIFY_MEM_FAILURE                      = -16027011;
	public static int AK_SERVER_ERR_VERIFY_MEMCAHE_4                      = -16027012;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_2                      = -16027013;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_3                      = -16027014;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_4                      = -16027015;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_5                      = -16027016;
	public static int AK_SERVER_ERR_VERIFY_SECOND_DECRYPT_6                      = -16027017;
}
