package jalsaro.sdk.global.info;

/**
 * Key-Value Item
 */
public class KeyValuePair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        // Throws ClassCastException for non-KeyValuePair arguments and NullPointerException when
        // either key is null.
        String objKey = ((KeyValuePair) obj).getKey();
        return this.key.equals(objKey);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
