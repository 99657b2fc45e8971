/*
 * Callback contract through which a list of FlowRecord items is handed over once they are loaded.
 */
package com.lanrolin.activities;

import com.lanrolin.db.FlowRecord;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when items are loaded.
 */
public interface ItemsListener {
    void onItemsLoaded(List<FlowRecord> items);
}
