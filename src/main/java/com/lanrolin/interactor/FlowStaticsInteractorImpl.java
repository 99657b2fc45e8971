/*
 * Reads traffic records from the app database on a dedicated background thread and delivers them
 * to a callback. The constructor starts a HandlerThread whose looper runs each loadFlowStatics
 * request, so callbacks arrive on that worker thread, not the caller's. stop() drops queued
 * requests and quits the looper, and later posts are not run. queryFlowStatics keeps records with
 * a non-negative upload count and sorts them by the date in their name. When the table is empty it
 * returns one zeroed record for today instead.
 */
package com.lanrolin.interactor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanrolin.db.FlowRecord;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.TimeUtils;
import com.lanrolin.utils.database.WifiDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FlowStaticsInteractorImpl implements FlowStaticsInteractor {
    private Context context;
    private Handler handler;
    private HandlerThread thread;

    public FlowStaticsInteractorImpl(Context context) {
        this.context = context;
        this.thread = new HandlerThread("flow_statics", 2);
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    @Override
    public void stop(){
        this.handler.removeCallbacksAndMessages(null);
        this.thread.quit();
    }

    @Override
    public void loadFlowStatics(final LoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<FlowRecord> flowRecordList = queryFlowStatics();
                if(callback != null){
                    // The empty-table case adds a placeholder, so onEmpty fires only when stored
                    // records exist but all of them have a negative upload count.
                    if(flowRecordList != null && !flowRecordList.isEmpty()){
                        callback.onFlowStaticsLoaded(flowRecordList);
                    } else {
                        callback.onEmpty();
                    }
                }
            }
        });
    }

    private List<FlowRecord> queryFlowStatics(){
        WifiDatabaseHelper helper = WifiDatabaseHelper.getInstance(context);
        List<FlowRecord> flowMonitors = helper.getAllFlowMonitors();
        List<FlowRecord> statics = new ArrayList<>();
        if(flowMonitors == null || flowMonitors.isEmpty()){
            // no records yet: return a single zeroed record for today
            FlowRecord flow = new FlowRecord();
            flow.setStart(0L);
            flow.setDownload(0L);
            flow.setEnd(0L);
            flow.setUpload(0L);
            // The name holds the formatted day and the label holds the formatted month, and
            // sortByDate parses the name.
            flow.setName(TimeUtils.formatDate(System.currentTimeMillis()));
            flow.setLabel(TimeUtils.formatMonth(System.currentTimeMillis()));
            flow.setEnabled(false);
            flow.setId(0L);
            statics.add(flow);
        } else {
            Logger.d("FlowStaticsInteractorImpl","FlowMonitor list = " + flowMonitors.size());
            for (FlowRecord flowMonitor : flowMonitors) {
                // A record with upload -1 is dropped, while a record with upload 0 is kept.
                if (flowMonitor.getUpload() >= 0) {
                    statics.add(flowMonitor);
                }
            }
            sortByDate(statics);
        }
        return statics;
    }

    private void sortByDate(List<FlowRecord> records) {
        Collections.sort(records, new Comparator<FlowRecord>() {
            @Override
            public int compare(FlowRecord lhs, FlowRecord rhs) {
                // Records are ordered oldest to newest by the date parsed from each record's name.
                // Every name must therefore be in a format TimeUtils.parseDate reads.
                Date lhsDate = TimeUtils.parseDate(lhs.getName());
                Date rhsDate = TimeUtils.parseDate(rhs.getName());
                return lhsDate.compareTo(rhsDate);
            }
        });
    }
}
