/*
 * Collects static helpers shared by the drawing code: tuning constants, random helpers backed by
 * one shared Random, bitmap rescaling, destination rectangles anchored on a point, and angle and
 * distance maths. The getDstFrom helpers turn an anchor point plus a MyBitmap's size into a Rect
 * for Canvas.drawBitmap.
 */
package com.eltarex.android.eduapp1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class Globals {
	public static final boolean _isLog = false;
	public static final int _baseWidthX = 320; 
	
	public final static  int MAX_OBJECTS = 10;
	public final static  float MIN_RADIUS = 25;
	public final static int _MoveMillSecond = 20;
	public final static int _FPS = 50;
	/**
	 * Seeded from the clock, so each run gets a different sequence, and every random helper draws
	 * from this one generator.
	 */
	public static final Random rand = new Random(System.currentTimeMillis());
	
	public static void log(String s) {
	}

	public static boolean randomTF() {
		return rand.nextBoolean();
	}
	/**
	 * Returns 0 to maxRand-1; nextInt throws IllegalArgumentException when maxRand is not
	 * positive.
	 */
	public static int randomNum(int maxRand) {
		return rand.nextInt(maxRand);
	}
	/**
	 * Magnitude lies in [0, maxRand) with a random sign, so the result lies in (-maxRand,
	 * maxRand).
	 */
	public static float randomFloat(int maxRand) {
		float r = (rand.nextFloat() * maxRand);
		int pm = (rand.nextBoolean() ? 1 : -1);
		return pm * r;
	}
	public static int randomPM() {
		return rand.nextBoolean() ? 1 : -1;
	}

	/**
	 * 画像データを読み込み、標準サイズに描画しなおす (リサイズ例)
	 *
	 *            使い終わったら必ず開放することを推奨 finally化推奨
	 */
	public static Bitmap getBitmapOptSize(Context context, int resId, float ratio) {
		// 画像をBitmapFactoryオブジェクトとして読み込み
		final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		// The int cast truncates; for example, 100x60 at ratio 0.5 gives 50x30, and a ratio small
		// enough to give 0 makes createBitmap throw.
		final int bmpWidth = (int) (bmp.getWidth() * ratio);
		final int bmpHeight = (int) (bmp.getHeight() * ratio);
		final Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(newBmp);
		// The full source rect is stretched into the scaled destination; with a null Paint no
		// filtering is applied.
		canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, bmpWidth, bmpHeight),
				null);
		// The decoded original is recycled right after copying, so only the returned bitmap
		// remains for the caller to release.
		bmp.recycle();
		return newBmp;
	}
	/**
	 * 指定のx,yが描画の中心になるように、BitmapのDstRectを作り出す。
	 * 
	 * @param centerX
	 * @param middleY
	 * @param myBmp
	 * @return dst rect
	 */
	public static Rect getDstFromCM(int centerX, int middleY, MyBitmap myBmp) {
		// The result is 2*w2 by 2*h2, centred on the given point.
		final int l = centerX - myBmp.w2;
		final int t = middleY - myBmp.h2;
		final int r = centerX + myBmp.w2;
		final int b = middleY + myBmp.h2;
		return new Rect(l, t, r, b);
	}

	public static Rect getDstFromRM(int rightX, int middleY, MyBitmap myBmp) {
		final int l = rightX - myBmp.w;
		final int t = middleY - myBmp.h2;
		final int r = rightX;
		final int b = middleY + myBmp.h2;
		return new Rect(l, t, r, b);
	}

	/**
	 * The top-right anchor is what MainObjects uses to place its buttons.
	 */
	public static Rect getDstFromRT(int rightX, int topY, MyBitmap myBmp) {
		final int l = rightX - myBmp.w;
		final int t = topY;
		final int r = rightX;
		final int b = topY + myBmp.h;
		return new Rect(l, t, r, b);
	}

	public static Rect getDstFromCB(int centerX, int bottomY, MyBitmap myBmp) {
		final int l = centerX - myBmp.w2;
		final int t = bottomY - myBmp.h;
		final int r = centerX + myBmp.w2;
		final int b = bottomY;
		return new Rect(l, t, r, b);
	}

	public static double degToRad(double degree) {
		// The factor is cast to float, so the conversion carries only float precision, about 7
		// digits.
		return degree * (float) (Math.PI / 180.0);
	}

	public static double radToDeg(double radian) {
		return radian * (float) (180.0 / Math.PI);
	}

	public static float distance(float xx1, float yy1, float xx2, float yy2) {
		return (float) Math.sqrt(squareDistance(xx1, yy1, xx2, yy2));
	}

	public static float squareDistance(float xx1, float yy1, float xx2, float yy2) {
		return (xx2 - xx1) * (xx2 - xx1) + (yy2 - yy1) * (yy2 - yy1);
	}

	/**
	 * Wraps at most one turn, giving (0, 360] for moderate inputs: 350+20 gives 10, 10-20 gives
	 * 350, and 0 gives 360.
	 */
	public static float degAdd(float degree, float add) {
		float retVal = degree + add;
		if (retVal >= 360) {
			retVal -= 360;
		}
		if (retVal <= 0) {
			retVal += 360;
		}
		return retVal;
	}

}
