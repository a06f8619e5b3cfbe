/*
 * Drives the game's model through MainObjects: each test feeds touches with putTouchPoint, steps
 * frames with moves, renders with draws and reads back the planes, vapour puffs, sky gradients and
 * sound pool. Since launch ends the draw thread, frames advance only when a test calls moves,
 * except in the first test, which starts the thread again with surfaceChanged. PlaneObject.touch
 * draws from the shared Globals.rand, so seedTouchType has to be called just before the plane
 * touch it is meant to steer. The calls here press with 0, drag with 1 and release with 2.
 */
package com.eltarex.android.eduapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The game on a 320x480 surface (displayRatio 1), as MyActivity joins its parts. The draw
 * thread is ended after sizing, so that each test steps the frames itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private ActivityController<MyActivity> controller;
	private MySurfaceView sv;
	private MainObjects main;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		sv = controller.get().sv;
		sv.surfaceChanged(sv.getHolder(), PixelFormat.RGBA_8888, 320, 480);
		sv.surfaceDestroyed(sv.getHolder());
		main = sv.main;
	}

	/**
	 * A press and a release at one point with no drag between, so the circle keeps the random
	 * radius picked on the press; on empty sky this makes a plane, and on a button it presses the
	 * button.
	 */
	private void tap(int x, int y) {
		main.putTouchPoint(x, y, 0);
		main.putTouchPoint(x, y, 2);
	}

	/**
	 * Checks by raw resource id whether the shadowed sound pool has played it since the last
	 * clearPlayed; spSE is null while paused, so call this only while resumed.
	 */
	private boolean played(int rawId) {
		return shadowOf(main.mysound.spSE).wasResourcePlayed(rawId);
	}

	/** Seeds Globals.rand so that PlaneObject.touch draws touchType from randomNum(7). */
	private static void seedTouchType(int touchType) {
		// Tries seeds 0, 1, 2 and on until a fresh Random with that seed gives touchType as its
		// first nextInt(7); touchType must lie in 0 to 6 or this loop never ends, and any other
		// draw from Globals.rand before the touch spoils the choice.
		long seed = 0;
		while (new Random(seed).nextInt(7) != touchType)
			seed++;
		Globals.rand.setSeed(seed);
	}

	@Test
	public void gameLoopMovesAndDrawsUntilPausedOrDestroyed() throws Exception {
		assertEquals(5, main.bmpPlanes.length);
		assertEquals(3, main.gradients.length);
		tap(100, 200);
		// The tap made planes[0], and its mkCount grows as frames run.
		PlaneObject plane = main.planes[0];

		// Sizing again starts a draw thread; at about 50 frames a second the 300 ms give near 15
		// frames, so asking for 5 leaves room for a slow host.
		sv.surfaceChanged(sv.getHolder(), PixelFormat.RGBA_8888, 320, 480);
		int before = plane.mkCount;
		Thread.sleep(300);
		assertTrue("about 50 frames a second", plane.mkCount - before >= 5);

		controller.pause();
		assertNull(main.mysound.spSE);
		// The wait lets a frame already under way finish before mkCount is sampled.
		Thread.sleep(50);
		int paused = plane.mkCount;
		Thread.sleep(100);
		assertEquals(paused, plane.mkCount);
		controller.resume();
		assertNotNull(main.mysound.spSE);
		Thread.sleep(100);
		assertTrue(plane.mkCount > paused);

		sv.surfaceDestroyed(sv.getHolder());
		int ended = plane.mkCount;
		Thread.sleep(100);
		assertEquals(ended, plane.mkCount);

		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		main.draws(new Canvas(frame));
		// Hex strings make a mismatch print readable colours; y 479 is the bottom row of the
		// 480-pixel frame.
		assertEquals(Integer.toHexString(0xFF0099FF), Integer.toHexString(frame.getPixel(10, 479)));
	}

	@Test
	public void releaseOnEmptySkyMakesAPlaneCirclingTheTouchedPoint() {
		main.putTouchPoint(100, 200, 0);
		// The drag from (100,200) to (100,260) sets the radius to their distance, 60; before
		// release only the circle preview is drawn, with a blue dot at (160,200), 60 right of the
		// centre, and no plane lives yet.
		main.putTouchPoint(100, 260, 1);
		main.moves();
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		main.draws(new Canvas(frame));
		assertEquals("a dot of the circle", Color.BLUE, frame.getPixel(160, 200));
		assertFalse(main.planes[0].isAlive);

		main.putTouchPoint(100, 260, 2);
		PlaneObject plane = main.planes[0];
		assertTrue(plane.isAlive);
		assertEquals(100, plane.centerPoint.x);
		assertEquals(200, plane.centerPoint.y);
		assertEquals(60, plane.radius, 0);
		// The plane's distance from the centre matches the radius, with 1.5 allowed for rounding.
		assertEquals(60, plane.distance(100, 200), 1.5);
		assertTrue(played(R.raw.born));
		assertFalse(main.isTouch);
	}

	@Test
	public void touchedPlaneGetsChildrenLeavesComesBackAndSpeedsUp() {
		tap(160, 240);
		PlaneObject plane = main.planes[0];
		// Type 6 gives children; a touch that lands on a plane leaves isTouch false, unlike one on
		// empty sky.
		seedTouchType(6);
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		assertTrue(plane.hasChild);
		assertTrue(played(R.raw.child));
		assertFalse("a touch on a plane starts no circle", main.isTouch);

		// Type 0 sends the plane away, and the next touch, made with no new seed, brings it back.
		seedTouchType(0);
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		assertTrue(plane.goAway);
		assertTrue(played(R.raw.goaway));
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		assertFalse(plane.goAway);
		assertTrue(played(R.raw.poco));

		float speed = plane.speed;
		seedTouchType(2);
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		assertTrue(plane.speed >= speed + 50);
		assertTrue(played(R.raw.speed));
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseLocaleSaysMataneAndTadaima() {
		tap(160, 240);
		PlaneObject plane = main.planes[0];
		// Same leave and return as in the other test, but the ja locale plays matane and tadaima
		// in place of goaway.
		seedTouchType(0);
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		main.putTouchPoint(plane.planePoint.x, plane.planePoint.y, 0);
		assertTrue(played(R.raw.matane));
		assertTrue(played(R.raw.tadaima));
		assertFalse(played(R.raw.goaway));
	}

	@Test
	public void fullSkyBuzzesOrInEasyModeTouchesThePlanesInsideTheCircle() {
		// All MAX_OBJECTS slots are filled, so a tap on sky finds no room and buzzes; the first
		// five circle (100,200) at radius 90, the rest sit far off screen at (1000,1000).
		for (int i = 0; i < Globals.MAX_OBJECTS; i++) {
			if (i < 5)
				main.planes[i].make(i, 100, 200, 90);
			else
				main.planes[i].make(i, 1000, 1000, 50);
		}
		tap(100, 200);
		assertTrue(played(R.raw.bu));

		shadowOf(main.mysound.spSE).clearPlayed();
		// In easy tap mode the drag to (100,330) makes a circle of radius 130 about (100,200) that
		// holds the five planes on the 90 orbit but not the far ones; no buzz follows, and only
		// those five end with touchCount zero.
		main.changeTapMode();
		main.putTouchPoint(100, 200, 0);
		main.putTouchPoint(100, 330, 1);
		main.putTouchPoint(100, 330, 2);
		assertFalse(played(R.raw.bu));
		for (int i = 0; i < Globals.MAX_OBJECTS; i++)
			assertEquals("plane " + i, i < 5, main.planes[i].touchCount == 0);
	}

	@Test
	public void trashButtonSendsEveryPlaneAwayUntilPastHalfTheDiagonal() {
		tap(60, 100);
		tap(260, 400);
		// (291,21) is the middle of the delete button, x 267 to 314 and y 5 to 36.
		tap(291, 21);
		assertTrue(played(R.raw.byebye));
		assertTrue(main.planes[0].goAway && main.planes[1].goAway);

		// sqrt(320*320 + 480*480) / 2 = sqrt(332800) / 2, about 288.4; the loop ends only if each
		// leaving plane grows its radius past this and dies.
		double halfDiagonal = Math.sqrt(320 * 320 + 480 * 480) / 2;
		while (main.planes[0].isAlive || main.planes[1].isAlive) {
			for (int i = 0; i < 2; i++)
				assertTrue(!main.planes[i].isAlive || main.planes[i].radius <= halfDiagonal);
			main.moves();
		}
		for (int i = 0; i < 2; i++)
			assertTrue(main.planes[i].radius > halfDiagonal);
	}

	@Test
	public void skyButtonCyclesTheThreeSkies() {
		for (int sky : new int[] { 2, 0, 1 }) {
			// (238,21) is the middle of the change button, x 214 to 261; from sky 1 the presses
			// give 2, 0 and 1 again, with one frame after each press before gradient is read.
			tap(238, 21);
			main.moves();
			assertSame(main.gradients[sky], main.gradient);
		}
		assertFalse(main.isTouch);
		assertFalse(main.planes[0].isAlive);
	}

	@Test
	public void everyFifthFrameEachPlaneAndChildLeavesAFadingPuff() {
		PlaneObject plane = main.planes[0];
		plane.make(0, 160, 240, 100);
		plane.hasChild = true;
		plane.hasGrandchild = true;
		VaporParticleController vapour = main.vaporParticleController;
		// Counting from 2, frames 2 to 4 add no puff and the fifth adds five for the plane and its
		// children together.
		for (int frame = 2; frame <= 5; frame++) {
			main.moves();
			assertEquals("frame " + frame, frame == 5 ? 5 : 0, alive(vapour));
		}

		// With the plane dead no new puffs come, so the ones there only fade: alpha[0] is 149
		// after three frames and all are gone within 30 more.
		plane.isAlive = false;
		for (int frame = 0; frame < 3; frame++)
			main.moves();
		assertEquals(149, vapour.alpha[0]);
		for (int frame = 0; frame < 30; frame++)
			main.moves();
		assertEquals(0, alive(vapour));
	}

	private static int alive(VaporParticleController vapour) {
		int n = 0;
		for (boolean a : vapour.isAlive)
			if (a)
				n++;
		return n;
	}

	@Test
	public void menuTogglesEasyTapModeOpensTheMakersPageAndQuits() {
		MyActivity activity = controller.get();
		// Item 1 toggles easy tap mode with a toast and 3 opens the maker's page; 2 comes last
		// because it finishes the activity.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(main.easyTapMode);
		assertEquals("Easy tap mode: ON", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(1);
		assertFalse(main.easyTapMode);
		assertEquals("Easy tap mode: OFF", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(3);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://appmaker.example/"), page.getData());

		shadowOf(activity).clickMenuItem(2);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragUnderTenPixelsKeepsTheRandomRadiusLongerOnesSetItAboveTheFloor() {
		main.putTouchPoint(100, 200, 0);
		// The press alone picks a random radius in [50, 150).
		float random = main.currentRadius;
		assertTrue(random >= 50 && random < 150);
		// A 9-pixel drag keeps the random radius.
		main.putTouchPoint(109, 200, 1);
		assertEquals(random, main.currentRadius, 0);
		// A 15-pixel drag is raised to MIN_RADIUS, which holds only if that floor is at least 15;
		// the 80-pixel drag then gives 80.
		main.putTouchPoint(100, 215, 1);
		assertEquals(Globals.MIN_RADIUS, main.currentRadius, 0);
		main.putTouchPoint(100, 280, 1);
		assertEquals(80, main.currentRadius, 0);
	}

	@Test
	public void buttonsTakeOnlyTheirOwnAreas() {
		// Delete spans x 267-314 and change x 214-261, both y 5-36.
		main.putTouchPoint(267, 36, 0);
		assertTrue(played(R.raw.byebye));
		assertEquals(1, main.bgType);
		main.putTouchPoint(214, 5, 0);
		assertEquals(2, main.bgType);
		assertFalse(main.isTouch);

		shadowOf(main.mysound.spSE).clearPlayed();
		// Each point is one pixel past an edge of a button, so it starts a circle instead, leaving
		// bgType and the sounds unchanged.
		for (int[] p : new int[][] { { 315, 21 }, { 291, 37 }, { 262, 21 }, { 213, 21 } }) {
			main.putTouchPoint(p[0], p[1], 0);
			assertTrue(p[0] + "," + p[1], main.isTouch);
		}
		assertFalse(played(R.raw.byebye));
		assertEquals(2, main.bgType);
	}

	@Test
	public void planeWithChildrenGetsGrandchildrenOnlyOnAWideOrbit() {
		PlaneObject plane = main.planes[0];
		// With children on a 100 orbit, type 6 adds grandchildren and touch returns 2; on a 50
		// orbit it returns 1, adds none and raises speed by at least 50.
		plane.make(0, 160, 240, 100);
		plane.hasChild = true;
		seedTouchType(6);
		assertEquals(2, plane.touch());
		assertTrue(plane.hasGrandchild);

		plane.make(0, 160, 240, 50);
		plane.hasChild = true;
		float speed = plane.speed;
		seedTouchType(6);
		assertEquals(1, plane.touch());
		assertFalse(plane.hasGrandchild);
		assertTrue(plane.speed >= speed + 50);
	}

	@Test
	public void degAddWrapsOnceIntoZeroToThreeSixty() {
		// 350 + 20 = 370 wraps to 10 and 10 - 20 = -10 wraps to 350, one turn each way; 0 + 0
		// gives 360, not 0.
		assertEquals(10, Globals.degAdd(350, 20), 0);
		assertEquals(350, Globals.degAdd(10, -20), 0);
		assertEquals(360, Globals.degAdd(0, 0), 0);
		assertEquals(180, Globals.degAdd(90, 90), 0);
	}
}
