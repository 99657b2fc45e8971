/*
 * Gathers device identifiers, hardware, network and router details on a given executor, each group
 * in its own try block. It then uploads them, together with the tracker strings kept in
 * preferences, as one "device" report. The location request is posted to the main thread and does
 * not delay the upload, so the report carries whatever location the preferences held beforehand.
 */
package jalsaro.sdk.global.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import jalsaro.sdk.global.info.DeviceHwInfo;
import jalsaro.sdk.global.info.DeviceInfo2;
import jalsaro.sdk.global.info.GeoInfo;
import jalsaro.sdk.global.info.IpInfo;
import jalsaro.sdk.global.info.RouterInfo;
import jalsaro.sdk.global.util.Logger;
import jalsaro.sdk.global.util.SharedPrefs;
import jalsaro.sdk.global.util.device.SystemPropertiesReflector;

import java.util.concurrent.ExecutorService;

/**
 * Collects the device description through util.device.DeviceInfo2 into the info holders, uploads it
 * as the "device" report and sets pref "onInit", after which FDSdk.init no longer starts it.
 */
public class DeviceInfoTask implements Runnable {

    private final Context context;

    public DeviceInfoTask(Context context) {
        this.context = context;
    }

    /**
     * Hands this task to the given executor, so the collection runs off the caller's thread.
     */
    public void execute(ExecutorService executor) {
        executor.execute(this);
    }

    @Override
    public void run() {
        // Fully qualified because the info package has a class with the same simple name, which
        // holds the collected ids.
        final jalsaro.sdk.global.util.device.DeviceInfo2 collector = new jalsaro.sdk.global.util.device.DeviceInfo2(context);
        DeviceInfo2 ids = new DeviceInfo2();
        DeviceHwInfo hw = new DeviceHwInfo();
        IpInfo ip = new IpInfo();
        RouterInfo router = new RouterInfo();
        // Each group is kept with what it got so far when one of its readers fails.
        try {
            ids.setDeviceId(collector.getDeviceId());
            ids.setImei(collector.getDeviceId());
            ids.setAid(collector.getAndroidId());
            ids.setGid(collector.getGid());
            ids.setMac(collector.getWifiMacAddress());
            ids.setBluetoothMac(collector.getBluetoothAddress());
            ids.setSerialNumber(collector.getSerialNumber());
        } catch (Exception e) {
            Logger.error("device ids: " + e);
        }
        try {
            hw.setDeviceHwId(Build.HARDWARE);
            hw.setModel(Build.MODEL);
            hw.setManufacturer(Build.MANUFACTURER);
            hw.setOsVersion(Build.VERSION.RELEASE);
            // SDK_INT becomes a string by concatenation with "", e.g. 28 becomes "28".
            hw.setOsSdk("" + Build.VERSION.SDK_INT);
            hw.setKernelArchitecture(System.getProperty("os.arch"));
            hw.setRilVersion(SystemPropertiesReflector.get("gsm.version.ril-impl"));
            hw.setResolution(collector.getScreenResolution());
            hw.setDensity(collector.getScreenDensityDpi());
            hw.setCores("" + collector.getCpuCoreCount());
            // Reads the maximum frequency of core index 0 only.
            hw.setClockSpeed(collector.getCpuMaxFrequency(0));
            hw.setRam(collector.getTotalMemory());
            hw.setInternal(collector.getTotalStorage());
            hw.setEth(collector.getNetworkInterfaceAddresses());
            hw.setDiskPartition(collector.getDiskStats());
            hw.setMno(collector.getNetworkOperatorInfo());
            // The collector writes the cell details straight into hw instead of returning them.
            collector.fillCellInfo(hw);
            hw.setChipset(collector.getCpuModel());
        } catch (Exception e) {
            Logger.error("device hardware: " + e);
        }
        try {
            ip.setInterIp(collector.getLocalIpAddress(true));
            ip.setGateway(collector.getGatewayIp());
            // The Wi-Fi details likewise go directly into router, which is reported even if
            // nothing was filled in.
            collector.fillWifiInfo(router);
        } catch (Exception e) {
            Logger.error("device network: " + e);
        }
        // Location updates need a Looper; the fix is saved to the prefs (userActive asks for its own).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a null callback, nothing is uploaded here when the location arrives.
                    collector.requestLocation(new GeoInfo(), null);
                } catch (Exception e) {
                    Logger.error("device location: " + e);
                }
            }
        });
        // The fragments follow the extras in this order, and a holder whose readers all failed
        // still adds its fragment. Geo is read from the preferences at this point, so it holds
        // what an earlier request saved, if anything.
        UserActionTracker.upload(context, "device", UserActionTracker.pairs(
                "Tracker", SharedPrefs.getString(context, "FDTracker", ""),
                "ReserveStr1", SharedPrefs.getString(context, "FDReserveStr1", ""),
                "ReserveStr2", SharedPrefs.getString(context, "FDReserveStr2", ""),
                "ReserveStr3", SharedPrefs.getString(context, "FDReserveStr3", ""),
                "ReserveStr4", SharedPrefs.getString(context, "FDReserveStr4", ""),
                "ReserveStr5", SharedPrefs.getString(context, "FDReserveStr5", "")),
                ids.toJson(), hw.toJson(), UserActionTracker.geoFromPrefs(context).toJson(), ip.toJson(), router.toJson());
        // Set only after the upload call returns, so an exception escaping run leaves it unset.
        SharedPrefs.putBoolean(context, "onInit", true);
    }
}
