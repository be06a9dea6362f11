/*
 * Holds one history entry's file name and its image as encoded bytes, and converts between those
 * bytes and Bitmap objects. Being Serializable lets an entry travel inside an Intent extra.
 */
package com.solterix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class HistoryInfo 
  implements Serializable
{
	String m_strFileName;
	byte[] m_byImageArray;  
	private static final long serialVersionUID = 1L;

	String GetFileName()
	{	
		return m_strFileName;
	}
	
	void SetFileName(String FileName)
	{	
		m_strFileName = FileName;
	}
	
	byte[] GetImage()
	{
		return m_byImageArray;
	}
	
	public Bitmap getBitmap()
	{
		Bitmap bitmap = null;
		// Null bytes, or bytes BitmapFactory cannot decode, give a null result.
		if(m_byImageArray != null)
		{
			bitmap = BitmapFactory.decodeByteArray(m_byImageArray, 0, m_byImageArray.length);  
			if(bitmap != null)
			{
				// Decoded bitmaps are immutable by default; the ARGB_8888 copy is mutable, so
				// callers can draw on it.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		
		return bitmap;
	}
	
	public Bitmap getSmallBitmap()
	{
		Bitmap bitmap = null;
		Bitmap bitmapTemp = null;
		int    nWidth = 70;
		int    nHeight = 80;
		if(m_byImageArray != null)
		{
		    try
		    {
				bitmapTemp = BitmapFactory.decodeByteArray(m_byImageArray, 0, m_byImageArray.length);
				if(bitmapTemp == null)
				{
					return null;
				}
				// Base size is 70x80 density-independent pixels, rounded to the nearest pixel: at
				// density 1.5, 70*1.5+0.5=105.5 gives 105 and 80*1.5+0.5=120.5 gives 120.
				nWidth = (int) (nWidth * DataCenter.getInstance().GetDensity() + 0.5);
				nHeight = (int) (nHeight * DataCenter.getInstance().GetDensity() + 0.5);
				bitmap = Bitmap.createScaledBitmap(bitmapTemp, nWidth, nHeight, false);
				if (null != bitmapTemp && !bitmapTemp.isRecycled())
				{
					bitmapTemp.recycle();
					bitmapTemp = null;
				}
		    }
		    catch (OutOfMemoryError e) 
		    {
				// Running out of memory leaves bitmap null, so callers get null in that case too.
				System.gc();
			}
		}
		return bitmap;
	}
	
	void SetImage(byte[] Image)
	{
		m_byImageArray = Image;
	}
	
	void SetImage(Bitmap image)
	{
		//创建一个新的字节数组输出流  
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
        //压缩图片 
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);  
        try 
        {  
        	// PNG is lossless, so the quality 100 has no effect; closing an in-memory stream does
        	// not stop toByteArray from working.
        	byteArrayOutputStream.flush();
        	byteArrayOutputStream.close();
        } 
        catch (IOException e) 
        {             
            e.printStackTrace();
        }

        m_byImageArray = byteArrayOutputStream.toByteArray();  
	}
	
	
}
