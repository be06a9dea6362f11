/*
 * Builds the settings screen from two rounded lists, one with a single Weibo settings entry and
 * one with a recommendations entry and an about entry, and routes taps on them. The activity
 * itself is the click listener for both lists. onItemClick first tells the lists apart by the
 * parent view, then by position, which follows the order in which the items were added.
 */
package com.solterix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solterix.adapter.IconItemListAdapter;
import com.solterix.listview.CornerListView;
import com.solterix.model.IconItemInfo;
import com.solterix.util.MiscUtil;
import com.waps.AppConnect;

import java.util.ArrayList;

public class SettingActivity extends Activity implements AdapterView.OnItemClickListener 
{

	private CornerListView settingList = null;
	private CornerListView aboutList = null;
	private ArrayList<IconItemInfo> mItems;
	private IconItemListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.ac_setting);    
    	
    	//个人设置
    	settingList = (CornerListView)findViewById(R.id.settingList);
    	// mItems and mAdapter are reused for the second list below, so after onCreate these fields
    	// refer to the about list's data, while each list keeps its own adapter.
    	mItems = new ArrayList<IconItemInfo>();
    	IconItemInfo item = new IconItemInfo();
    	item.nIconResId = R.drawable.gear;
    	item.strText = "微博设置";
    	mItems.add(item);
    	mAdapter = new IconItemListAdapter(this);
		mAdapter.setIconList(mItems);
		settingList.setAdapter(mAdapter);
		settingList.setOnItemClickListener(this);	
		MiscUtil.setListViewHeight(settingList);
      
		//关于
    	aboutList = (CornerListView)findViewById(R.id.aboutList);
    	mItems = new ArrayList<IconItemInfo>();
		item = new IconItemInfo();
    	item.nIconResId = R.drawable.recommend;
    	item.strText = "精品推荐";
    	mItems.add(item);
		item = new IconItemInfo();
    	item.nIconResId = R.drawable.twinstar32;
    	item.strText = "关于我们";
    	mItems.add(item);
    	mAdapter = new IconItemListAdapter(this);
		mAdapter.setIconList(mItems);
		aboutList.setAdapter(mAdapter);
		aboutList.setOnItemClickListener(this);
		MiscUtil.setListViewHeight(aboutList);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void OnClickBack(View v)
	{
		finish();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(parent == settingList)
		{
			if(position == 0)
			{
				Intent it = new Intent(SettingActivity.this, WeiboAccountActivity.class);
			    SettingActivity.this.startActivity(it);
			}
		}
		else if(parent == aboutList)
		{
			// Positions match the add order above: 0 is the recommendations entry, 1 the about
			// entry.
			if(position == 1)
			{
				Intent it = new Intent(SettingActivity.this, AboutUsActivity.class);
			    SettingActivity.this.startActivity(it);
			}
			else if(position == 0)
			{
				// Opens the offers screen of the AppConnect library.
				AppConnect.getInstance(this).showOffers(this);
			}
		}
	}
	
}
