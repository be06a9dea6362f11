/*
 * ImageView that draws a 2×6 grid of color swatches, marks the selected one, and reports the
 * chosen color to a listener. onDraw works out the cell size from the view size and stores it in
 * fields. onTouchEvent then uses those fields to map a finger-lift point to a cell, so a draw must
 * come before any touch. The bottom-right cell opens an AmbilWarna picker, and the color picked
 * there replaces that cell's color.
 */
package com.solterix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorPalette extends ImageView {
	
	/**
	 * Indexed [row][column]; m_nSelectId holds the same cell as row * 6 + column.
	 */
	int[][] m_nColors;
	Paint m_Paint;
	int m_nRowHeight;
	int m_nColomnWidth;
	int m_nColor;
	Bitmap m_Bitmap;
	OnColorChangeListener m_Listener;
	int m_nSelectId;
	
	public ColorPalette(Context context) {
		this(context, null);
	}
	
	public ColorPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Paint = new Paint();
		
		m_nColors = new int[2][6];
		m_nColors[0][0] = Color.rgb(251, 241, 30);
		m_nColors[0][1] = Color.rgb(000, 000, 000);	
		m_nColors[0][2] = Color.rgb(63, 212, 252);
		m_nColors[0][3] = Color.rgb(183, 66, 147);		
		m_nColors[0][4] = Color.rgb(109, 192, 86);
		m_nColors[0][5] = Color.rgb(102, 67, 45);

		m_nColors[1][0] = Color.rgb(255, 58, 26);
		m_nColors[1][1] = Color.rgb(255, 148, 102);
		m_nColors[1][2] = Color.rgb(255, 103, 178);
		m_nColors[1][3] = Color.rgb(0, 76, 168);
		m_nColors[1][4] = Color.rgb(52, 48, 133);
		m_nColors[1][5] = Color.rgb(0, 167, 115);
		
		m_nSelectId = 0;
		m_nColor = m_nColors[0][0];
		
		// Setting any click listener makes the view clickable; the body does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			int nX = (int)event.getX();
			int nY = (int)event.getY();
			// Worked example: for a 600×200 view each cell is 100×100, so a lift at (350, 150)
			// gives row 1, column 3 and select id 9. Leftover pixels when the width is not a
			// multiple of 6 give column 6, which the range check rejects.
			int nRow = nY / m_nRowHeight;
			int nColomn = nX / m_nColomnWidth;
			if (nColomn >=0 && nColomn < 6 && nRow >= 0 && nRow < 2) {
				m_nSelectId = nRow * 6 + nColomn;
				m_nColor = m_nColors[nRow][nColomn];
				// 最后一格打开自定义颜色对话框
				if (nColomn == 5 && nRow == 1) {
					AmbilWarnaDialog dialog = new AmbilWarnaDialog(getContext(), m_nColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							m_nColor = color;
							// Stored in the grid so the picked color stays on the last cell and is
							// redrawn there.
							m_nColors[1][5] = color;
							if (m_Listener != null) {
								m_Listener.OnColorChange(GetColor());	
							}
							invalidate();
						}
						@Override
						public void onCancel(AmbilWarnaDialog dialog) {
							if (m_Listener != null) {
								m_Listener.OnColorChange(GetColor());	
							}
							invalidate();
						}		
					});
					dialog.show();
				}
				else {
					if (m_Listener != null) {
						m_Listener.OnColorChange(GetColor());	
					}
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int nWidth = getWidth();
		int nHeight = getHeight();
		// The swatch is inset 3 px inside a white cell with a gray outline, leaving a white border
		// around the color.
		int nGap = 3;
		m_nColomnWidth = nWidth / 6;
		m_nRowHeight = nHeight / 2;
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 6; ++j) {
				Rect rcItem = new Rect();
				rcItem.left = m_nColomnWidth * j;
				rcItem.top = m_nRowHeight * i;
				rcItem.right = rcItem.left + m_nColomnWidth;
				rcItem.bottom = rcItem.top + m_nRowHeight;
				
				m_Paint.setColor(Color.WHITE);
				canvas.drawRect(rcItem, m_Paint);
				
				m_Paint.setColor(Color.rgb(160, 160, 160));
				m_Paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(rcItem, m_Paint);
				rcItem.left += nGap;
				rcItem.top += nGap;
				rcItem.right -= nGap;
				rcItem.bottom -= nGap;
				
				m_Paint.setStyle(Paint.Style.FILL);
				m_Paint.setColor(m_nColors[i][j]);
				canvas.drawRect(rcItem, m_Paint);
				
				if (i == 1 && j == 5) {
					// XOR with a fixed mask flips some RGB bits and leaves alpha unchanged, so the
					// label color always differs from the swatch color.
					int textColor = m_nColors[i][j] ^ 0x00423423;
					m_Paint.setColor(textColor);
					m_Paint.setTextAlign(Paint.Align.CENTER);
					m_Paint.setTextSize(30.0f);
					
					canvas.drawText("更多", rcItem.left + rcItem.width() / 2, rcItem.top + rcItem.height() * 4 / 5, m_Paint);

				}
				
				if (m_nSelectId == i * 6 + j) {
					rcItem.left -= nGap;
					rcItem.top -= nGap;
					rcItem.right += nGap;
					rcItem.bottom += nGap;
					
					m_Paint.setColor(Color.RED);
					// The next call to setColor resets alpha, so the half-transparent red only
					// covers the highlighted cell's full rectangle.
					m_Paint.setAlpha(125);
					canvas.drawRect(rcItem, m_Paint);
				}
				
			}
		}
	}
	
	public int GetColor() {
		return m_nColor;
	}
	
	void SetOnColorChangeListener(OnColorChangeListener listener) {
		m_Listener = listener;
	}
	
}
