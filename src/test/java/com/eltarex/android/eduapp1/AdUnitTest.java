package com.eltarex.android.eduapp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad unit and its in-house banner. The maker's ranking and banner servers are out of reach
 * here, so a fetch from them fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnitTest {

	private Activity activity;
	private FrameLayout frame;
	private EltarexAdUnity unit;
	private SharedPreferences prefs;

	@Before
	public void makeUnit() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		unit = new EltarexAdUnity(activity, activity, frame);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** Runs the main looper's tasks one at a time until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// This gives up after 1000 rounds of 5 ms, about 5 s, and then the assert fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(5);
			// Robolectric's main looper runs posted tasks only when stepped. One at a time lets a
			// check see each state in between.
			ShadowLooper.runMainLooperOneTask();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void withANetworkTheRankingIsFetchedAndItsFirstSourceShown() throws Exception {
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		FrameLayout ads = controller.get().findViewById(R.id.ads);
		// The server is out of reach: with no ranking kept, the fixed order shows ATC, then MOB, and
		// nothing is saved, so each start fetches again.
		waitFor(() -> ads.getChildAt(0) instanceof EltarexAdNetWork);
		assertFalse(prefs.contains("EltarexAdLastAccess"));

		// Once destroyed, the banner reports nothing more, so no other source is tried.
		controller.destroy();
		// This gives the fetch thread time to fail and post. The idle then runs that post against
		// the destroyed banner.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof EltarexAdNetWork);
	}

	@Test
	public void withoutANetworkNothingIsShown() throws Exception {
		// With no active network the unit fetches nothing and shows nothing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyActivity app = Robolectric.buildActivity(MyActivity.class).setup().get();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((FrameLayout) app.findViewById(R.id.ads)).getChildCount());
		assertFalse(prefs.contains("EltarexAdLastAccess"));
	}

	@Test
	public void inHouseBannerOpensItsRedirectAndOnFailureGivesWayToAdMob() throws Exception {
		// An empty reply gives the fixed order, and the first banner is added at once.
		unit.AfterNetwork("");
		EltarexAdNetWork banner = (EltarexAdNetWork) frame.getChildAt(0);
		banner.performClick();
		Intent redirect = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, redirect.getAction());
		assertTrue(redirect.getDataString().startsWith(
				"http://bnr.vendor.example/and/redirect/redirect.php?mp=ea1&lang=en&c="));

		// The failed fetch reaches the handler, and AdMob takes the banner's place in the same
		// slot.
		waitFor(() -> frame.getChildAt(0) instanceof AdView);
		assertEquals(1, frame.getChildCount());
	}

	@Test
	public void rankingSetsIntervalAndOrderSkippingUnknownNamesAndZeroWeights() throws Exception {
		// The first line is the interval in seconds. Each other line is a name, a tab and a
		// weight. ATC has weight 0 and XYZ is unknown, so only MOB is left.
		String reply = "60\nATC\t0\nXYZ\t9\nMOB\t5\n";
		unit.AfterNetwork(reply);
		assertTrue(frame.getChildAt(0) instanceof AdView);
		assertEquals(60, prefs.getLong("EltarexAdNextAccess", 0));
		assertEquals(reply, prefs.getString("EltarexAdNetRet", null));
		assertTrue(prefs.getString("EltarexAdUserId", "").matches("AAI[0-9]{14}[0-9a-zA-Z]{6}"));

		// AdMob has no fill: its banner goes, and the second slot is empty.
		ShadowLooper.idleMainLooper();
		// The stub's no-fill is handled through the looper, hence the idle. With MOB the only
		// source, nothing follows.
		assertEquals(0, frame.getChildCount());

		// A unit made later reads the kept ranking back and, within the interval, fetches nothing.
		FrameLayout later = new FrameLayout(activity);
		new EltarexAdUnity(activity, activity, later).start();
		assertTrue(later.getChildAt(0) instanceof AdView);

		// Past the interval it fetches again; the server is out of reach, so the kept ranking stays.
		prefs.edit().putLong("EltarexAdLastAccess", 0).commit();
		FrameLayout retry = new FrameLayout(activity);
		new EltarexAdUnity(activity, activity, retry).start();
		waitFor(() -> retry.getChildCount() > 0);
		assertTrue(retry.getChildAt(0) instanceof AdView);
		assertEquals(reply, prefs.getString("EltarexAdNetRet", null));
		// A failed fetch leaves the last access as it was, so the next unit tries again.
		assertEquals(0, prefs.getLong("EltarexAdLastAccess", -1));
	}

	@Test
	public void weightedDrawFillsEachSlotWithADifferentSource() throws Exception {
		// Both weights are 1. Whichever source is drawn first fails, and the other one must then
		// fill the slot.
		unit.AfterNetwork("60\nATC\t1\nMOB\t1\n");
		Class<?> first = frame.getChildAt(0).getClass();
		waitFor(() -> frame.getChildCount() == 1 && frame.getChildAt(0).getClass() != first);
	}

	@Test
	public void badRankingGivesTheFixedOrderAndKeepsTheInterval() {
		// A first line that is not a number gives 4 h, which is 14400 s.
		unit.AfterNetwork("soon\nMOB\t5\n");
		assertTrue(frame.getChildAt(0) instanceof EltarexAdNetWork);
		assertEquals(4 * 60 * 60, prefs.getLong("EltarexAdNextAccess", 0));
	}

	@Test
	public void netWorkAccessHandsOnAWholeReplyOrNullOnFailure() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The carriage return and the missing final newline check that the reply is handed on
			// exactly as sent.
			byte[] body = "60\nATC\t1\r\nMOB\t2".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("60\nATC\t1\r\nMOB\t2", fetch(base + "/ok"));
			assertNull(fetch(base + "/gone"));
		} finally {
			server.stop(0);
		}
	}

	private String fetch(String url) throws InterruptedException {
		final Message[] got = new Message[1];
		unit.NetWorkAccess(url, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// This is a copy, because the looper recycles the message once handleMessage
				// returns.
				got[0] = Message.obtain(msg);
			}
		});
		waitFor(() -> got[0] != null);
		return (String) got[0].obj;
	}
}
