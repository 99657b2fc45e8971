package jalsaro.sdk.global.info;

import java.util.List;

/**
 * Plain holder for the fields of one report and its list of extra key-value pairs.
 */
public class ReportPayload {

    private String appKey;
    private String channelId;
    private String reportId;
    /**
     * Timestamp is kept as a string; its format is whatever the caller sets.
     */
    private String timestamp;
    private String sessionId;
    /**
     * Extras are stored as the caller's list; no copy is made, and it stays null until set.
     */
    private List<KeyValuePair> extras;

    public List<KeyValuePair> getExtras() {
        return extras;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExtras(List<KeyValuePair> extras) {
        this.extras = extras;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportId() {
        return this.reportId;
    }
}
