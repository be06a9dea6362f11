/*
 * Eagerly created singleton that holds the application context. SetAppContext must run before
 * GetAppContext or GetDensity return anything usable.
 */
package com.solterix;

import android.content.Context;
import android.util.DisplayMetrics;

public class DataCenter {

	private static DataCenter instance = new DataCenter();
	
	private DataCenter() {
		
	}
	
	public static DataCenter getInstance() {
		return instance;
	}
	
	Context m_appContext;
	
	void SetAppContext(Context context) {
		m_appContext = context;
	}
	
	public Context GetAppContext() {
		return m_appContext;
	}
	
	float GetDensity() {
		DisplayMetrics dm = m_appContext.getApplicationContext().getResources().getDisplayMetrics();
		return dm.density;
	}
	
}
