package com.lanrolin.otto.model;

import com.lanrolin.utils.AppUpgrader;

/**
 * A download started or finished: the download manager id and what kind of download it is.
 */
public class DownloadEvent {

    private final long id;
    private final AppUpgrader.DownloadType type;

    public DownloadEvent(long id, AppUpgrader.DownloadType type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public AppUpgrader.DownloadType getType() {
        return type;
    }
}
