package jalsaro.sdk.global.info;

/**
 * Device identifiers, written out by toJson under the key "DeviceInfo" despite the class name.
 */
public class DeviceInfo2 {

    /**
     * Every identifier defaults to an empty string, so toJson prints "" for anything not
     * collected.
     */
    private String deviceId = "";
    private String imei = "";
    private String aid = "";
    private String gid = "";
    private String mac = "";
    private String bluetoothMac = "";

    private String serialNumber = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String toJson() {
        // Fragment without outer braces for splicing into a larger object. Values are inserted
        // unescaped, and the key names must match what the receiver expects.
        final String result = " \"DeviceInfo\": { " +
                " \"DeviceId\":\"" + this.deviceId + "\"," +
                " \"IMEI\":\"" + this.imei + "\"," +
                " \"AID\":\"" + this.aid + "\"," +
                " \"GID\":\"" + this.gid + "\"," +
                " \"MAC\":\"" + this.mac + "\"," +
                " \"BluetoothMAC\":\"" + this.bluetoothMac + "\"," +
                " \"SerialNumber\":\"" + this.serialNumber + "\"}";
        return result;
    }
}
