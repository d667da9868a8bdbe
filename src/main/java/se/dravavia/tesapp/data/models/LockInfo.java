/*
 * Realm record describing one installed lock, keyed by its device address, with firmware, battery,
 * hold-time and installation data plus the people and department linked to it. Device type numbers
 * are sorted by four classification methods whose sets overlap, so one lock can be several kinds
 * at once. Battery status is stored as the enum constant's text and parsed back on read.
 * upgradeLockAddress runs the installed and recommended firmware strings through
 * getFormattedVersion and VersionUtils to yield either the lock's address or null.
 */
package se.dravavia.tesapp.data.models;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.managers.version.VersionUtils;

/**
 * Data model for locks that are installed.
 */
public class LockInfo extends RealmObject {

    /**
     * Both firmware strings are compared only after getFormattedVersion pulls a version out of
     * them, which needs an "NEC" marker and at least three underscore-separated parts.
     */
    private String RecommendedFirmwareVersion;
    private String InstalledFirmwareVersion;
    private String SerialNumber;
    private String DeviceName;
    private int DeviceType;
    private String Description;
    private String Location;
    private String BattStatus;
    private int BattLevel;
    private int BattLowLevel;
    private TBDN TBDN;
    private int HoldTime;
    private int InstallationType;
    @PrimaryKey
    private String DeviceAddress;
    private boolean onGoingInstallation;
    private int productId;
    private RealmList<Person> persons;
    private Department department;

    public LockInfo() {
        // New records start at installation type 2 until setInstallationType changes it.
        InstallationType = 2;
    }

    public int getInstallationType() {
        return InstallationType;
    }

    public void setInstallationType(int installationType) {
        this.InstallationType = installationType;
    }

    public String getDeviceAddress() {
        return DeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.DeviceAddress = deviceAddress;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.SerialNumber = serialNumber;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.DeviceType = deviceType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        this.Location = location;
    }

    public LockDto.BatteryStatus getBattStatus() {
        // Enum.valueOf turns the stored text back into a constant; it throws NullPointerException
        // if no status was ever set and IllegalArgumentException if the text matches no constant.
        return LockDto.BatteryStatus.valueOf(BattStatus);
    }

    public void setBattStatus(LockDto.BatteryStatus battStatus) {
        this.BattStatus = battStatus.toString();
    }

    public int getBattLevel() {
        return BattLevel;
    }

    public void setBattLevel(int battLevel) {
        this.BattLevel = battLevel;
    }

    public int getBattLowLevel() {
        return BattLowLevel;
    }

    public void setBattLowLevel(int battLowLevel) {
        this.BattLowLevel = battLowLevel;
    }

    public TBDN getTBDN() {
        return TBDN;
    }

    public void setTBDN(TBDN TBDN) {
        this.TBDN = TBDN;
    }

    public int getHoldTime() {
        return HoldTime;
    }

    public void setHoldTime(int holdTime) {
        this.HoldTime = holdTime;
    }

    public String getInstalledFirmwareVersion() {
        return InstalledFirmwareVersion;
    }

    public void setInstalledFirmwareVersion(String installedFirmwareVersion) {
        this.InstalledFirmwareVersion = installedFirmwareVersion;
    }

    public String getRecommendedFirmwareVersion() {
        return RecommendedFirmwareVersion;
    }

    public void setRecommendedFirmwareVersion(String recommendedFirmwareVersion) {
        this.RecommendedFirmwareVersion = recommendedFirmwareVersion;
    }

    /**
     * Gate types are 2, 7, 9 and 1002, which overlap the other checks: 7 and 9 also count as ACE,
     * and a type 1002 lock answers true to both isGateLock and isGearLock but false to
     * isPersonalGearLock.
     */
    public boolean isGateLock() {
        return DeviceType == 2 || DeviceType == 9 ||
                DeviceType == 7 ||
                DeviceType == 1002;
    }

    public boolean isPersonalGearLock() {
        return DeviceType == 1001;
    }

    /** ACE locks have device types 5 to 10 (below 5 BT, above 10 Gear), as LockScanner reads them. */
    public boolean isAceLock() {
        return DeviceType >= 5 && DeviceType <= 10;
    }

    /**
     * Covers 1001, the personal gear type, and 1002, which is also a gate type.
     */
    public boolean isGearLock() {
        return DeviceType == 1001 || DeviceType == 1002;
    }

    public void setOnGoingInstallation(boolean onGoingInstallation) {
        this.onGoingInstallation = onGoingInstallation;
    }

    public boolean getOnGoingInstallation() {
        return onGoingInstallation;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Returns the device address only when both versions format to non-null values and
     * compareVersions(installed, recommended) returns exactly 1; any other result, or an empty
     * version or one without "NEC", gives null.
     */
    public String upgradeLockAddress() {
        VersionUtils utils = new VersionUtils();
        String currentVersion = getFormattedVersion(getInstalledFirmwareVersion());
        String availableVersion = getFormattedVersion(getRecommendedFirmwareVersion());

        if (currentVersion != null && availableVersion != null && utils.compareVersions
                (currentVersion, availableVersion) == 1) {
            return getDeviceAddress();
        }
        return null;
    }

    public RealmList<Person> getPersons() {
        return persons;
    }

    public void setPersons(RealmList<Person> persons) {
        this.persons = persons;
    }

    /**
     * Null or empty input gives null, and so does text without "NEC". Otherwise it splits on "_"
     * and keeps the third part with "NEC" removed: "X_Y_NEC12" gives "12". Fewer than three parts,
     * as in "X_NEC12", throws ArrayIndexOutOfBoundsException.
     */
    private String getFormattedVersion(String versionString) {
        String formattedVersion = null;
        if (!TextUtils.isEmpty(versionString)) {
            if (versionString.contains("NEC")) {
                formattedVersion = TextUtils.split(versionString, "_")[2].replace("NEC", "");
            }
            return formattedVersion;
        } else {
            return null;
        }
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

}
