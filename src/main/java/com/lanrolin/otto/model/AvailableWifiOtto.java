package com.lanrolin.otto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrolin.model.WifiInfoModel;

/**
 * A network the server knows a way into, offered for one-key connect.
 */
public class AvailableWifiOtto implements Parcelable {

    private final WifiInfoModel wifiModel;

    public AvailableWifiOtto(WifiInfoModel wifiModel) {
        this.wifiModel = wifiModel;
    }

    public WifiInfoModel getWifiModel() {
        return wifiModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(wifiModel, flags);
    }

    public static final Creator<AvailableWifiOtto> CREATOR = new Creator<AvailableWifiOtto>() {
        @Override
        public AvailableWifiOtto createFromParcel(Parcel in) {
            return new AvailableWifiOtto((WifiInfoModel) in.readParcelable(WifiInfoModel.class.getClassLoader()));
        }

        @Override
        public AvailableWifiOtto[] newArray(int size) {
            return new AvailableWifiOtto[size];
        }
    };
}
