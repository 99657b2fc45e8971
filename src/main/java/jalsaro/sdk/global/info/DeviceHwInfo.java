package jalsaro.sdk.global.info;

/**
 * Hardware and network description of the device, written out by toJson as a single named JSON
 * member.
 */
public class DeviceHwInfo {

    /**
     * Text fields start empty so toJson never prints "null" for an unset text field.
     */
    private String deviceHwId = "";
    private String model = "";
    private String manufacturer = "";
    private String chipset = "";
    private String rilVersion = "";
    private String osVersion = "";
    private String osSdk = "";
    private String resolution = "";
    private String density = "";
    private String kernelArchitecture = "";
    private String cores = "";
    private String clockSpeed = "";
    private String renderer = "";
    private String ram = "";
    private String internal = "";
    private String camera = "";
    private String eth = "";
    private String diskPartition = "";
    /**
     * Location codes default to "0" rather than empty; they have setters but no getters.
     */
    private String lac = "0";
    private String cellId = "0";
    private String mno = "0";

    public String getDeviceHwId() {
        return deviceHwId;
    }

    public void setDeviceHwId(String deviceHwId) {
        this.deviceHwId = deviceHwId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getChipset() {
        return chipset;
    }

    public void setChipset(String chipset) {
        this.chipset = chipset;
    }

    public String getRilVersion() {
        return rilVersion;
    }

    public void setRilVersion(String rilVersion) {
        this.rilVersion = rilVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsSdk() {
        return osSdk;
    }

    public void setOsSdk(String osSdk) {
        this.osSdk = osSdk;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getKernelArchitecture() {
        return kernelArchitecture;
    }

    public void setKernelArchitecture(String kernelArchitecture) {
        this.kernelArchitecture = kernelArchitecture;
    }

    public String getCores() {
        return cores;
    }

    public void setCores(String cores) {
        this.cores = cores;
    }

    public String getClockSpeed() {
        return clockSpeed;
    }

    public void setClockSpeed(String clockSpeed) {
        this.clockSpeed = clockSpeed;
    }

    public String getRenderer() {
        return renderer;
    }

    public void setRenderer(String renderer) {
        this.renderer = renderer;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getInternal() {
        return internal;
    }

    public void setInternal(String internal) {
        this.internal = internal;
    }

    public String getCamera() {
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }

    public String getEth() {
        return eth;
    }

    public void setEth(String eth) {
        this.eth = eth;
    }

    public String getDiskPartition() {
        return diskPartition;
    }

    public void setDiskPartition(String diskPartition) {
        this.diskPartition = diskPartition;
    }

    public String toJson() {
        // Builds a JSON fragment, a key and object with no enclosing braces, for splicing into a
        // larger object. Values are inserted without escaping, so a quote or backslash in a field
        // yields invalid JSON. Key spellings differ in case, e.g. "Eth", "cell_id", and the server
        // side reads these exact names.
        final String result = " \"DeviceHWInfo\": { " +
                " \"DeviceHWId\":\"" + this.deviceHwId + "\"," +
                " \"MODEL\":\"" + this.model + "\"," +
                " \"MANUFACTURER\":\"" + this.manufacturer + "\"," +
                " \"CHIPSET\":\"" + this.chipset + "\"," +
                " \"RIL_VERSION\":\"" + this.rilVersion + "\"," +
                " \"OSVERSION\":\"" + this.osVersion + "\"," +
                " \"OSSDK\":\"" + this.osSdk + "\"," +
                " \"RESOLUTION\":\"" + this.resolution + "\"," +
                " \"DENSITY\":\"" + this.density + "\"," +
                " \"KERNELARCHITECTURE\":\"" + this.kernelArchitecture + "\"," +
                " \"CORES\":\"" + this.cores + "\"," +
                " \"CLOCKSPEED\":\"" + this.clockSpeed + "\"," +
                " \"RENDERER\":\"" + this.renderer + "\"," +
                " \"RAM\":\"" + this.ram + "\"," +
                " \"INTERNAL\":\"" + this.internal + "\"," +
                " \"CAMERA\":\"" + this.camera + "\"," +
                " \"Eth\":\"" + this.eth + "\"," +
                " \"lac\":\"" + this.lac + "\"," +
                " \"cell_id\":\"" + this.cellId + "\"," +
                " \"mno\":\"" + this.mno + "\"," +
                " \"DiskPartition\":\"" + this.diskPartition + "\"}";
        return result;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setMno(String mno) {
        this.mno = mno;
    }
}
