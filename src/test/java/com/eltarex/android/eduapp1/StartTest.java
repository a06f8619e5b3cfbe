/*
 * Launches MyActivity as Android would, then checks its window flags, volume stream, that the
 * surface view is the first child of id_ll, and that the ad unit puts one banner into the ads
 * frame. It then plays the host's part by calling surfaceChanged and onTouchEvent directly on a
 * 480x800 surface, and checks that a tap starts a plane circling the touched point.
 */
package com.eltarex.android.eduapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android launches MyActivity, and this test plays the host's surface part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchesTheGameAndTakesATouch() throws Exception {
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertSame(activity.sv, ((LinearLayout) activity.findViewById(R.id.id_ll)).getChildAt(0));

		// The ad unit was started: its first banner arrives in the ads frame.
		FrameLayout ads = activity.findViewById(R.id.ads);
		// Waits up to 500 rounds of 10 ms, about five seconds, for the banner thread, running main
		// looper tasks between checks so that the posted result gets applied.
		for (int i = 0; i < 500 && ads.getChildCount() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, ads.getChildCount());

		MySurfaceView sv = activity.sv;
		sv.surfaceChanged(sv.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		long t = SystemClock.uptimeMillis();
		// A down and an up at (100,400) with no move between, so the plane's centre takes the
		// touch coordinates as they are.
		sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(sv.main.planes[0].isAlive);
		assertEquals(new android.graphics.Point(100, 400), sv.main.planes[0].centerPoint);
		// Ends the draw thread that surfaceChanged started so that it doesn't run on past the
		// test.
		sv.surfaceDestroyed(sv.getHolder());
	}
}
