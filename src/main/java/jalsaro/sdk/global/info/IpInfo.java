package jalsaro.sdk.global.info;

/**
 * Internal address and gateway, written out by toJson.
 */
public class IpInfo {

    private String interIp = "";

    private String gateway = "";

    public String getInterIp() {
        return interIp;
    }

    public void setInterIp(String interIp) {
        this.interIp = interIp;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String toJson() {
        // Fragment without outer braces; values are inserted unescaped, and key spacing differs
        // from the other info classes.
        final String result = " \"IPInfo\": { " +
                " \"InterIP\":\"" + this.interIp + "\",  " +
                "\"Gateway\":\"" + this.gateway + "\"}";
        return result;
    }
}
