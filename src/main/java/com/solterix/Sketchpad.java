/*
 * Keeps the picture in an off-screen ARGB bitmap: finger strokes become a smoothed Path that
 * onDraw shows over the bitmap and touch_up stamps into it, while fill mode (m_nMode 1)
 * flood-fills on a worker thread. The first onMeasure fixes the size and calls NewDocument, which
 * must run before any touch, since touch_start copies m_DrawBitmap and touch_up draws through
 * m_Canvas. Code that replaces m_DrawBitmap must also build a new m_Canvas for it.
 */
package com.solterix;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

public class Sketchpad extends View {
	/**
	 * Ignores msg.what, so the success, out-of-memory and out-of-bounds codes from DoodleArea all
	 * end alike: the picture becomes a copy of m_SwapBitmap, the dialog closes and the view
	 * redraws.
	 */
	Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (m_DrawBitmap != null && !m_DrawBitmap.isRecycled()) {
				m_DrawBitmap.recycle();
			}

			// A copy is taken because DoodleArea recycles m_SwapBitmap when the next fill starts.
			m_DrawBitmap = m_SwapBitmap.copy(Bitmap.Config.ARGB_8888, true);

			m_Canvas = new Canvas(m_DrawBitmap);

			m_progressDialog.dismiss();

			postInvalidate();

		}
	};

	ProgressDialog m_progressDialog;

	/**
	 * Runs the fill off the UI thread; the bitmap size is read when the thread starts, not when it
	 * is built.
	 */
	class DoodleThread extends Thread {
		private int mX;
		private int mY;

		private Handler m_uiHandler;

		public DoodleThread(int x, int y, Handler uiHandler) {
			mX = x;
			mY = y;
			m_uiHandler = uiHandler;
		}

		public void run() {
			DoodleArea(mX, mY, m_DrawBitmap.getWidth(),
					m_DrawBitmap.getHeight(), m_uiHandler);
		}
	}

	private Canvas m_Canvas; // 用来描画的画布
	private Bitmap m_DrawBitmap; // 用来重新描绘之前的笔迹

	private Bitmap m_SwapBitmap; // 作为自动上色的交换图片

	/**
	 * Set on each touch release; cleared by NewDocument, SaveDocument and SetHistoryInfo.
	 */
	boolean m_bDrawPannelChanged;

	private final static float TOUCH_TOLERANCE = 4;

	int m_nColor = 0xffffff00;
	int m_nStrokeWidth = 1;
	/**
	 * 1 fills on tap instead of stroking; SetDrawMode gives 2 a blur, 3 white paint and 4 an
	 * emboss.
	 */
	int m_nMode = 0;
	/**
	 * Zero until the first onMeasure sets both once; every new document uses this size.
	 */
	int m_nWidth = 0;
	int m_nHeight = 0;

	class CPoint {
		int x;
		int y;
	}

	Path mPath = new Path();
	private Paint paint = new Paint();

	/**
	 * Undo snapshots, oldest at index 0.
	 */
	Stack<Bitmap> m_historyQueue = new Stack<Bitmap>();
	private HistoryInfo m_HistoryInfo;

	private float mX, mY;
    private Paint   mBitmapPaint;
    
	public Sketchpad(Context context, AttributeSet attrs) {
		super(context, attrs);

		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		m_progressDialog = new ProgressDialog(context);
		m_progressDialog.setTitle("上色中");
		m_progressDialog.setCancelable(false);

	}

	/**
	 * The stroke in progress is drawn over the bitmap but is not yet part of it.
	 */
	@Override
	protected void onDraw(Canvas canvas)  {
		if(m_DrawBitmap != null)
		{
			 canvas.drawBitmap( m_DrawBitmap, 0, 0, mBitmapPaint);
		}

		canvas.drawPath(mPath,  paint);
	}
	
	/**
	 * Runs on every ACTION_DOWN, fill mode too, snapshotting before any change so unDo returns to
	 * the prior state. With two snapshots stored the oldest is dropped first, so at most two are
	 * kept; on out-of-memory this touch gets none.
	 */
	private void touch_start(float x, float y) {
		if (m_historyQueue.size() > 1)
			m_historyQueue.remove(0);

		try {
			m_historyQueue.push(m_DrawBitmap.copy(Bitmap.Config.ARGB_8888, true));
		} catch (OutOfMemoryError err) {
			System.gc();
		}

		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * Recycles the live bitmap and makes the newest snapshot live, with a new Canvas for it.
	 */
	public void unDo() {
		if (m_historyQueue.size() == 0)
			return;

		if (m_DrawBitmap != null && !m_DrawBitmap.isRecycled()) {
			m_DrawBitmap.recycle();
		}

		m_DrawBitmap = m_historyQueue.pop();

		m_Canvas = new Canvas(m_DrawBitmap);

		invalidate();

	}

	/**
	 * Adds a quadratic curve with the last point as control and the midpoint as end: from (10,10),
	 * a move to (20,10) ends the curve at (15,10), while a move to (12,13) is dropped since
	 * neither delta reaches 4.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}

	/**
	 * Stamps the finished path into m_DrawBitmap, ending at the last accepted point.
	 */
	private void touch_up() {
		mPath.lineTo(mX, mY);
		m_Canvas.drawPath(mPath, paint);
		// kill this so we don't double draw
		mPath.reset();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event. getAction()) {
		case MotionEvent.ACTION_DOWN:

			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_nMode != 1) {
				touch_move(x, y);
				invalidate();
			}
			break;
		case MotionEvent. ACTION_UP:

			// In fill mode the tap is not stamped, so the fill starts from the pixel under it.
			if (m_nMode != 1)
				touch_up();
			m_bDrawPannelChanged = true;
			// The showing dialog blocks a second fill while one is still running.
			if (m_nMode == 1
					&& m_progressDialog != null && !m_progressDialog.isShowing()) {
				m_progressDialog.show();
				new DoodleThread((int) event.getX(), (int) event.getY(),
						m_uiHandler).start();
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Later passes reuse the first size. The height leaves out 60 density-scaled pixels, rounded:
	 * at density 2.0 a height of 800 becomes 800 - 120 = 680.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int nHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		if (m_nWidth == 0 && m_nHeight == 0) {
			m_nWidth = nWidth;
			m_nHeight = nHeight
					- (int) (60 * DataCenter.getInstance().GetDensity() + 0.5f);

			NewDocument(null);
		}
		setMeasuredDimension(m_nWidth, m_nHeight); 
	}

	/**
	 * Opaque drawables get RGB_565, half the memory of ARGB_8888 and with no alpha.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), config);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Makes a bitmap at intrinsic size, scales it to nWidth by nHeight, then draws the drawable
	 * stretched over those bounds.
	 */
	static Bitmap drawableToBitmap(Drawable drawable, int nWidth, int nHeight) {
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), config);

		bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, false);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, nWidth, nHeight);
		drawable.draw(canvas);

		return bitmap;
	}

	public int getColor() {
		return m_nColor;
	}

	public void SetColor(int nColor) {
		m_nColor = nColor;
		paint.setColor(this.m_nColor);

	}

	/**
	 * A mode-2 blur keeps the radius it had when SetDrawMode ran.
	 */
	public void SetStrokeWidth(int nWidth) {
		m_nStrokeWidth = nWidth;
		paint.setStrokeWidth(this.m_nStrokeWidth);
	}

	/**
	 * Clears the filter, transfer mode and alpha first so one mode's effect does not carry into
	 * the next; 0 and 1 keep a plain stroke.
	 */
	public void SetDrawMode(int nMode) {
		paint.setMaskFilter(null);
		paint.setXfermode(null);
		paint.setAlpha(0xFF);
		m_nMode = nMode;
		paint.setColor(m_nColor);
		if (m_nMode == 2) {
			MaskFilter mBlur = new BlurMaskFilter(m_nStrokeWidth,
					BlurMaskFilter.Blur.NORMAL);
			paint.setMaskFilter(mBlur);
		} else if (m_nMode == 3) {
			paint.setColor(Color.WHITE);
		} else if (m_nMode == 4) {
			MaskFilter mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
					0.4f, 6, 3.5f);
			paint.setMaskFilter(mEmboss);
		}
	}

	// 用来自动上色: fills the white area around (x, y) with the current color
	void DoodleArea(int x, int y, int nWidth, int nHeight, Handler uiHander) {
		// Depth-first fill of the 4-connected region of pure Color.WHITE pixels, with two int
		// arrays as an explicit stack. It works on a fresh copy, so the live picture is unchanged
		// until the handler swaps it in; any non-white pixel, such as an anti-aliased stroke edge,
		// stops it.
		Log.i("Sketchpad", "pt.x:" + x + "pt.y:" + y);
		if (m_SwapBitmap != null && !m_SwapBitmap.isRecycled()) {
			m_SwapBitmap.recycle();
		}

		m_SwapBitmap = m_DrawBitmap.copy(Bitmap.Config.ARGB_8888, true);

		try {
			Log.i("Sketchpad", "DoodleArea Enter...");
			int nLoopTimes = 0;
			int nStackIndex = 0;
			int nXs[] = new int[nWidth * nHeight];
			int nYs[] = new int[nWidth * nHeight];

			// Out-of-range taps end with code 2; x equal to nWidth or y equal to nHeight passes
			// this test and reads as 0 through the getPixel exception.
			if (x < 0 || y < 0 || x > nWidth || y > nHeight) {
				Log.i("Sketchpad", "DoodleArea Quit, Args out of bound...");
				uiHander.sendEmptyMessage(2);
				return;
			}

			boolean bCheckd[][] = new boolean[nWidth][nHeight];

			CPoint pt;
			nXs[nStackIndex] = x;
			nYs[nStackIndex] = y;
			nStackIndex++;

			int nColor = 0;
			pt = new CPoint();

			// From a white tap at (10,10), the neighbours (11,10), (9,10), (10,9) and (10,11) are
			// pushed and (10,11) pops next, so the fill runs downward first.
			while (nStackIndex != 0) {
				nStackIndex--;
				nLoopTimes++;
				pt.x = nXs[nStackIndex];
				pt.y = nYs[nStackIndex];
				try {
					nColor = m_SwapBitmap.getPixel(pt.x, pt.y);
					if (nColor == 0) {
						Log.i("Sketchpad", "m_nColor:" + m_nColor);
					}
				} catch (IllegalArgumentException e) {
					nColor = 0;
					Log.i("Sketchpad", "getPixel Exception");
				}

				// Marks are set only when a pixel is filled, so an unfilled pixel can be pushed by
				// several neighbours.
				if (nColor == Color.WHITE) {
					bCheckd[pt.x][pt.y] = true;
					m_SwapBitmap.setPixel(pt.x, pt.y, m_nColor);

					if (pt.x + 1 < nWidth && bCheckd[pt.x + 1][pt.y] != true) {
						nXs[nStackIndex] = pt.x + 1;
						nYs[nStackIndex] = pt.y;
						nStackIndex++;
					}
					if (pt.x - 1 >= 0 && bCheckd[pt.x - 1][pt.y] != true) {
						nXs[nStackIndex] = pt.x - 1;
						nYs[nStackIndex] = pt.y;
						nStackIndex++;
					}
					if (pt.y - 1 >= 0 && bCheckd[pt.x][pt.y - 1] != true) {
						nXs[nStackIndex] = pt.x;
						nYs[nStackIndex] = pt.y - 1;
						nStackIndex++;
					}
					if (pt.y + 1 < nHeight && bCheckd[pt.x][pt.y + 1] != true) {
						nXs[nStackIndex] = pt.x;
						nYs[nStackIndex] = pt.y + 1;
						nStackIndex++;
					}
				}
			}

			Log.v("DoodleArea",
					"DoodleArea:Loop times:" + String.valueOf(nLoopTimes)
							+ " Image Width:" + String.valueOf(nWidth)
							+ " Image Height:" + String.valueOf(nHeight));

			nXs = null;
			nYs = null;
			bCheckd = null;
			uiHander.sendEmptyMessage(0);
		} catch (OutOfMemoryError err) {
			uiHander.sendEmptyMessage(1);
			System.gc();
		}
	}

	/**
	 * Null makes a white document; a given bitmap is scaled to the canvas size after the current
	 * one is recycled, so one must exist. Returns false on out-of-memory before m_Canvas is
	 * touched; on success it rebuilds the paint and reapplies the mode.
	 */
	protected boolean NewDocument(Bitmap bitmap) {
		Log.i("Sketchpad", "NewDocument...");
		if (bitmap == null) {
			try {
				m_DrawBitmap = Bitmap
						.createBitmap(m_nWidth, m_nHeight,
								Bitmap.Config.ARGB_8888);
				m_DrawBitmap.eraseColor(Color.WHITE);
			} catch (OutOfMemoryError err) {
				System.gc();
				return false;
			}

		} else {
			if (!m_DrawBitmap.isRecycled())
				m_DrawBitmap.recycle();

			try {
				m_DrawBitmap = Bitmap.createScaledBitmap(bitmap, m_nWidth,
						m_nHeight, false);
				// A decoded picture of the canvas size comes back unscaled and immutable.
				if (!m_DrawBitmap.isMutable())
					m_DrawBitmap = m_DrawBitmap.copy(Bitmap.Config.ARGB_8888, true);
			} catch (OutOfMemoryError err) {
				System.gc();
				return false;
			}

		}
		m_Canvas = new Canvas(m_DrawBitmap);
		m_bDrawPannelChanged = false;
		
		paint = new Paint();
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(m_nStrokeWidth);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(m_nColor);

		m_HistoryInfo = null;

		// The new Paint has no mask filter, so the mode is applied again.
		SetDrawMode(m_nMode);

		invalidate();

		return true;
	}

	/**
	 * Writes a PNG under the external storage root, replacing any file of that name; PNG ignores
	 * the 80 quality hint. Only a complete write clears the changed flag.
	 */
	public boolean SaveDocument(String fileName) {

		Log.i("Sketchpad", "SaveDocument:save document");

		 boolean  bRet  =  true ;

         try  {

             File myCaptureFile  =   new  File(Environment.getExternalStorageDirectory(),fileName);        

             BufferedOutputStream bos  =   new  BufferedOutputStream( new  FileOutputStream(myCaptureFile));

             m_DrawBitmap.compress(Bitmap.CompressFormat.PNG,  80 , bos);

             m_Canvas = new Canvas(m_DrawBitmap);
             
             bos.flush();

             bos.close();

             bRet  =   true ;
             
             m_bDrawPannelChanged = false;

         }  catch  (IOException e) {

             bRet  =   false ;

         }

         return  bRet;
	}

	
	/**
	 * Same write as SaveDocument, but the changed flag is left as it was.
	 */
	public boolean SaveDocumentHelper(String fileName) {

		Log.i("Sketchpad", "SaveDocument:save document");

		 boolean  bRet  =  false ;

        try  {

            File myCaptureFile  =   new  File(Environment.getExternalStorageDirectory(),fileName);        

            BufferedOutputStream bos  =   new  BufferedOutputStream( new  FileOutputStream(myCaptureFile));

            m_DrawBitmap.compress(Bitmap.CompressFormat.PNG,  80 , bos);

            m_Canvas = new Canvas(m_DrawBitmap);
            
            bos.flush();

            bos.close();

            bRet  =   true ;

        }  catch  (IOException e) {

        }

        return  bRet;
	}
	/**
	 * Returns the live bitmap, which unDo, fills, NewDocument and SetHistoryInfo recycle when they
	 * replace it.
	 */
	public Bitmap GetBitmap() {
		return this.m_DrawBitmap;
	}

	public byte[]  GetBitmapBytes() {
			
		Log.i("Sketchpad", "GetBitmapBytes:get bitmap memory bytes...");
		
		 ByteArrayOutputStream out = new ByteArrayOutputStream();   
		 
		 m_DrawBitmap.compress(Bitmap.CompressFormat.PNG,  80 , out);
		 
		 try {
			out.flush();
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	     return out.toByteArray();
	}
	public boolean IsDrawPannelChanged() {
		return m_bDrawPannelChanged;
	}

	/**
	 * Refreshes the stored entry's image with the live bitmap; returns null when none is set or
	 * after NewDocument cleared it.
	 */
	HistoryInfo GetHistoryInfo() {
		if (m_HistoryInfo != null) {
			m_HistoryInfo.SetImage(m_DrawBitmap);
		}
		return m_HistoryInfo;
	}

	/**
	 * Null changes nothing; otherwise the entry's bitmap becomes live, or a blank document if it
	 * has none.
	 */
	void SetHistoryInfo(HistoryInfo historyInfo) {
		m_HistoryInfo = historyInfo;
		if (m_HistoryInfo != null) {
			if (m_DrawBitmap != null && !m_DrawBitmap.isRecycled())
				m_DrawBitmap.recycle();
			m_DrawBitmap = m_HistoryInfo.getBitmap();
			if(m_DrawBitmap == null)
			{
				NewDocument(null);
			}
			// NewDocument clears m_HistoryInfo, so it is set again here.
			m_HistoryInfo = historyInfo;
			m_Canvas = new Canvas(m_DrawBitmap);
			m_bDrawPannelChanged = false;

			invalidate();
		}
	}

}
