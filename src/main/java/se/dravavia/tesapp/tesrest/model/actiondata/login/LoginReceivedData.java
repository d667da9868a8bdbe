/*
 * Holds the data returned from a login as a serializable object: a status string, session
 * authorization, server and app version requirements, timers and settings, departments, personnel
 * details, a two-factor type and DM80 settings. The string constants are fixed codes named for
 * login outcomes, two-factor methods and two-factor errors. Every field is public and set
 * directly, and the class holds no logic.
 */
package se.dravavia.tesapp.tesrest.model.actiondata.login;

import java.io.Serializable;
import java.util.List;

public class LoginReceivedData implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed instances readable after field changes that
     * Java serialization treats as compatible.
     */
    static final long serialVersionUID = 1L;

    public static final String STATUS_OK = "OK";
    public static final String PASSWORD_WILL_EXPAIR = "should_change";
    public static final String BAD_PHONE_NBR = "PhoneBlocked";
    public static final String PASSWORD_GOT_EXPAIRED = "PasswordExpired";
    public static final String BAD_CREDENTIALS = "BadCredentials";
    public static final String ACCOUNT_DISABLED = "AccountDisabled";
    public static final String UNKNOWN = "Unknown";
    public static final String VERSION_OUTDATED = "OutdatedVersion";
    public static final String NO_PERMISSIONS = "NoPermissions";
    public static final String TWO_FACTOR_SMS = "Sms";
    public static final String TWO_FACTOR_YubiKey = "Yubico";
    public static final String TWO_FACTOR_RFID = "Rfid";
    public static final String TWO_FACTOR_NONE = "None";

    /**
     * Each of these equals one of the two-factor method values above, prefixed with "TwoFactor_".
     */
    public static final String TWO_FACTOR_ERROR_SMS = "TwoFactor_Sms";
    public static final String TWO_FACTOR_ERROR_YubiKey = "TwoFactor_Yubico";
    public static final String TWO_FACTOR_ERROR_RFID = "TwoFactor_Rfid";


    public String authorization;
    public String tesVersion;
    public String requiredAppVersionAndroid;
    public String requiredAppUrlAndroid;
    public List<String> features;
    public int keyLockTimeout;
    public int monitorReminderTimeout;
    public int presenceReminderFrequency;
    public int presenceReminderDuration;
    public int ackPresenceReminderFrequency;
    public int lssGracePeriod;
    public int timeToStoreFinishedVisits;
    public boolean dm80Only;
    public List<DepartmentReceivedData> departments;
    public int plannedVisitReminderDelayMinutes;
    public int plannedVisitReminderCheckIntervalMinutes;
    public boolean pinCodeEnabled;
    /**
     * Boxed Integer, so it can be null, while the int and boolean fields default to 0 and false.
     */
    public Integer remainingPasswordDays;
    public String personnelName;
    public String personnelID;
    public String twoFactorType;
    public boolean signAlarmRfid;
    public String status;
    public DM80Settings dm80;
    public String dm80uuid;
    public String requiredDm80AppVersionAndroid;
    public boolean autoUpgrade;
    public int keepAliveInterval;
    public int beaconBatteryScanInterval;
    public String timeZone;
    

}
