package jalsaro.sdk.global.info;

/**
 * Router brand, MAC and IP, written out by toJson as a named JSON member.
 */
public class RouterInfo {
    private String routerBrand = "";

    private String routerMac = "";

    private String routerIp = "";

    public String getRouterBrand() {
        return routerBrand;
    }

    public void setRouterBrand(String routerBrand) {
        this.routerBrand = routerBrand;
    }

    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(String routerMac) {
        this.routerMac = routerMac;
    }

    public String getRouterIp() {
        return routerIp;
    }

    public void setRouterIp(String routerIp) {
        this.routerIp = routerIp;
    }

    public String toJson() {
        // Fragment without outer braces; values are inserted unescaped, as in the other toJson
        // methods.
        final String result = " \"RouterInfo\": { " +
                " \"RouterBrand\":\"" + this.routerBrand + "\"," +
                " \"RouterMAC\":\"" + this.routerMac + "\"," +
                " \"RouterIP\":\"" + this.routerIp + "\"}";
        return result;
    }
}
