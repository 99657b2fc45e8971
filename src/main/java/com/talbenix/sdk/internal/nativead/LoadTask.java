package com.talbenix.sdk.internal.nativead;

import android.os.AsyncTask;

import com.talbenix.sdk.internal.task.ConfigFetcher;
import com.talbenix.sdk.internal.utils.AppConfig;

final class LoadTask extends AsyncTask<Void, Void, Boolean> {
    private LoadCallback callback;
    private NativeAdLoader loader;

    LoadTask(NativeAdLoader nativeAdLoader, LoadCallback loadCallback) {
        this.loader = nativeAdLoader;
        this.callback = loadCallback;
    }

    /**
     * A failed config fetch is swallowed; the result then depends only on whatever entry AppConfig
     * already holds.
     */
    private Boolean fetchInBackground() {
        try {
            new ConfigFetcher(this.loader.placementId).fetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cacheKey becomes null when there is no entry, which later makes loadAds report NO_FILL.
        this.loader.cacheKey = AppConfig.adEntries.get(this.loader.placementId);
        return AppConfig.adEntries.containsKey(this.loader.placementId);
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return fetchInBackground();
    }

    @Override
    protected final void onPostExecute(Boolean loaded) {
        super.onPostExecute(loaded);
        // Runs on the main thread once the background fetch has finished.
        this.callback.onResult(loaded);
    }
}
