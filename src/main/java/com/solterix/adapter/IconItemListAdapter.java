/*
 * Shows a list of icon-and-text rows from an ArrayList of IconItemInfo that the adapter holds
 * itself, in place of ArrayAdapter's own storage. setIconList replaces that list and redraws. add
 * and clear edit it in place without notifying, so callers must trigger a refresh. getView
 * inflates a row only when no recycled view is given, and it keeps a IconItemInfoCache in the
 * row's tag so views are looked up once per row.
 */
package com.solterix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solterix.R;
import com.solterix.model.IconItemInfo;

import java.util.ArrayList;

public class IconItemListAdapter extends ArrayAdapter<IconItemInfo>
{
	private int nLayoutId = 0;
	private ArrayList<IconItemInfo> mItemsList = null;
	
	public IconItemListAdapter(Activity context) 
	{
		// Passes 0 as the resource because getView inflates nLayoutId itself.
		super(context,0);
		nLayoutId = R.layout.lvi_icon_item;
	}
	
	public IconItemListAdapter(Activity context, int nLayoutid) 
	{
		super(context, 0);
		nLayoutId = nLayoutid;
	}

	public void setIconList( ArrayList<IconItemInfo> icons )
	{
		mItemsList = icons;
		// Setting a null list is allowed: getCount then reports 0.
		this.notifyDataSetChanged();
	}
	
	public ArrayList<IconItemInfo> getIconList()
	{
		return mItemsList;
	}
	
	@Override
	public void add( IconItemInfo infoData )
	{
		if( null == mItemsList )
		{
			mItemsList = new ArrayList<IconItemInfo>();
		}
		
		// Does not call notifyDataSetChanged, unlike setIconList.
		mItemsList.add( infoData);
	}
	
	@Override
	public void clear()
	{
		if( null != mItemsList )
			mItemsList.clear();
	}
	
	@Override
	public int getCount() 
	{
		return ( null == mItemsList ) ? 0 : mItemsList.size();
	}

	@Override
	public IconItemInfo getItem( int position ) 
	{
		// Assumes a list is set. With a null list this throws, but getCount reports 0 then, so a
		// list view does not ask for items.
		return mItemsList.get( position ) ;
	}

	@Override
	public long getItemId( int position ) 
	{
		return position ;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) 
	{
		View rowView = convertView;
		Activity activity = (Activity)getContext();
		IconItemInfo dataItem = getItem( position );
		IconItemInfoCache itemCache = null;
		
		if( null == rowView )
		{
			LayoutInflater inflater = activity.getLayoutInflater();
		    rowView = inflater.inflate( nLayoutId, null );
		    // The cache records the icon and text of the row it was made for. Later reuse does not
		    // update those two values; only the views are refreshed below.
		    itemCache = new IconItemInfoCache( rowView, dataItem.nIconResId, dataItem.strText );
		    rowView.setTag( itemCache );
		}
		else
		{
			// A recycled row always carries the cache set when it was inflated.
			itemCache = ( IconItemInfoCache )rowView.getTag();
		}

		//Set Icon resource id
		ImageView itemIconImageView = itemCache.getIconImageView() ;
		// The icon is set as the background, not the image source.
		itemIconImageView.setBackgroundResource( dataItem.nIconResId );
		TextView itemIconTextView = itemCache.getItemTitleTextView() ;
		itemIconTextView.setText( dataItem.strText );
		
		return rowView ;
	}
	
	/**
	 * Holds a row's views and finds each child view on first request, so that scrolling avoids
	 * repeated findViewById calls.
	 */
	public class IconItemInfoCache 
	{
	    private View baseView ;
	    private int nItemResId ;
	    private String strItemText ;
	    private ImageView itemIconImageView ;
	    private TextView itemTitleTextView ;
	    
	    public IconItemInfoCache( View baseView, int iconResId,  String strTitle ) 
	    {
            this.baseView = baseView;
            nItemResId = iconResId ;
            strItemText = strTitle;
	    }
	    
	    public int getItemIconResId()
	    {
            return nItemResId;
	    }
	    
	    public String getItemText()
	    {
            return strItemText;
	    }
	    
	    public ImageView getIconImageView() 
	    {
            if( null == itemIconImageView )
            {
            	itemIconImageView = ( ImageView )baseView.findViewById( R.id.item_icon );
            }
            
            return itemIconImageView ;
	    }
	    
	    public TextView getItemTitleTextView() 
	    {
            if( null == itemTitleTextView )
            {
            	itemTitleTextView = ( TextView )baseView.findViewById( R.id.item_text );
            }
            
            return itemTitleTextView ;
	    }
	}
}
