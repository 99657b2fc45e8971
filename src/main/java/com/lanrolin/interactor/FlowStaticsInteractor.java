/*
 * Loads traffic records asynchronously for statistics and lets callers stop the background work
 * once it is no longer needed.
 */
package com.lanrolin.interactor;

import com.lanrolin.db.FlowRecord;

import java.util.List;

public interface FlowStaticsInteractor {
    void loadFlowStatics(LoadCallback callback);

    void stop();

    interface LoadCallback {
        void onFlowStaticsLoaded(List<FlowRecord> flowRecordList);

        void onEmpty();
    }
}
