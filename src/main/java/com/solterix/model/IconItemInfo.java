package com.solterix.model;

/**
 * Plain data for one row: an icon resource id and its label.
 */
public class IconItemInfo
{
	public int nIconResId ;
	public String strText ;
	
	public IconItemInfo()
	{
	}
}
