/*
 * Fetches server constants through the shared ReinforcedHttpClient with a signed GET, and on
 * launch uploads a network-state snapshot and logs an analytics event.
 */
package com.lanrolin.interactor;

import android.content.Context;

import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.LogUploader;
import com.lanrolin.utils.http.ReinforcedHttpClient;

public class AppInteractorImpl implements AppInteractor {
    private Context context;
    private ReinforcedHttpClient api;

    public AppInteractorImpl(Context context) {
        this.context = context;
        api = ReinforcedHttpClient.getInstance(context);
    }

    @Override
    public void loadConstants(final ReinforcedHttpClient.ResponseCallback callback) {
        // The String cast on null picks the getWithSign overload whose second parameter is a
        // String.
        api.getWithSign("/api/wifi/constants", (String) null, callback);
    }

    @Override
    public void recordAppStart() {
        // The snapshot is stamped with the current time and serialized to a string before upload.
        String network = LogUploader.buildNetworkStateJson(System.currentTimeMillis(), context).toString();
        LogUploader.uploadAppStartInfo(api, network);
        FlurryTracker.logEvent("app_start_open");
    }
}
