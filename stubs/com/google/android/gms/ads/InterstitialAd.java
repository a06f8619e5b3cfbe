// Stand-in for Google Mobile Ads' InterstitialAd: only the type, which the app names and never makes.
package com.google.android.gms.ads;

public class InterstitialAd {
}
