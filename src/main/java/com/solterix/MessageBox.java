/*
 * Shows alert dialogs and short toasts for one Context. Each show call stores its title, text and
 * listeners in fields, and buildTipDialog then reads them at once into a new dialog, so later
 * calls do not change a dialog already shown.
 */
package com.solterix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MessageBox 
{
	
	Context m_Context;
	String  m_strTitle;
	String  m_strInfo;
	DialogInterface.OnClickListener m_DialogConfirmListener;
	DialogInterface.OnClickListener m_DialogCancleListener;
	
	MessageBox(Context context)
	{
		m_Context = context;
	}
	
	// 创建一个对话框
    private Dialog buildTipDialog() 
    {	    			
		    AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			builder.setTitle(m_strTitle);
		    builder.setMessage(m_strInfo);
		    // Each button appears only when its listener is non-null; with both listeners null the
		    // dialog has a title and message only.
		    if(m_DialogCancleListener != null)
		    {
		    	 builder.setNegativeButton("取消",
		                 m_DialogCancleListener);
		    }
			if(m_DialogConfirmListener != null)
			{
				builder.setPositiveButton("确定",
						m_DialogConfirmListener);
	    	}
	    	return builder.create();
	}
    
    //警告框
    void showTipDialog(String strTitle, String strInfo, DialogInterface.OnClickListener dialogConfirmListener)
    {	
    	m_DialogConfirmListener = dialogConfirmListener;
    	// Cleared so that a listener left by an earlier confirm call does not add a cancel button
    	// here.
    	m_DialogCancleListener = null;
    	m_strTitle   = strTitle;
    	m_strInfo    = strInfo;
    	Dialog  tipDialog = buildTipDialog();
    	tipDialog.show();
    }
    
    //确认消息框
    void showConfirmDialog(String strTitle, String strInfo, DialogInterface.OnClickListener dialogConfirmListener, 
    		DialogInterface.OnClickListener dialogCancleListener)
    {
    	m_DialogConfirmListener = dialogConfirmListener;
    	m_DialogCancleListener = dialogCancleListener;
    	m_strTitle   = strTitle;
    	m_strInfo    = strInfo;
    	Dialog  tipDialog = buildTipDialog();
    	tipDialog.show();
    }
    
    public void showToast(final String msg)
	{
		Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT).show();
	}
}
