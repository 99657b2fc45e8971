/*
 * Callback contract a Fan ad load uses to report a TalbenixError or the loaded ads.
 */
package com.talbenix.sdk.internal.fancache;

import com.talbenix.sdk.AD;
import com.talbenix.sdk.TalbenixError;

import java.util.List;

public interface AdLoadListener {

    void onError(TalbenixError error);

    void onAdsLoaded(List<AD> nativeAds);
}
