/*
 * Lists saved drawings from HistoryDatabase through a CursorAdapter and lets the user edit, view
 * or delete one. bindView tags each row view with a HistoryInfo built from its cursor row. A tap
 * stores that tag in history, which the dialog buttons then use. Edit returns the entry to the
 * calling activity as the result. View opens ImageZoom and returns a null entry. Delete removes
 * the entry by file name and refreshes the list. Back also returns a null entry.
 */
package com.solterix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

public class History extends ListActivity {
	
	protected HistoryInfo history;
	MessageBox m_MessageBox;
	/**
	 * Owned by this activity and closed in onDestroy.
	 */
	Cursor HistoryCursor; 
	private MyCursrAdapter myCursorAdapter;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        m_MessageBox = new MessageBox(this);
        initMyAdapter();   
    }

    @Override
    protected void onDestroy() {
        HistoryCursor.close();
        super.onDestroy();
    }
    
    public void OnClickBack(View arg0) {
    	finish();
    }
 
    public void initMyAdapter()
    {	
    	HistoryCursor = HistoryDatabase.getInstance().getAllHistory();
    	
    	// With zero rows nothing is changed here, so the empty-state layout keeps its
    	// layout-defined visibility.
    	if (HistoryCursor.getCount() != 0)
    	{
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.emptylayout);
			linearLayout.setVisibility(View.GONE);
			ListView listView = (ListView)findViewById(android.R.id.list);
			listView.setVisibility(View.VISIBLE);
    	}
    	
        // autoRequery lets the adapter refresh when the cursor's data changes.
        myCursorAdapter = new MyCursrAdapter(this, HistoryCursor, true);
        setListAdapter(myCursorAdapter);
    }
    
    public class  MyCursrAdapter extends CursorAdapter
    {
		
		public MyCursrAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// store a new node to cache 
			Log.i("History", "bindView: new historyinfo node and store in view tags...");
			// Every bind builds the node from its own cursor row; onListItemClick reads it back.
			HistoryInfo cacheinfo = new HistoryInfo();
			// Cursor columns used: 1 is the file name, 2 the image blob, 3 the create time, and 4
			// the modify time.
			cacheinfo.SetFileName(cursor.getString(1));
			cacheinfo.SetImage(cursor.getBlob(2));
			view.setTag(cacheinfo);
			
			//set the image
			ImageView contactIcon = (ImageView) view.findViewById(R.id.contactIcon);

			contactIcon.setImageBitmap(cacheinfo.getSmallBitmap());
			
			//set the file name
			TextView fileName = (TextView) view.findViewById(R.id.name);
			fileName.setText(cacheinfo.GetFileName());
			
			//set the time
			TextView createTime = (TextView) view.findViewById(R.id.createTime);
			createTime.setText("创建时间:" + cursor.getString(3));
			TextView modifyTime = (TextView) view.findViewById(R.id.modifyTime);
			modifyTime.setText("修改时间:" + cursor.getString(4));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			View view = LayoutInflater.from(History.this).inflate(R.layout.childlayout,null );

			// CursorAdapter binds the new row itself right after newView.
			return view;
		}
    	
    }
    
	protected void onListItemClick(ListView listView, View v, int position,	long id) {
		super.onListItemClick(listView, v, position, id);
		// The HistoryInfo that bindView stored on this row view.
		history = (HistoryInfo)v.getTag();
		 buildHistoryActionDialog().show();
	}
	
	private Dialog buildHistoryActionDialog()
	{
	    AlertDialog.Builder b1 = new AlertDialog.Builder(History.this);		    
		
	    Log.i("History", "buildHistoryActionDialog: get historyinfo node from view tags...");
	    b1.setTitle("友情提示");
	    b1.setMessage("选择历史记录操作方式");
	    b1.setPositiveButton("编辑", new DialogInterface.OnClickListener() {            
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	            // edit the history
	        	Log.i("History", "onClick: edit button click, send intent with historyinfo to doodle activity...");
	        	Intent intent = new Intent(History.this, Doodle.class);
	        	// Delivered to the activity that started this one for a result, together with
	        	// RESULT_OK.
	        	intent.putExtra("history", history);	      
	        	setResult(RESULT_OK, intent);
	        	finish();
	        }
	    });
	    
	    b1.setNeutralButton("查看", new DialogInterface.OnClickListener() {            
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	            // look up the history
	        	Log.i("History", "onClick: look button click, send intent with historyinfo to imagezoom activity...");
	        	 Intent intent = new Intent(History.this, ImageZoom.class);
		    	 intent.putExtra("history", history);
		    	 Intent intent2 = new Intent(History.this, Doodle.class);	 
		    	 // The cast picks the Serializable overload for null; a null history tells the
		    	 // caller there is nothing to edit.
		    	 intent2.putExtra("history",(Serializable)null);
		    	 setResult(RESULT_OK, intent2);
		    	 startActivity(intent);
		    	 finish();
	        }
	    });
	    
	    b1.setNegativeButton("删除", new DialogInterface.OnClickListener() {            
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	            // delete the history
	        	Log.i("History", "onClick: delete button click, delete data info from database...");
				// 1 means deleted and 0 means failed; any other value shows no dialog.
				int nRet = HistoryDatabase.getInstance().DeleteHistory(history.GetFileName());
				if (nRet == 1)
				{
					m_MessageBox.showTipDialog("友情提示", "删除历史记录成功", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// The list is refreshed only after the user dismisses the
									// success tip.
									HistoryCursor.requery();
								}
							});
				}
				else if (nRet == 0)
				{
					m_MessageBox.showTipDialog("友情提示", "删除历史记录失败",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
				}
	        }
	    });
	    
	    return b1.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed here: the caller gets RESULT_OK with a null history instead of a
			// cancel, and the default back handling never runs.
			Intent intent = new Intent(History.this, Doodle.class);
			intent.putExtra("history",(Serializable)null);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
