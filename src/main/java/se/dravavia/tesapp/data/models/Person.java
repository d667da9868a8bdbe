/*
 * Stores one person as a Realm object keyed by ID, holding contact and address details, health
 * text, access data such as door code, key info, alarm code and two RFID values, and several
 * boolean flags. Relatives, granted services and the planned shift schedule are lists stored on
 * the person. Locks, alarms, schedule visits, lock histories, work shifts and visits are read-only
 * backlinks that Realm computes from objects pointing here. Access is through plain getters and
 * setters only, and toString prints almost every field but masks SSN and DoorCode.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import se.dravavia.tesapp.data.realm.LssWorkShift;

public class Person extends RealmObject {
    /**
     * Realm enforces uniqueness of this key: storing a second person with the same ID through
     * copyToRealm throws, while copyToRealmOrUpdate overwrites the stored one.
     */
    @PrimaryKey
    private String ID;
    /**
     * Never printed by toString, which writes a fixed placeholder in its place.
     */
    private String SSN;

    private String AlarmCode;
    /**
     * Kept separately from FirstName and LastName; nothing here derives one from the others, so
     * callers must set each themselves.
     */
    private String Name;
    private String FirstName;
    private String LastName;
    private String PhoneNo;
    private String MobilePhone;
    private String CallbackNumber;
    private String HealthInformation;
    private String Address;
    private String ZipCode;
    private String City;
    /**
     * Masked in toString like SSN, unlike KeyInfo and AlarmCode, which are printed as they are.
     */
    private String DoorCode;
    private String KeyInfo;
    private String RouteDescription;
    /**
     * RFID and RFIDSecond are independent values; neither setter touches the other, and both
     * appear in toString.
     */
    private String RFID;
    /**
     * These flags are false on a new instance until set or loaded from storage.
     */
    private boolean HasNotes;
    private boolean HasRelay;
    private boolean Inactive;
    private boolean HasCamera;
    private boolean ShowOnlyGrantedServices;

    /**
     * A person may have several locks.
     */
    @LinkingObjects("persons")
    private final RealmResults<LockInfo> Locks = null;

    /**
     * On a managed object Realm returns a list rather than null for these list fields; on an
     * unmanaged instance they stay null until a setter supplies one.
     */
    private RealmList<Relative> Relatives;

    private RealmList<ServiceId> GrantedServices;

    private String RFIDSecond;

    private RealmList<LssPlannedShift> LssSchedule;

    // Inverse relationships
    @LinkingObjects("person")
    private final RealmResults<Alarm> alarms = null;
    /**
     * Each LinkingObjects string must match the field name in the linking class exactly, including
     * case. Visit links through "Persons" and LockInfo through "persons", while Alarm, ScheduleVisit,
     * LockHistory and LssWorkShift link through "person".
     */
    @LinkingObjects("person")
    private final RealmResults<ScheduleVisit> scheduleVisits = null;
    @LinkingObjects("person")
    private final RealmResults<LockHistory> lockHistories = null;
    @LinkingObjects("person")
    private final RealmResults<LssWorkShift> lssWorkShifts = null;
    /**
     * Visit links through a list field, so these results hold the visits whose Persons list
     * contains this person.
     */
    @LinkingObjects("Persons")
    private final RealmResults<Visit> visits = null;
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSSN() {
        return SSN;
    }

    public void setSSN(String SSN) {
        this.SSN = SSN;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getCallbackNumber() {
        return CallbackNumber;
    }

    public void setCallbackNumber(String callbackNumber) {
        CallbackNumber = callbackNumber;
    }

    public String getHealthInformation() {
        return HealthInformation;
    }

    public void setHealthInformation(String healthInformation) {
        HealthInformation = healthInformation;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getZipCode() {
        return ZipCode;
    }

    public void setZipCode(String zipCode) {
        ZipCode = zipCode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDoorCode() {
        return DoorCode;
    }

    public void setDoorCode(String doorCode) {
        DoorCode = doorCode;
    }

    public String getKeyInfo() {
        return KeyInfo;
    }

    public void setKeyInfo(String keyInfo) {
        KeyInfo = keyInfo;
    }

    public String getRouteDescription() {
        return RouteDescription;
    }

    public void setRouteDescription(String routeDescription) {
        RouteDescription = routeDescription;
    }

    public String getRFID() {
        return RFID;
    }

    public void setRFID(String RFID) {
        this.RFID = RFID;
    }

    public boolean isHasNotes() {
        return HasNotes;
    }

    public void setHasNotes(boolean hasNotes) {
        HasNotes = hasNotes;
    }

    public boolean isHasRelay() {
        return HasRelay;
    }

    public void setHasRelay(boolean hasRelay) {
        HasRelay = hasRelay;
    }

    public boolean isInactive() {
        return Inactive;
    }

    public void setInactive(boolean inactive) {
        Inactive = inactive;
    }

    public boolean isShowOnlyGrantedServices() {
        return ShowOnlyGrantedServices;
    }

    public boolean isHasCamera() {
        return HasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        HasCamera = hasCamera;
    }

    /**
     * The parameter name differs from the field, but the value is stored in
     * ShowOnlyGrantedServices unchanged.
     */
    public void setShowOnlyGrantedServices(boolean showGrantedServices) {
        ShowOnlyGrantedServices = showGrantedServices;
    }

    /**
     * On an unmanaged instance this is the null the field was initialised with; on a managed
     * object Realm serves live results that follow changes to the persons field of LockInfo.
     */
    public RealmResults<LockInfo> getLocks() {
        return Locks;
    }

    public RealmList<Relative> getRelatives() {
        return Relatives;
    }

    public void setRelatives(RealmList<Relative> relatives) {
        Relatives = relatives;
    }

    public RealmList<ServiceId> getGrantedServices() {
        return GrantedServices;
    }

    public void setGrantedServices(RealmList<ServiceId> grantedServices) {
        GrantedServices = grantedServices;
    }

    public String getRFIDSecond() {
        return RFIDSecond;
    }

    public void setRFIDSecond(String RFIDSecond) {
        this.RFIDSecond = RFIDSecond;
    }

    public String getAlarmCode() {
        return AlarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        AlarmCode = alarmCode;
    }

    public RealmList<LssPlannedShift> getLssSchedule() {
        return LssSchedule;
    }

    public void setLssSchedule(RealmList<LssPlannedShift> lssSchedule) {
        LssSchedule = lssSchedule;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of the fields in which Locks is the only inverse result included,
        // and Locks, Relatives, GrantedServices and LssSchedule are rendered by their own
        // toString.
        return "Person{" +
                "ID='" + ID + '\'' +
                ", SSN='" + "EXCLUDED_FROM_LOG" + '\'' +
                ", AlarmCode='" + AlarmCode + '\'' +
                ", Name='" + Name + '\'' +
                ", PhoneNo='" + PhoneNo + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", CallbackNumber='" + CallbackNumber + '\'' +
                ", HealthInformation='" + HealthInformation + '\'' +
                ", Address='" + Address + '\'' +
                ", ZipCode='" + ZipCode + '\'' +
                ", City='" + City + '\'' +
                ", DoorCode='" + "EXCLUDED_FROM_LOG" + '\'' +
                ", KeyInfo='" + KeyInfo + '\'' +
                ", RouteDescription='" + RouteDescription + '\'' +
                ", RFID='" + RFID + '\'' +
                ", HasNotes=" + HasNotes +
                ", HasRelay=" + HasRelay +
                ", Inactive=" + Inactive +
                ", HasCamera=" + HasCamera +
                ", ShowOnlyGrantedServices=" + ShowOnlyGrantedServices +
                ", Locks=" + Locks +
                ", Relatives=" + Relatives +
                ", GrantedServices=" + GrantedServices +
                ", LssSchedule=" + LssSchedule +
                ", RFIDSecond='" + RFIDSecond + '\'' +
                '}';
    }
}
