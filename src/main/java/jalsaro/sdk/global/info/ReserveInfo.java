package jalsaro.sdk.global.info;

/**
 * Holds four reserved strings that have setters only; no getters or toJson.
 */
public class ReserveInfo {
    /**
     * Defaults are empty strings, so unset values are never null.
     */
    private String reserveStr1 = "";
    private String reserveStr2 = "";
    private String reserveStr3 = "";
    private String reserveStr4 = "";

    public void setReserveStr1(String reserveStr1) {
        this.reserveStr1 = reserveStr1;
    }

    public void setReserveStr2(String reserveStr2) {
        this.reserveStr2 = reserveStr2;
    }

    public void setReserveStr3(String reserveStr3) {
        this.reserveStr3 = reserveStr3;
    }

    public void setReserveStr4(String reserveStr4) {
        this.reserveStr4 = reserveStr4;
    }
}
