/*
 * Holds compile-time constants for the ad setup: test and logging switches, ad unit ID strings,
 * banner link URLs, flag-setting URLs, banner request URL formats and app number strings. Both
 * network URL formats take four arguments in the order string, string, int, string, and must be
 * filled with matching values.
 */
package com.eltarex.android.eduapp1;

/**
 * リリース・アプリ間で共通な情報の設定クラス。
 */
public class EltarexAdDefUnity {
	/**
	 * 広告をリリース・テスト表示するかどうか true のときは、テスト用のIDを発行する
	 */
	public final static boolean isTestAD = false;

	/**
	 * 広告テスト用フラグを使うかどうか true のときは、テスト用フラグを使う
	 */
	public final static boolean isTestFLAG = false;
	public final static boolean isLogAANW = false;
	public final static boolean isLogAAD = false;
	
	/**
	 * admobIDのjapanid
	 */
	public final static String Ad_Admob_ID = "YOUR_ADMOB_AD_UNIT_ID";

	/**
	 * admobIDのENIDと異なる時のみ設定する
	 */
	public final static String Ad_Admob_EN_ID = "YOUR_ADMOB_EN_AD_UNIT_ID";

	/**
	 * バナーリンク先URL1
	 */
	public final static String EltarexAdBannerUrlE = "http://vendor.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea1and";

	/**
	 * バナーリンク先URL2
	 */
	public final static String EltarexAdBannerUrlJ = "http://vendor.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea1and";

	/**
	 * サーバー上のflg情報web
	 */
	public final static String AdFlag_URL = "http://vendor.example/apps_settings/and/ad/EduApp1";
	
	/**
	 * サーバー上のflg情報web
	 */
	public final static String AdFlag_TabletURL = "http://vendor.example/apps_settings/and/ad/EduApp1Tab";	

	/**
	 * バナー取得アドレス
	 */
	public final static String EltarexAdNetwork_URL = "http://bnr.vendor.example/and/banner/bnr.php?mp=%s&lang=%s&c=%d&t=%s";

	/**
	 * リダイレクトkey付きアドレス
	 */
	public final static String EltarexAdNetwork_URLRD = "http://bnr.vendor.example/and/redirect/redirect.php?mp=%s&lang=%s&c=%d&t=%s";

	/**
	 * アプリ番号
	 */
	public final static String EltarexAdNetwork_NO = "ea1";
	/**
	 * Tablet app number, kept next to EltarexAdNetwork_NO in the same way that AdFlag_TabletURL
	 * sits next to AdFlag_URL.
	 */
	public final static String EltarexAdNetworkTablet_NO = "ea1tab";
}
