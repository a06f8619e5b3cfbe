package com.eltarex.android.eduapp1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The in-house banner (ad source "ATC"). It fetches its picture from EltarexAdNetwork_URL on a
 * thread of its own, opens EltarexAdNetwork_URLRD when tapped, and sends its name to the ad
 * unit's Handler when the banner can't be had.
 */
public class EltarexAdNetWork extends ImageView {

	/** How many banners have been asked for in this run. */
	private static int AskCount = 0;

	private Handler hanError;
	private String Name;
	private Bitmap Banner;
	private boolean isDestroyed = false;

	/**
	 * Run this on a thread with a Looper, since the no-argument Handler below needs one.
	 */
	public EltarexAdNetWork(Context c, Handler _hanError, String _name, String _no, String _lang) {
		super(c);
		hanError = _hanError;
		Name = _name;

		// The count is shared by every banner made in this process and is never reset.
		AskCount++;
		String t = String.valueOf(System.currentTimeMillis());
		// Both URLs get the same count and time t, so a tap opens the redirect with the values the
		// picture was fetched with.
		final String sURL = String.format(EltarexAdDefUnity.EltarexAdNetwork_URL, _no, _lang, AskCount, t);
		final String sURLRD = String.format(EltarexAdDefUnity.EltarexAdNetwork_URLRD, _no, _lang, AskCount, t);

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sURLRD)));
			}
		});

		// The picture is shown, or the failure reported, on the thread that made this view.
		final Handler hanShow = new Handler();
		Thread th = new Thread(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				try {
					HttpClient cli = new DefaultHttpClient();
					HttpParams cliparam = cli.getParams();
					// Connecting and each read wait up to 10 s. A stall ends in an exception and
					// so in a failure report.
					HttpConnectionParams.setConnectionTimeout(cliparam, 10000);
					HttpConnectionParams.setSoTimeout(cliparam, 10000);
					HttpGet method = new HttpGet(sURL);
					method.setHeader("Connection", "Keep-Alive");

					HttpResponse res = cli.execute(method);
					// Any other status leaves bmp null, and so do bytes that BitmapFactory cannot
					// decode. Either way the failure is reported.
					if (res.getStatusLine().getStatusCode() == 200) {
						byte[] data = EntityUtils.toByteArray(res.getEntity());
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
					cli.getConnectionManager().shutdown();
				} catch (Exception e) {
					EltarexAdUnity.MyLog("  [ATC] *** Banner Exception! err=" + e.toString());
				}

				// This is a final copy so that the posted Runnable can read the result.
				final Bitmap got = bmp;
				hanShow.post(new Runnable() {
					public void run() {
						// A picture that arrives after MyDestroy is recycled and never shown, and
						// no failure is sent.
						if (isDestroyed) {
							if (got != null)
								got.recycle();
						} else if (got != null) {
							Banner = got;
							setImageBitmap(Banner);
						} else {
							Message msg = new Message();
							// The name tells the handler which source failed.
							msg.obj = Name;
							hanError.sendMessage(msg);
						}
					}
				});
			}
		});
		th.start();
	}

	/** After this the banner shows and reports nothing more, and lets go of its picture. */
	public void MyDestroy() {
		// Set first, so a fetch still running finds the banner destroyed when its result is
		// posted.
		isDestroyed = true;
		// The view drops the bitmap before it is recycled, so it never draws a recycled one.
		setImageBitmap(null);
		if (Banner != null)
			Banner.recycle();
		Banner = null;
	}
}
