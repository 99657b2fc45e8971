/*
 * Collects hardware, network, telephony and location facts about the running device and returns
 * each one as a string or writes it into a DeviceHwInfo, GeoInfo or RouterInfo object. One
 * instance holds a Context plus the telephony and Wi-Fi services fetched in the constructor. Most
 * getters read from those services, from files under /proc and /sys, or from shell commands.
 * formatBytes turns raw counts into short K/M/G strings for storage, memory and CPU frequency.
 * requestLocation is asynchronous: its listener stores the first fix in this instance's latitude
 * and longitude fields, reverse-geocodes it on a worker thread and passes the results to
 * SharedPrefs. fillWifiInfo chains getGatewayIp and fetchServerHeader to probe the gateway.
 */
package jalsaro.sdk.global.util.device;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import jalsaro.sdk.global.info.DeviceHwInfo;
import jalsaro.sdk.global.info.GeoInfo;
import jalsaro.sdk.global.info.RouterInfo;
import jalsaro.sdk.global.util.DeviceInfo;
import jalsaro.sdk.global.util.GidProvider;
import jalsaro.sdk.global.util.Logger;
import jalsaro.sdk.global.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceInfo2 {
    
    /**
     * Accepts entries named "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
     * cpufreq because 'f' is not a digit. A bare "cpu" also passes, since the digit loop then has
     * nothing to check.
     */
    private static final FileFilter cpuCoreFilter = new FileFilter() {
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                // Starts at index 3 to skip the "cpu" prefix.
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    private Context context;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /**
     * Written only by the location worker thread in requestLocation, so latitude and longitude
     * stay 0.0 until the first fix arrives.
     */
    private double latitude = 0.0D;
    private double longitude = 0.0D;
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    public DeviceInfo2(Context ctx) {
        this.context = ctx;
        // "phone" is the telephony service name. Either service may come back null, and several
        // methods check for that before use.
        this.telephonyManager = ((TelephonyManager) ctx.getSystemService("phone"));
        this.wifiManager = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * Picks the unit from thresholds of 1024, 1048576 and 1073741824 unless forceGb forces G.
     * onlyInt rounds up with ceil; otherwise one decimal is kept. For example, 1536 bytes with
     * onlyInt false gives 1536/1024 = 1.5, so "1.5K"; with onlyInt true, ceil(1.5) gives "2K".
     * Zero or negative input takes the K branch, so 0 gives "0.0K", and 1 to 1023 give B.
     */
    private String formatBytes(long bytes, boolean onlyInt, boolean forceGb) {
        String res = "";
        // Locale.US gives '.' as the decimal separator; the replacement near the end also turns
        // any comma into a dot.
        DecimalFormat formater = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        if (onlyInt) formater.applyPattern("#0");
        else {
            formater.applyPattern("#0.0");
        }
        if (onlyInt) {
            if (forceGb)
                res = formater.format(Math.ceil(bytes / 1073741824.0D)) + "G";
            else if ((bytes >= 1024L) || (bytes <= 0L))
                if (bytes < 1048576L)
                    res = formater.format(Math.ceil(bytes / 1024.0D)) + "K";
                else if (bytes < 1073741824L)
                    res = formater.format(Math.ceil(bytes / 1048576.0D)) + "M";
                else res = formater.format(Math.ceil(bytes / 1073741824.0D)) + "G";
            else res = formater.format(Math.ceil(bytes)) + "B";

        } else if (forceGb)
            res = formater.format(bytes / 1073741824.0D) + "G";
        else if ((bytes >= 1024L) || (bytes <= 0L))
            if (bytes < 1048576L)
                res = formater.format(bytes / 1024.0D) + "K";
            else if (bytes < 1073741824L)
                res = formater.format(bytes / 1048576.0D) + "M";
            else res = formater.format(bytes / 1073741824.0D) + "G";
        else res = formater.format((double) bytes) + "B";
        res = res.contains(",") ? res.replace(",", ".") : res;
        return res;
    }

    // Reads the "Server" response header of the web interface at the given address.
    private String fetchServerHeader(String ip) throws IOException {
        // Uses plain HTTP on port 80 and blocks on the network. Exceptions propagate to the
        // caller, and a missing header becomes "".
        String res = null;
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + ":" + 80).openConnection();
        conn.setRequestMethod("GET");
        conn.addRequestProperty("Connection", "keep-alive");
        conn.addRequestProperty("Host", ip);
        conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
        conn.connect();
        // Reading the response code forces the request to be sent and the headers to be received
        // before the Server field is looked up.
        conn.getResponseCode();
        res = conn.getHeaderField("Server");
        conn.disconnect();
        if (TextUtils.isEmpty(res)) {
            res = "";
        }
        return res;
    }

    private String intToIp(int i) {
        // DhcpInfo keeps the first octet in the low byte, so 0x0101A8C0 gives 192.168.1.1. The &
        // 0xFF mask cancels the sign extension of >>.
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    }

    /**
     * Runs cat on the core's cpuinfo_max_freq file and gathers the output. Returns "N/A" if the
     * process cannot start, and "" when cat prints nothing.
     */
    public String getCpuMaxFrequency(int core) {
        String result = "";
        InputStream is = null;
        try {
            String[] args = {"/system/bin/cat", String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", core)};
            Process p = new ProcessBuilder(args).start();
            is = p.getInputStream();
            byte[] re = new byte[24];
            while (is.read(re) != -1) {
                // Each pass decodes the whole 24-byte buffer, so for output shorter than the
                // buffer the trailing zero bytes are appended too. trim removes them before
                // parsing.
                result = result + new String(re);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "N/A";
        }
        if ((!TextUtils.isEmpty(result)) && (!result.equals("N/A"))) {
            // the file holds the frequency in kHz, scaled here so that the G format reads as GHz
            result = formatBytes(Long.parseLong(result.trim()) * 1073741824L / 1000000L, false, true);
        }
        return result;
    }


    /**
     * Walks every interface and address, skips loopback, and returns the first address of the
     * requested family. IPv6 hex digits are upper-cased.
     */
    public String getLocalIpAddress(boolean useIPv4) {
        String addr = "";
        try {
            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator interfaceIterator = interfaces.iterator();
            while (interfaceIterator.hasNext()) {
                NetworkInterface intf = (NetworkInterface) interfaceIterator.next();
                List addrs = Collections.list(intf.getInetAddresses());
                Iterator addressIterator = addrs.iterator();
                while (addressIterator.hasNext()) {
                    InetAddress addr2 = (InetAddress) addressIterator.next();
                    if (!addr2.isLoopbackAddress()) {
                        addr = addr2.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr2 instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4) {
                                return addr;
                            }
                        }
                        else if (!isIPv4) {
                            // strip the IPv6 zone suffix
                            int delim = addr.indexOf('%');
                            // For example, "FE80::1%WLAN0" becomes "FE80::1".
                            return delim < 0 ? addr : addr.substring(0, delim);
                        }
                    }
                }
            }
            // Reset because addr may still hold a non-matching address from the last loop pass.
            addr = "";
        }
        catch (Exception ex) {
            Logger.error(ex.toString());
            addr = "";
        }
        return addr;
    }

    /**
     * Leaves dhi untouched unless both the coarse and the fine location permission are granted (0
     * is PERMISSION_GRANTED).
     */
    public void fillCellInfo(DeviceHwInfo dhi) {
        int gsmLAC = 0;
        int gsmCellID = 0;
        int cdmaNetworkId = 0;
        int cdmaBaseStationId = 0;

        if (this.telephonyManager == null) {
            return;
        }
        if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) || (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0)) {
            return;
        }
        if ((this.telephonyManager.getCellLocation() instanceof GsmCellLocation)){
            GsmCellLocation locCid = (GsmCellLocation) this.telephonyManager.getCellLocation();
            if (locCid != null) {
                gsmLAC = locCid.getLac();
                gsmCellID = locCid.getCid();
            }
        }
        else if ((this.telephonyManager.getCellLocation() instanceof CdmaCellLocation)) {
            CdmaCellLocation locCid = (CdmaCellLocation) this.telephonyManager.getCellLocation();
            if (locCid != null) {
                cdmaNetworkId = locCid.getNetworkId();
                cdmaBaseStationId = locCid.getBaseStationId();
            }
        }

        // The CDMA value is used only when the GSM one is 0 and the CDMA one is not. Every other
        // case writes the GSM value, so a device with neither cell type gets "0". The cell ID
        // below follows the same rule.
        if ((gsmLAC == 0) && (cdmaNetworkId != 0)) {
            dhi.setLac("" + cdmaNetworkId);
        }
        else if ((gsmLAC != 0) && (cdmaNetworkId == 0)) {
            dhi.setLac("" + gsmLAC);
        }
        else {
            dhi.setLac("" + gsmLAC);
        }

        if ((gsmCellID == 0) && (cdmaBaseStationId != 0)) {
            dhi.setCellId("" + cdmaBaseStationId);
        }
        else if ((gsmCellID != 0) && (cdmaBaseStationId == 0)) {
            dhi.setCellId("" + gsmCellID);
        }
        else {
            dhi.setCellId("" + gsmCellID);
        }
    }

    /**
     * Asks for updates at most every 5 s or every 1000 m, then unregisters after the first
     * non-null fix; onSaved, when given, runs once that fix is saved. lMgr is not null-checked
     * before getBestProvider.
     */
    public void requestLocation(final GeoInfo geoInfo, final Runnable onSaved) {
        if (this.context == null) {
            return;
        }
        final LocationManager lMgr = (LocationManager) this.context.getSystemService("location");
        LocationListener lListener = new LocationListener() {
            // Each listener owns one single-thread executor, so geocoding and the SharedPrefs
            // writes run off the main looper that delivers the callbacks.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            public void onLocationChanged(final Location loc) {
                if (loc == null) {
                    return;
                }
                this.executor.execute(new Runnable() {
                    public void run() {
                        DeviceInfo2.this.latitude = loc.getLatitude();
                        DeviceInfo2.this.longitude = loc.getLongitude();

                        geoInfo.setLatitude("" + DeviceInfo2.this.latitude);
                        geoInfo.setLongitude("" + DeviceInfo2.this.longitude);

                        Geocoder gcd = new Geocoder(DeviceInfo2.this.context, Locale.getDefault());

                        List addresses = null;
                        try {
                            // A geocoder IOException only skips the country step; the coordinates
                            // are still saved.
                            addresses = gcd.getFromLocation(DeviceInfo2.this.latitude, DeviceInfo2.this.longitude, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!(addresses == null || addresses.isEmpty())) {
                            Address address = (Address) addresses.get(0);
                            String countryName = address.getCountryName();
                            String cityName = address.getLocality();
                            String countryCode = address.getCountryCode();
                            for (int j = 0; address.getAddressLine(j) != null; j++) {
                                address.getAddressLine(j);
                            }
                            // Produces a value such as "FR/France/Paris". With no geocoder result,
                            // geoInfo keeps its previous user country, and that value is what gets
                            // saved below.
                            geoInfo.setUserCountry(countryCode + "/" + countryName + "/" + cityName);
                        }

                        SharedPrefs.putString(DeviceInfo2.this.context, "Latitude", geoInfo.getLatitude());
                        SharedPrefs.putString(DeviceInfo2.this.context, "Longitude", geoInfo.getLongitude());
                        SharedPrefs.putString(DeviceInfo2.this.context, "UserCountry", geoInfo.getUserCountry());
                        if (onSaved != null) {
                            onSaved.run();
                        }
                    }
                });

                // a single fix is enough
                if ((lMgr != null) && ((ActivityCompat.checkSelfPermission(DeviceInfo2.this.context, "android.permission.ACCESS_FINE_LOCATION") == 0) || (ActivityCompat.checkSelfPermission(DeviceInfo2.this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0))) {
                    // Runs right after the save is handed to the executor, not after the save
                    // finishes. It is guarded by a permission check.
                    lMgr.removeUpdates(this);
                }
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        Criteria criteria = new Criteria();
        // 2 is Criteria.ACCURACY_COARSE and 1 is Criteria.POWER_LOW.
        criteria.setAccuracy(2);
        criteria.setAltitudeRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(1);

        // With enabledOnly false, the chosen provider may be one that is currently disabled.
        String provider = lMgr.getBestProvider(criteria, false);

        // Updates are requested only when a network or GPS provider exists; callbacks arrive on
        // the main thread's looper.
        if ((lMgr.getProvider("network") != null) || (lMgr.getProvider("gps") != null))
            lMgr.requestLocationUpdates(provider, 5000L, 1000.0F, lListener, Looper.getMainLooper());
    }

    /**
     * Router MAC is always left empty. Router IP is the DHCP gateway's address, and the brand is the
     * gateway's HTTP "Server" header. Probe failures only skip the brand.
     */
    public void fillWifiInfo(RouterInfo routerInfo) {
        if (this.wifiManager == null) {
            return;
        }
        DhcpInfo d = this.wifiManager.getDhcpInfo();
        if (d == null) {
            return;
        }
        routerInfo.setRouterMac("");
        // The router IP comes straight from DHCP. getGatewayIp returns "" when Wi-Fi is off, and
        // in that case the brand probe is skipped.
        routerInfo.setRouterIp(intToIp(d.gateway));
        String routerAddr = getGatewayIp();
        if (!TextUtils.isEmpty(routerAddr)) {
            try {
                String brand = fetchServerHeader(routerAddr);
                routerInfo.setRouterBrand(brand);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" without READ_PHONE_STATE or a telephony service. An exception from getDeviceId
     * also leaves "".
     */
    public String getDeviceId() {
        String deviceId = "";
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE") != 0)
            return deviceId;
        if (this.telephonyManager == null) {
            return deviceId;
        }
        try {
            deviceId = this.telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns "0" when telephony is missing or the permission is denied, and returns the empty
     * network operator string as it is. Otherwise it joins the SIM operator code and the numeric
     * network type with "|", as in "310260|13".
     */
    public String getNetworkOperatorInfo() {
        String networkOperator = "0";
        if (this.telephonyManager == null) {
            return networkOperator;
        }
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE") != 0) {
            return networkOperator;
        }
        networkOperator = this.telephonyManager.getNetworkOperator();
        if (TextUtils.isEmpty(networkOperator)) {
            return networkOperator;
        }
        String simOperator = this.telephonyManager.getSimOperator();
        int networkType = this.telephonyManager.getNetworkType();

        return simOperator + "|" + networkType;
    }


    /**
     * Takes the first line of wlan0's sysfs address file, upper-cased. If that is empty, it falls
     * back to WifiInfo.getMacAddress.
     */
    public String getWifiMacAddress() {
        String mac = "";

        String line = "";
        try {
            String cmd = "cat /sys/class/net/wlan0/address ";
            Process pp = Runtime.getRuntime().exec(cmd);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The break means at most one line is read.
            while ((line != null) &&
                    ((line = input.readLine()) != null)) {
                mac = line.trim().toUpperCase();
                break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(mac))
            try {
                if (this.wifiManager != null) {
                    WifiInfo wi = this.wifiManager.getConnectionInfo();
                    if (wi != null)
                        mac = wi.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        return mac;
    }

    public String getBluetoothAddress() {
        return Settings.Secure.getString(this.context.getContentResolver(), "bluetooth_address");
    }

    /**
     * The ID is passed to SharedPrefs under "GID" even when it is empty after a failure.
     */
    public String getGid() {
        String gid = "";
        try {
            GidProvider.GidRecord record = GidProvider.getRecord(this.context);
            if (record != null) {
                gid = record.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPrefs.putString(this.context, "GID", gid);
        return gid;
    }

    /**
     * Calls the hidden SystemProperties.get for "ro.serialno" through reflection. The first invoke
     * argument is ignored because the method is static, and any failure returns null.
     */
    public String getSerialNumber() {
        String serial = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class});
            serial = (String) get.invoke(c, new Object[]{"ro.serialno"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public int getCpuCoreCount() {
        // Devices on SDK level 10 and below are reported as having one core.
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        }
        int cpuCount = 0;
        try {
            // If listFiles returns null, the NullPointerException is caught and the count stays 0.
            cpuCount = new File("/sys/devices/system/cpu/").listFiles(cpuCoreFilter).length;
        } catch (SecurityException e) {
            cpuCount = 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return cpuCount;
    }

    /**
     * Computes the data partition size as block count times block size, shown in G. For example,
     * 6250000 blocks of 4096 bytes = 25600000000 bytes, about 23.84, so "23.8G".
     */
    public String getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        String str = formatBytes(totalBlocks * blockSize, false, true);
        return str;
    }

    public String getGatewayIp() {
        String gatewayIp = "";
        try {
            // A null wifiManager or null DhcpInfo throws here and is caught, so the method returns
            // "".
            if (!this.wifiManager.isWifiEnabled()) {
                return gatewayIp;
            }
            DhcpInfo dhcpInfo = this.wifiManager.getDhcpInfo();
            int gateway = dhcpInfo.gateway;
            gatewayIp = intToIp(gateway);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gatewayIp;
    }

    public String getScreenResolution() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        String screenResolution = "";
        // Landscape swaps the two dimensions. A 1920×1080 landscape display gives "1080x1920".
        if (DeviceInfo.isPortrait(this.context))
            screenResolution = width + "x" + height;

        else {
            screenResolution = height + "x" + width;
        }

        return screenResolution;
    }

    public String getDiskStats() {
        String result="";
        Process process=null;

        // Starts an interactive shell, writes commands to its stdin and reads its stdout.
        ProcessBuilder builder = new ProcessBuilder("/system/bin/sh");
        File workDir = new File("/");
        builder.directory(workDir);

        try {
            process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(process.getOutputStream())), true);

            out.println("cat /proc/diskstats");
            // "exit" ends the shell so readLine finally returns null. Without it the loop would
            // block forever.
            out.println("exit");

            String line = "";
            while (line != null) {
                line = reader.readLine();
                if (line != null) {
                    // Keeps the token at index 3 of each whitespace-split line, each followed by
                    // "/". An exception returns whatever was gathered so far.
                    result += line.split("\\s+")[3] + "/";
                }
            }
            reader.close();
            out.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getNetworkInterfaceAddresses() {
        String result="";
        Process process=null;

        ProcessBuilder builder = new ProcessBuilder("/system/bin/sh");
        File workDir = new File("/");
        builder.directory(workDir);

        try {
            process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(process.getOutputStream())), true);

            out.println("ip addr");
            out.println("exit");

            String line = "";
            while (line != null) {
                line = reader.readLine();
                if (line != null) {
                    // Keeps the token at index 1. A line with too few tokens throws, and the
                    // partial result gathered so far is returned.
                    result += line.split("\\s+")[1] + "/";
                }
            }
            reader.close();
            out.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getScreenDensityDpi() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // The result is densityDpi as text, for example "480".
        String screenDensityDpi = "" + displayMetrics.densityDpi;

        return screenDensityDpi;
    }

    public String getTotalMemory() {

        String meminfoPath = "/proc/meminfo";
        String firstLine = "";
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // Reads only the first line of /proc/meminfo, and its second token is taken as the
            // size.
            firstLine = bufferedReader.readLine();
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                // Logs each token, using the whole line as the log tag.
                Log.i(firstLine, num + "\t");
            }
            initial_memory = Long.valueOf(fields[1]).longValue() * 1024;//获得系统总内存，单位是KB，乘以1024转换为Byte
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: 3887540 × 1024 = 3980840960 bytes, about 3.71, so "3.7G". An IOException leaves
        // 0, which gives "0.0G".
        return formatBytes(initial_memory, false, true);
    }

    //获取CPU型号
    public String getCpuModel() {
        FileReader fisr = null;
        BufferedReader bufferedReader = null;
        String name = null;
        try {
            fisr = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fisr);
            // Returns the text after the first colon and whitespace on the first cpuinfo line, or
            // "no cpu info" on an I/O failure.
            name = bufferedReader.readLine().split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            name = "no cpu info";
        } catch (IOException e) {
            e.printStackTrace();
            name = "no cpu info";
        } finally {
            try {
                if (fisr != null) {
                    fisr.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

}
