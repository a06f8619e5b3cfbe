/*
 * Loads an image resource through Globals.getBitmapOptSize at a display ratio and caches its
 * width, height, half sizes and a whole-image source Rect.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class MyBitmap {
	
	Bitmap bmp;
	float displayRatio;
	int w;
	int h;
	int w2;
	int h2;
	Rect src;
	
	
	public MyBitmap(Context con, int res, float displayRatio) {

		bmp = Globals.getBitmapOptSize(con, res, displayRatio);	
		w = bmp.getWidth();
		h = bmp.getHeight();
		src = new Rect(0,0,w,h);
		
		w2 = w / 2;
		h2 = h / 2;
		
	}

}
