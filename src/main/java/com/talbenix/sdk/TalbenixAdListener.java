/*
 * Receives each placement's ad events; every method names the placement, so one listener can serve
 * several.
 */
package com.talbenix.sdk;

import java.util.List;

/**
 * App callbacks of one placement; the String is the placement id.
 */
public interface TalbenixAdListener {
    void onLoaded(List<AD> ads, String placementId);

    void onError(TalbenixError error, String placementId);

    void onClick(AD ad, String placementId);

    void onShowed(AD ad, String placementId);
}
