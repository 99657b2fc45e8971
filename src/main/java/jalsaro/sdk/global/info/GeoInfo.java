package jalsaro.sdk.global.info;

/**
 * Location and country, written out by toJson as a named JSON member.
 */
public class GeoInfo {

    /**
     * Coordinates are kept as text, empty until set.
     */
    private String longitude = "";

    private String latitude = "";

    private String userCountry = "";

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String toJson() {
        // Produces a fragment like "GeoInfo": {...} without outer braces; values are inserted
        // unescaped.
        final String result = " \"GeoInfo\": { " +
                " \"Longitude\":\"" + this.longitude + "\"," +
                " \"Latitude\":\"" + this.latitude + "\"," +
                " \"UserCountry\":\"" + this.userCountry + "\"}";
        return result;
    }
}
