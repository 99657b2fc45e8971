/*
 * One Wi-Fi list row that can pass between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with the same widths.
 * Adding, removing or reordering a field therefore means changing both in step, or every value
 * after that point is read wrongly. The CREATOR field is how the platform rebuilds instances, and
 * the getters and setters are plain field access.
 */
package com.lanrolin.model;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the Wi-Fi list: the scan result and what the app knows about it.
 */
public class WifiInfoModel implements Parcelable {

    private ScanResult scanResult;
    private boolean locked;
    private boolean secure;
    /** Signal level 1-4 for the icons. */
    private int rssi;
    private int networkId;
    private int rank;
    private int type;
    private int score;
    private int signalLevel;
    private int markType;

    /**
     * Needed alongside the Parcel constructor: it leaves the fields at null, false and 0 for the
     * setters to fill.
     */
    public WifiInfoModel() {
    }

    protected WifiInfoModel(Parcel in) {
        // The ScanResult class's own loader is used so the nested Parcelable can be rebuilt; it
        // may come back null if null was written.
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
        // Booleans travel as a byte, where any nonzero value reads as true; this matches the 1/0
        // that writeToParcel writes.
        locked = in.readByte() != 0;
        secure = in.readByte() != 0;
        rssi = in.readInt();
        networkId = in.readInt();
        rank = in.readInt();
        type = in.readInt();
        score = in.readInt();
        signalLevel = in.readInt();
        markType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract: the scan result, then two boolean bytes, then
        // seven ints.
        dest.writeParcelable(scanResult, flags);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeInt(rssi);
        dest.writeInt(networkId);
        dest.writeInt(rank);
        dest.writeInt(type);
        dest.writeInt(score);
        dest.writeInt(signalLevel);
        dest.writeInt(markType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields carry no file descriptors.
        return 0;
    }

    /**
     * The platform finds this public static field by its name to rebuild instances and arrays.
     */
    public static final Creator<WifiInfoModel> CREATOR = new Creator<WifiInfoModel>() {
        @Override
        public WifiInfoModel createFromParcel(Parcel in) {
            return new WifiInfoModel(in);
        }

        @Override
        public WifiInfoModel[] newArray(int size) {
            return new WifiInfoModel[size];
        }
    };

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }
}
