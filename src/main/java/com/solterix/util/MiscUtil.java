/*
 * Sizes a ListView to the sum of its rows' heights plus its dividers, so that every row is laid
 * out without scrolling.
 */
package com.solterix.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MiscUtil
{
	/**
	 * 按各行的测量高度和分隔线设置列表高度，使每一行都能显示
	 */
	public static void setListViewHeight(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int nTotalHeight = 0;
		// getView is called with a null convertView, so each row is built fresh just for
		// measuring.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Both measure specs are 0, which is UNSPECIFIED, so each row reports its natural
			// height whatever the list width.
			item.measure(0, 0);
			nTotalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n−1 dividers. Example: three rows of 40 with a 2-pixel divider give 120 + 4
		// = 124.
		params.height = nTotalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
