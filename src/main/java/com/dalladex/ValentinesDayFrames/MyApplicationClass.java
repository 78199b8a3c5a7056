package com.dalladex.ValentinesDayFrames;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial ad shared between screens, so a loaded ad survives leaving the screen
 * that loaded it. Not an android Application: it only holds a static field.
 */
public class MyApplicationClass {

    public static InterstitialAd interstitialAd_admob;
}
