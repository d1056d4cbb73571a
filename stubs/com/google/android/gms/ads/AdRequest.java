/*
 * Stand-in for the Google Mobile Ads request, an ad service that is not served here.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
