/*
 * A ListView that adds no behaviour and exposes only the constructor used when inflating from
 * layout XML.
 */
package com.solterix.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 设置页中的列表
 */
public class CornerListView extends ListView
{
	public CornerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
