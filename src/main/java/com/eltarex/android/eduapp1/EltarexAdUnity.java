/*
 * Chooses between two banner ad sources, an EltarexAdNetWork view and an AdMob view, and places
 * the chosen one in a host FrameLayout. A small settings reply is fetched over HTTP on a
 * background thread and parsed by MakePriority into a weighted random order of sources. That
 * reply, the user id and the fetch times are kept in default SharedPreferences, so later starts
 * reuse the stored order until the refetch interval passes. start either fetches or reuses that
 * order, then AdStart shows the source at AdPriCounter; when a source reports a load failure
 * through hanError, AdDisplayErr removes it and calls start again, which moves on to the next
 * source.
 */
package com.eltarex.android.eduapp1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class EltarexAdUnity {

	private Context con;
	private Activity activity;
	private FrameLayout ParentFL;
	private EltarexAdNetWork AdEltarex;
	private InterstitialAd interstitial;

	private AdView Admob;
	private View AdSurupassView;

	String sMessage;
	String sURL;
	Handler hand;

	/**
	 * Maps each name in sAds to its 1-based position, so ATC is 1 and MOB is 2; a 0 in AdPriority
	 * therefore means an empty slot.
	 */
	public HashMap<String, Integer> map;
	/**
	 * The order here sets the codes in map and is also the fallback order MakePriority uses when
	 * the reply cannot be parsed.
	 */
	private String[] sAds = { "ATC", "MOB" };

	private Random rand = new Random(System.currentTimeMillis());
	/**
	 * Index into AdPriority of the source now being shown; start increments it before use, and
	 * AdStart wraps it back to 0 once it passes the last slot.
	 */
	private int AdPriCounter = 0;
	/**
	 * Source codes from map in display order; slots left unfilled stay 0.
	 */
	private int[] AdPriority = new int[sAds.length];
	private boolean isJp;
	
	/**
	 * Raw text of the last good settings reply, saved and restored through SharedPreferences.
	 */
	private String NetRet;
	private String UserId;
	/**
	 * A wall-clock time in milliseconds; NextAccess below is a refetch interval in seconds, taken
	 * from the first line of the reply.
	 */
	private long LastAccess;
	private long NextAccess;
	
	private String Country;
	
	float Density;

	public EltarexAdUnity(Context c, Activity a, FrameLayout fl) {
		this(c, a, fl, false);
	}

	public EltarexAdUnity(Context c, Activity a, FrameLayout fl,
			boolean _splashOnExit) {
		con = c;
		activity = a;
		ParentFL = fl;

		DisplayMetrics met = new DisplayMetrics();
		((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(met);
		Density = met.density;

		AdEltarex = null;
		Admob = null;
		AdSurupassView = null;

		// Ads Name to Number
		map = new HashMap<String, Integer>();
		for (int i = 0; i < sAds.length; i++)
			map.put(sAds[i], i+1);

		isJp = true;
		Country = "";
		try {
			//LANG
			String s = con.getResources().getConfiguration().locale.getLanguage();
			// Any language other than Japanese selects the EN settings and the English ad unit id.
			isJp = s.equals("ja");
			//C
			Country = Locale.getDefault().getCountry();
			
		} catch (Exception e) {
			MyLog("**ERR** e=" +e.toString());
		}

		// Receives load-failure messages whose obj is a source name such as "MOB", turns the name
		// into its code and hands it to AdDisplayErr; as a no-argument Handler it runs on the
		// thread that built this object.
		hanError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				AdDisplayErr(map.get(msg.obj));
			}
		};

		// Starts at -1 so that the first start, which increments before use, lands on slot 0.
		AdPriCounter = -1;
		for (int i = 0; i < AdPriority.length; i++)
			AdPriority[i] = 0;

		// On first run the stored values are empty, so a new user id is made here; it reaches
		// preferences only when a fetch succeeds and putMemorys runs.
		getMemorys();
		if (UserId.equals("")){
			UserId = makeRegkey();
		}
		
		// 4 * 60 * 60 = 14400 seconds, used only until a reply supplies its own interval.
		if (NextAccess == 0) {
			NextAccess = 4 * 60 * 60;//4hours
		}

		MyLog("Start!");
		MyLog("  JP?=" +isJp);
		MyLog("  Density=" +Density);
		MyLog("  Ads..."
				+ Arrays.toString(sAds).replaceAll(" ", ""));
		
		// Builds an order from the saved reply; on first run the empty text splits into one empty
		// line, which throws inside MakePriority, so the default order ATC, MOB is used.
		MakePriority();

	}

	public void start() {

		// Each call moves to the next slot, so a retry after a failure tries the next source in
		// the order.
		AdPriCounter++;

		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network nothing is shown and no retry is scheduled from here.
		if (cm.getActiveNetworkInfo() == null) {
			//No NetWork
			MyLog("Network not enable...(END)");
		} else {

			// Refetch once the saved interval has passed; NextAccess is in seconds, hence the *
			// 1000. On first run LastAccess is 0, so this always fetches.
			if (LastAccess + (NextAccess * 1000) < System.currentTimeMillis()) {
				//NetWorkAccess
				String url = "http://appmaker.example/apps_settings/and/ad/EduApp1";
				url += isJp ? "JP" : "EN";
				url += "?" + UserId;
				url += "&" + Country;
				MyLog("LANG="+con.getResources().getConfiguration().locale.getLanguage()+", URL=" + url);
				
				// The Handler is bound to the thread calling start, so AfterNetwork runs there and
				// can add views.
				NetWorkAccess(url, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AfterNetwork((String) msg.obj);
					}
				});

			} else {
				//No NetWorkAccess
				MyLog("(1)NetWork Access...no [Use Backup]" );

				try {
					MyLog("  Priority..." );

					// Logging only; entries are codes, so sAds[code - 1] gives the name.
					for (int i = 0; i < AdPriority.length; i++) {
						if (AdPriority[i]!=0)
							MyLog("  ["+i+"]="+AdPriority[i]+"("+ sAds[AdPriority[i]-1]+")" );
					}
				} catch (Exception e) {
					MyLog("**ERR** e=" +e.toString());
				}

				AdStart();
			}

		}

	}

	/**
	 * On success the new reply replaces the stored one, the order is rebuilt, the fetch time and
	 * the other values are saved, and the counter returns to slot 0 so the first source of the new
	 * order is shown.
	 */
	public void AfterNetwork(String ret) {

		// A failed download hands over null, so the saved reply and its time stay as they were.
		if (ret != null) {
			NetRet = ret;
			MakePriority();
			
			LastAccess = System.currentTimeMillis();
			putMemorys();
			
			AdPriCounter = 0;

			MyLog("(1)NetWork Access...YES! [Use New Data]" );
			
		}else{
			MyLog("(1)NetWork Access...yes But Error! [Use Backup]" );
		}

		try {
			MyLog("  Priority..." );
			for (int i = 0; i < AdPriority.length; i++) {
				if (AdPriority[i]!=0)
					MyLog("  ["+i+"]="+AdPriority[i]+"("+ sAds[AdPriority[i]-1]+")" );
			}
		} catch (Exception e) {
			MyLog("**ERR** e=" +e.toString());
		}

		AdStart();
	}

	/**
	 * Reply format: the first line is the refetch interval in seconds, and each later line is a
	 * source name and a positive weight separated by a tab. Sources are then drawn into AdPriority
	 * one slot at a time, each with a chance proportional to its weight among those not yet drawn.
	 * Any exception, including empty text or a first line that does not parse as a number, resets
	 * AdPriority to the sAds order.
	 */
	public void MakePriority() {

		try {
			for (int i = 0; i < AdPriority.length; i++)
				AdPriority[i] = 0;

			String[] line = NetRet.split("\n");

			if (line.length < 1) {
				throw new Exception("NetworkReturn...NoData");
			}
			if (line[0].equals("")) {
				throw new Exception("NetworkReturn...line1,notData line="
						+ line.toString());
			}
			if (line[0].trim().matches("[^0-9]")) {
				throw new Exception("NetworkReturn...line1,notNumber line="
						+ line.toString());
			}

			// A value that does not parse throws here, so NextAccess keeps its old value and the
			// catch applies the default order.
			NextAccess = Integer.parseInt(line[0].trim());

			int sum = 0;
			int[] AdPers = new int[sAds.length];
			for (int i = 0; i < AdPers.length; i++)
				AdPers[i] = 0;

			for (int i = 1; i < line.length; i++) {
				String[] items = line[i].trim().split("\t");

				// Lines without exactly two fields, with a zero weight or with an unknown name add
				// nothing, so that source gets no slot.
				if (items.length != 2)
					continue;

				if (items[1].matches("[^0-9]"))
					continue;

				int num = Integer.parseInt(items[1]);

				if (num == 0)
					continue;

				for (int j = 0; j < sAds.length; j++) {
					if (sAds[j].equals(items[0])) {
						AdPers[j] = num;
						sum += num;
						break;
					}
				}

			}

			for (int i = 0; i < AdPriority.length; i++) {
				// Stops once every weighted source is placed; the remaining slots stay 0.
				if(sum <= 0 )break;

				// Example with ATC weight 30 and MOB weight 70: sum is 100 and hit falls in
				// 1..100, where ATC covers 1..30 and MOB 31..100, so hit 45 puts MOB (2) in slot
				// 0. MOB's weight is then removed, sum drops to 30, and the next hit in 1..30
				// picks ATC, giving [2, 1].
				int hit = rand.nextInt(sum) + 1;
				int bk = 0;

				for (int j = 0; j < AdPers.length; j++) {
					if (AdPers[j] == 0)
						continue;

					if ((bk + 1 <= hit) && (hit <= bk + AdPers[j])) {
						AdPriority[i] = map.get(sAds[j]);
						sum -= AdPers[j];
						AdPers[j] = 0;
						break;
					}

					bk += AdPers[j];

				}

			}

		} catch (Exception e) {
			MyLog("**ERR** e=" +e.toString());
			// Fallback order follows sAds, so ATC comes first.
			for (int i = 0; i < sAds.length; i++) {
				AdPriority[i] = map.get(sAds[i]);
			}
		}

	}
	
	/**
	 * Shows the source coded at AdPriority[AdPriCounter]; a 0 slot matches neither code, so
	 * nothing is shown.
	 */
	public void AdStart() {

		try {

			if (AdPriCounter >= AdPriority.length) {
				AdPriCounter = 0;
			}

			try {
				
				if (AdPriority[AdPriCounter]!=0)
					MyLog("(2)AdStart... Counter=["+AdPriCounter+"], Use Ad="+sAds[AdPriority[AdPriCounter]-1]+"(Map:"+AdPriority[AdPriCounter]+")" );
				else
					MyLog("(2)AdStart... Counter=["+AdPriCounter+"], Use Ad=(Nothing)" );
					
			} catch (Exception e) {
				MyLog("**ERR** e=" +e.toString());
			}
			
			if (AdPriority[AdPriCounter] == map.get("MOB"))
				InitAdMob();
			else if (AdPriority[AdPriCounter] == map.get("ATC"))
				InitEltarex();


		} catch (Exception e) {
			e.printStackTrace();
			MyLog("AdStart Error! =" +e.toString());
		}

	}

	/**
	 * Code comes from hanError. The failed view is removed, then start advances to the next slot;
	 * after the last slot AdStart wraps to 0, so sources are retried in turn while they keep
	 * failing. If the refetch interval has passed, start fetches instead, and a good reply
	 * restarts at slot 0.
	 */
	public void AdDisplayErr(int Code) {

		MyLog("(3) AdDisplayErr...Code=" +Code);
		try {
			if (Code == map.get("MOB"))
				TermAdmob();
			else if (Code == map.get("ATC"))
				TermEltarex();

			start();

		} catch (Exception e) {
			e.printStackTrace();
			MyLog("AdDisplayErr Error! =" +e.toString());
		}

	}

	public void showFinish() {
		MyLog("Call showFinish. Do nothing...");
	}
	
	public void showFirstDialog() {
		MyLog("Call showFirstDialog. Do nothing...");
	}
	
	/**
	 * Only the AdView follows the activity's resume and pause; the EltarexAdNetWork view gets no
	 * such calls.
	 */
	public void resume() {
		MyLog("Resume...");

		if (Admob != null){
			MyLog("Admob resume");
			Admob.resume();
		}

	}

	public void stop() {
		MyLog("Stop...");

		if (Admob != null){
			MyLog("Admob stop");
			Admob.pause();
		}

	}

	public void restart() {
		MyLog("Restart...");

	}

	public void destroy() {
		MyLog("Destroy...");

		if (AdEltarex != null)
			AdEltarex.MyDestroy();
		AdEltarex = null;

		if (Admob != null)
			Admob.destroy();

	}

	/**
	 * Adds a smart banner to ParentFL and starts loading it; a load failure posts "MOB" to
	 * hanError, which leads to AdDisplayErr.
	 */
	public void InitAdMob() {
		
		MyLog("Admob Init Start!");
		
		// Create a banner ad. The ad size and ad unit ID must be set before calling
		// loadAd.
		AdSize adSize = AdSize.SMART_BANNER;
		Admob = new AdView(activity);
		Admob.setAdSize(adSize);
		// Japanese-language devices use a separate ad unit id.
		if (isJp) {
			Admob.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_JP");
		} else {
			Admob.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_EN");
		}
		Admob.setAdListener(new AdListener() {
			public void onAdLoaded() {
				MyLog("Admob OK!");
				Admob.requestLayout();
			}

			public void onAdFailedToLoad(int errorcode) {
				MyLog("Admob onFailedToReceiveAd!");
				Message msg = new Message();
				msg.obj = "MOB";
				hanError.sendMessage(msg);
			}

		});

		// Create an ad request.
		AdRequest adRequest = (new AdRequest.Builder()).build();

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		ParentFL.addView(Admob);
		
		// Start loading the ad.
		Admob.loadAd(adRequest);
		
		MyLog("Admob Init OK!");
	}

	public void TermAdmob() {
		if (Admob != null) {
			ParentFL.removeView(Admob);
		}
		Admob = null;
	}

	/**
	 * The tablet size is chosen when the screen is at least 728 dp wide. Example: 1200 px at
	 * density 1.5 is 800 dp, so the view is 728 x 90 dp, or 1092 x 135 px; 720 px at density 2 is
	 * 360 dp, giving 320 x 50 dp, or 640 x 100 px. The + 0.5f rounds to the nearest pixel.
	 */
	public void InitEltarex() {

		boolean isTablet = false;

		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int width = disp.getWidth();
		float density = con.getResources().getDisplayMetrics().density;
		isTablet = width/density >= 728;		
		String no = isTablet ? EltarexAdDefUnity.EltarexAdNetworkTablet_NO : EltarexAdDefUnity.EltarexAdNetwork_NO;
		
		// Gets the same hanError that AdMob failures use, with the name "ATC" that map turns into
		// code 1.
		AdEltarex = new EltarexAdNetWork(con, hanError, "ATC", no, isJp ? "jp" : "en");
		
		ViewGroup.LayoutParams lp;
		if (isTablet)
			 lp = new ViewGroup.LayoutParams(
				    (int)(728*density + 0.5f),
				    (int)(90*density + 0.5f));
		else
			lp = new ViewGroup.LayoutParams(
				(int)(320*density + 0.5f),
				(int)(50*density + 0.5f));
		AdEltarex.setLayoutParams(lp);
		ParentFL.addView(AdEltarex);

		MyLog("EltarexAdOk!");
	}

	public void TermEltarex() {
		if (AdEltarex != null) {
			ParentFL.removeView(AdEltarex);
			AdEltarex.MyDestroy();
		}
		AdEltarex = null;
	}

	
	/**
	 * Builds "AAI", a 14-digit local date and time, and 6 random characters, 23 characters in all.
	 */
	public String makeRegkey(){
		return "AAI" + getYmdHis() + randmoji(6);
	}
	
	public String getYmdHis(){
		Calendar calendar = Calendar.getInstance();
		
		int y = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence m + 1 in the format.
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DATE);
		
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int i = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);

		
		return String.format("%04d%02d%02d%02d%02d%02d" , y, m+1, d, h, i, s);

		
	}

	public String randmoji(int num){
		// Seeded with the current time and drawing from a 62-character alphabet.
		Random rand = new Random(System.currentTimeMillis());
		String list = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String ret = "";
		for(int i = 0 ; i < num;i++){
			int r = rand.nextInt(list.length());
			ret += list.substring(r, r+1) ;
		}
		return ret;
	}
	
	/**
	 * Defaults of "" and 0 mark a first run for the constructor's checks.
	 */
	public void getMemorys(){
		UserId = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getString("EltarexAdUserId", "");
		NetRet = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getString("EltarexAdNetRet", "");
		LastAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getLong("EltarexAdLastAccess", 0);
		NextAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getLong("EltarexAdNextAccess", 0);
	}
	public void putMemorys(){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit();
		ed.putString("EltarexAdUserId", UserId);
		ed.putString("EltarexAdNetRet", NetRet);
		ed.putLong("EltarexAdLastAccess", LastAccess);
		ed.putLong("EltarexAdNextAccess", NextAccess);
		// commit writes all four values synchronously.
		ed.commit();
	}

	// ----------------------------------------------------------
	// ネットワークアクセス（スレッド起動して呼び出し元にメッセージ返す）
	public void NetWorkAccess(String _url, Handler _hand) {

		// The URL and handler are kept in fields that the worker thread reads.
		sURL = _url;
		hand = _hand;

		Thread th = new Thread(new Runnable() {
			public void run() {

				try {

					HttpClient cli = new DefaultHttpClient();
					HttpParams cliparam = cli.getParams();
					// 接続のタイムアウト
					HttpConnectionParams.setConnectionTimeout(cliparam, 10000); // 10秒
					// データ取得のタイムアウト
					HttpConnectionParams.setSoTimeout(cliparam, 10000); // 10秒
					HttpGet method = new HttpGet(sURL);
					method.setHeader("Connection", "Keep-Alive");

					HttpResponse res = cli.execute(method);
					// Only status 200 counts as success; the body is decoded as UTF-8.
					if (res.getStatusLine().getStatusCode() == 200) {
						sMessage = EntityUtils.toString(res.getEntity(), "UTF-8");
						cli.getConnectionManager().shutdown();
						MyLog( "  [NWA] Response data="+sMessage.replaceAll("\n", "[LF]").replaceAll("\r", "[CR]") );
					} else {
						cli.getConnectionManager().shutdown();
						throw new Exception("StatusCode!=200");
					}

				} catch (Exception e) {
					MyLog("  [NWA] *** Response Exception! err="+e.toString());
					e.printStackTrace();
					// On any failure null is sent, and the caller always receives exactly one
					// message.
					sMessage = null;
				}

				Message msg = new Message();
				msg.obj = sMessage;
				hand.sendMessage(msg);

			}
		});

		th.start();
	}

	Handler hanError;

	/**
	 * The body is empty, so every log call in this class has no effect.
	 */
	public static void MyLog(String s) {
	}

}
