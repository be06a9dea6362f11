/*
 * Shows the full image of a history entry passed as the "history" Intent extra, and lets the user
 * pan and zoom it by touch or with zoom buttons. One ZoomState is shared by the touch listener,
 * the view and the button handlers. Each change is followed by notifyObservers so that observers
 * such as the view pick it up. A missing Intent or extra finishes the activity before any view is
 * set up.
 */
package com.solterix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.SimpleZoomListener;
import com.sonyericsson.zoom.ZoomState;

public class ImageZoom extends Activity {

    private ZoomState mZoomState;        // 放大缩小图片的指数
    private ImageZoomView mZoomView;     // 显示缩放图片的view
    private SimpleZoomListener mZoomListener; //Touch监听
    private ZoomControls mZoomCtrl;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent it = this.getIntent();
        if(it == null)
        {
        	finish();
        	return;
        }
        HistoryInfo history = (HistoryInfo)(it.getSerializableExtra("history"));
        if(history == null)
        {
        	finish();
        	return;
        }
        
        setContentView(R.layout.imagezoom);

        // 初始化
        mZoomState = new ZoomState();
        mZoomListener = new SimpleZoomListener();
        mZoomListener.setZoomState(mZoomState);

        // 初始化这个view去显示缩放图片
        mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
        mZoomView.setZoomState(mZoomState);
        // getBitmap returns null if the stored bytes do not decode.
        mZoomView.setImage(history.getBitmap());
        mZoomView.setOnTouchListener(mZoomListener);
        
        // 重置图片
        resetZoomState();

        mZoomCtrl = (ZoomControls)findViewById(R.id.zoomCtrl);
        mZoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each press changes zoom by 0.25, starting from the 1.0 set in resetZoomState.
				float zoom = mZoomState.getZoom() + 0.25f;
				mZoomState.setZoom(zoom);
				mZoomState.notifyObservers();
			}
		});
        mZoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				float zoom = mZoomState.getZoom() - 0.25f;
				// Only positive results are applied: from 1.0 the steps are 0.75, 0.5, 0.25, after
				// which 0 is refused, so 0.25 is the smallest level the buttons reach.
				if( zoom > 0 )
				{
				mZoomState.setZoom(zoom);
				mZoomState.notifyObservers();
				}
			}
		});
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // mZoomView is null when onCreate finished early, and mZoomState is then null as well, so
        // this check guards both.
        if (mZoomView != null)
        {
            mZoomView.setOnTouchListener(null);
            mZoomState.deleteObservers();
        }
    }
    
    public void OnClickBack(View v)
	{
		finish();
	}

    private void resetZoomState() {
        // Pan 0.5 on both axes centres the image, with zoom back at 1.
        mZoomState.setPanX(0.5f);
        mZoomState.setPanY(0.5f);
        mZoomState.setZoom(1f);
        mZoomState.notifyObservers();
    }

}
