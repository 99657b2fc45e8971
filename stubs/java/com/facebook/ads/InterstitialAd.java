/*
 * Stand-in for Facebook Audience Network (com.facebook.ads, the ad service): only the members the
 * talbenix SDK and the app call. See NativeAdsManager for what it does.
 */
package com.facebook.ads;

/** A full-screen ad; the SDK only tests for the type. */
public class InterstitialAd implements Ad {
}
