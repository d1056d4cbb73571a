/*
 * Stand-in for the ad-consent library, which is not served here: it hands out a plain ad request
 * for the ad stand-in beside it.
 */
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
