/*
 * Loads server constants through a callback and records an app launch.
 */
package com.lanrolin.interactor;

import com.lanrolin.utils.http.ReinforcedHttpClient;

public interface AppInteractor {
    void loadConstants(ReinforcedHttpClient.ResponseCallback callback);

    void recordAppStart();
}
