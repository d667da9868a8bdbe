/*
 * Keeps the logged-in user's session in shared preferences under the name SESSION_USER_PREF, which
 * is passed to the SharedPrefObject base class whose mPreferences holds the values. Login fills it
 * in steps: saveCredentials clears everything, then stores the username and an MD5 hex of the
 * password. saveLoginData stores the server's settings and the module union, and storeDepartment
 * stores the chosen department's roles and modules; both set HAS_SESSION. Because saveCredentials
 * clears first, it must run before the other two or it erases what they wrote. Getters read one
 * key each and fall back to a fixed default when the key was never written.
 */
package se.dravavia.tesapp.managers.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.android.network.util.Md5Util;
import se.dravavia.tesapp.CrashReporter;
import se.dravavia.tesapp.data.SharedPrefObject;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.RealmModule;
import se.dravavia.tesapp.data.models.RealmRole;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.tesrest.model.actiondata.login.DepartmentReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ModuleType;
import se.dravavia.tesapp.tesrest.model.generaldata.RegisterDepartmentDto;

public final class SessionUserPrefs extends SharedPrefObject {

    /**
     * Every value of this class lives under this one preferences name, so changing the string
     * leaves earlier sessions' data unread.
     */
    public SessionUserPrefs(Context context) {
        super(context, "SESSION_USER_PREF");
    }

    /**
     * Stays false until setUndoVisitEndPointImplemented stores a value.
     */
    public final boolean isUndoVisitEndPointImplemented() {
        return this.mPreferences.getBoolean("IsUndoVisitEndPointImplemented", false);
    }

    public final String getPersonnelId() {
        return getStringOrEmpty("PERSONNEL_ID");
    }

    public final String getDepartmentGuid() {
        return getStringOrEmpty("DEPARTMENT_GUID");
    }

    public final String getDepartmentName() {
        return getStringOrEmpty("DEPARTMENT_NAME");
    }


    /**
     * The role names written by storeDepartment, kept as plain strings rather than Role values.
     */
    public final Set<String> getRoles() {
        return getStringSet("ROLES");
    }

    public final Set<String> getModules() {
        return getStringSet("MODULES");
    }

    /**
     * These reminder and keep-alive values are only written by saveLoginData when the login data
     * carries a dm80 block. Otherwise the defaults shown here apply, for example 15 for the
     * presence reminder duration.
     */
    public final int getPresenceReminderDuration() {
        return this.mPreferences.getInt("presenceReminderDuration", 15);
    }

    public final int getPresenceReminderFrequency() {
        return this.mPreferences.getInt("presenceReminderFrequency", 5);
    }

    public final int getAckPresenceReminderFrequency() {
        return this.mPreferences.getInt("ackPresenceReminderFrequency", 30);
    }

    public final int getKeepAliveInterval() {
        return this.mPreferences.getInt("keepAliveInterval", 20);
    }

    public final int getPlannedVisitReminderDelayMinutes() {
        return this.mPreferences.getInt("plannedVisitReminderDelayMinutes", 5);
    }

    public final int getPlannedVisitReminderCheckIntervalMinutes() {
        return this.mPreferences.getInt("plannedVisitReminderCheckIntervalMinutes", 5);
    }

    /**
     * Set to true by both storeDepartment and saveLoginData, and false again once the preferences
     * are cleared and the key is gone.
     */
    public final boolean hasSession() {
        return this.mPreferences.getBoolean("HAS_SESSION", false);
    }

    /**
     * Writes the department id, name, role names and module names in one editor and applies them
     * together, so readers never see a new GUID with old roles. TreeSet sorts the names and
     * collapses duplicates; a department with roles [B, A, A] stores {A, B}. getRoles() and
     * getModules() must return non-null lists, because iterating a null list throws a
     * NullPointerException.
     */
    protected final void storeDepartment(Department department) {
        SharedPreferences.Editor editor = this.mPreferences.edit();
        editor.putString("DEPARTMENT_GUID", department.getId());
        editor.putString("DEPARTMENT_NAME", department.getName());
        List<RealmRole> roles = department.getRoles();
        Set<String> roleList = new TreeSet<>();
        Iterator<RealmRole> iterator = roles.iterator();
        while (iterator.hasNext()) {
            roleList.add(iterator.next().getRole());
        }
        editor.putStringSet("ROLES", roleList);
        editor.putStringSet("MODULES", toModuleSet(department.getModules()));
        editor.putBoolean("HAS_SESSION", true);
        editor.apply();
    }

    /**
     * Same conversion as the role loop: sorted, duplicates merged, one string per RealmModule.
     */
    private static Set<String> toModuleSet(List<RealmModule> realmModules) {
        Set<String> modules = new TreeSet<>();

        for (RealmModule realmModule : realmModules) {
            modules.add(realmModule.getModule());
        }

        return modules;
    }

    /**
     * Records the current wall-clock time in milliseconds since the epoch.
     */
    public final void updateLastActivity() {
        edit("LAST_ACTIVITY", System.currentTimeMillis());
    }

    /**
     * Returns 0 when no activity was ever recorded, so any elapsed-time check against it sees a
     * very large gap.
     */
    public final long getLastActivity() {
        return this.mPreferences.getLong("LAST_ACTIVITY", 0L);
    }

    /** Stores the current time as the last message request and returns the previous one, or null if none. */
    public final Date takeLastMessageRequest() {
        // The old value is read before the new one is written, so the method returns the earlier
        // request time. For example, a stored 1000 gives back new Date(1000) and stores the
        // current time. The -1 default marks that no request was ever stored.
        Date date = new Date();
        long lastRequest = this.mPreferences.getLong("LAST_MESSAGE_REQUEST", -1L);
        edit("LAST_MESSAGE_REQUEST", date);
        if (lastRequest == -1) {
            return null;
        }
        return new Date(lastRequest);
    }

    /**
     * Matches role.toString() exactly against the stored names, so the enum's string form must
     * equal what storeDepartment saved from RealmRole.getRole().
     */
    public final boolean hasRole(Role role) {
        return getStringSet("ROLES").contains(role.toString());
    }

    public final boolean hasModule(Module module) {
        return getStringSet("MODULES").contains(module.toString());
    }

    /**
     * ALL_MODULES holds ModuleType.name() values from saveLoginData, so this only matches when
     * Module.toString() gives the same text. NightRest is never in that set.
     */
    public final boolean hasAllModule(Module module) {
        return getStringSet("ALL_MODULES").contains(module.toString());
    }

    public final String getUsername() {
        return getStringOrEmpty("USERNAME");
    }

    /**
     * -1 before any credentials are saved, and 10000 once saveCredentials has run.
     */
    public final int getAppVersion() {
        return this.mPreferences.getInt("APP_VERSION", -1);
    }

    /**
     * clear() wipes every key, including the session and department data, and also triggers the
     * crash reporter update in the overriding clear(). Only the MD5 hex of the password is kept,
     * never the plain text.
     */
    protected final void saveCredentials(String username, String password) {
        clear();
        edit("USERNAME", username);
        edit("PASSWORD_MD5", Md5Util.md5Hex(password));
        edit("APP_VERSION", 10000);
    }

    /**
     * With an external login, the credential is compared with the stored username; otherwise its
     * MD5 hex is compared with the stored hash. For example, logging in with password p succeeds
     * only if md5Hex(p) equals PASSWORD_MD5. A null externalLogin throws when it is unboxed.
     */
    public final boolean checkCredentials(String credential, Boolean externalLogin) {
        if (externalLogin.booleanValue()) {
            return getStringOrEmpty("USERNAME").equals(credential);
        }
        return getStringOrEmpty("PASSWORD_MD5").equals(Md5Util.md5Hex(credential));
    }

    /**
     * Falls back to 90000 when the login data never set this value.
     */
    public final int getTimeToStoreFinishedVisits() {
        return this.mPreferences.getInt("timeToStoreFinishedVisits", 90000);
    }

    public final void setFcmToken(String token) {
        edit("FCM_TOKEN", token);
    }

    public final void setDm80ApiVersion(int apiVersion) {
        edit("DM80_API_VERSION", apiVersion);
    }

    public final int getDm80ApiVersion() {
        return this.mPreferences.getInt("DM80_API_VERSION", 0);
    }

    /**
     * null, not empty, until setFcmToken stores a token.
     */
    public final String getFcmToken() {
        return this.mPreferences.getString("FCM_TOKEN", null);
    }

    public final String getRequiredAppUrl() {
        return this.mPreferences.getString("requiredAppUrl", "");
    }

    /**
     * Defaults to the string "0" when the server sent no required version.
     */
    public final String getRequiredAppVersion() {
        return this.mPreferences.getString("requiredAppVersion", "0");
    }

    public final int getKeyLockTimeout() {
        return this.mPreferences.getInt("keyLockTimeout", 30);
    }

    public final boolean isPinCodeEnabled() {
        return this.mPreferences.getBoolean("pinCodeEnabled", false);
    }

    public final boolean isAutoUpgrade() {
        return this.mPreferences.getBoolean("autoUpgrade", false);
    }

    /**
     * Both beep values default to 10 and are only written by saveDepartmentSettings.
     */
    public final int getBeepVoiceAlarm() {
        return this.mPreferences.getInt("beepVoiceAlarm", 10);
    }

    public final int getBeepTechnicalAlarm() {
        return this.mPreferences.getInt("beepTechnicalAlarm", 10);
    }

    public final boolean isSignAlarmRfid() {
        return this.mPreferences.getBoolean("signAlarmRfid", false);
    }

    public final int getMonitorReminderTimeout() {
        return this.mPreferences.getInt("monitorReminderTimeout", 30);
    }

    public final int getLssGracePeriod() {
        return this.mPreferences.getInt("lssGracePeriod", 0);
    }

    /**
     * null when the login data carried no time zone.
     */
    public final String getTimezone() {
        return this.mPreferences.getString("timezone", null);
    }

    public final String getRestAuthenticationToken() {
        return this.mPreferences.getString("restAuthenticationToken", null);
    }

    public final Set<String> getEnabledDm80Features() {
        return getStringSet("enabled_dm80_features");
    }

    public final Set<String> getEnabledTesFeatures() {
        return getStringSet("enabled_tes_features");
    }

    /**
     * Everything goes through one editor and a single apply at the end, so the whole login result
     * becomes visible at once. The nullInt, nullString and nullBoolean helpers come from the base
     * class. Feature lists are stored as sorted sets, and a null list becomes an empty set. The
     * dm80 version, features and reminder settings are written only when loginReceivedData.dm80 is
     * non-null; otherwise those keys keep whatever they held. The departments list must be
     * non-null.
     */
    protected final void saveLoginData(LoginReceivedData loginReceivedData) {
        SharedPreferences.Editor edit = this.mPreferences.edit();
        edit.putString("NAME", loginReceivedData.personnelName);
        edit.putString("PERSONNEL_ID", loginReceivedData.personnelID);
        nullInt(edit, "timeToStoreFinishedVisits", loginReceivedData.timeToStoreFinishedVisits);
        nullString(edit, "requiredAppUrl", loginReceivedData.requiredAppUrlAndroid);
        nullString(edit, "requiredAppVersion", loginReceivedData.requiredDm80AppVersionAndroid);
        nullInt(edit, "keyLockTimeout", loginReceivedData.keyLockTimeout);
        nullBoolean(edit, "pinCodeEnabled", loginReceivedData.pinCodeEnabled);
        nullInt(edit, "lssGracePeriod", loginReceivedData.lssGracePeriod);
        nullString(edit, "restAuthenticationToken", loginReceivedData.authorization);
        nullString(edit, "timezone", loginReceivedData.timeZone);
        nullString(edit, "tesVersion", loginReceivedData.tesVersion);
        Set<String> tesFeatures = toStringSet(loginReceivedData.features);
        edit.putStringSet("enabled_tes_features", tesFeatures);
        nullBoolean(edit, "autoUpgrade", loginReceivedData.autoUpgrade);
        nullBoolean(edit, "dm80Only", loginReceivedData.dm80Only);
        nullInt(edit, "beaconBatteryScanInterval", loginReceivedData.beaconBatteryScanInterval);
        nullInt(edit, "remainingPasswordDays", loginReceivedData.remainingPasswordDays);

        if (loginReceivedData.dm80 != null) {
            nullString(edit, "dm80Version", loginReceivedData.dm80.version);
            Set<String> dm80Features = toStringSet(loginReceivedData.dm80.features);
            edit.putStringSet("enabled_dm80_features", dm80Features);
            nullInt(edit, "monitorReminderTimeout", loginReceivedData.monitorReminderTimeout);
            nullIntOrZero(edit, "presenceReminderDuration", loginReceivedData.presenceReminderDuration);
            nullIntOrZero(edit, "presenceReminderFrequency", loginReceivedData.presenceReminderFrequency);
            nullIntOrZero(edit, "ackPresenceReminderFrequency", loginReceivedData.ackPresenceReminderFrequency);
            nullIntOrZero(edit, "keepAliveInterval", loginReceivedData.keepAliveInterval);
            nullIntOrZero(edit, "plannedVisitReminderDelayMinutes", loginReceivedData.plannedVisitReminderDelayMinutes);
            nullIntOrZero(edit, "plannedVisitReminderCheckIntervalMinutes", loginReceivedData.plannedVisitReminderCheckIntervalMinutes);
            nullBoolean(edit, "signAlarmRfid", loginReceivedData.signAlarmRfid);
        }

        // Collect the modules of all departments, leaving out NightRest.
        Set<ModuleType> allModules = new HashSet<>();
        // Removes NightRest from each department's own module collection, so the received login
        // data is changed as a side effect, not just this copy.
        for (DepartmentReceivedData departmentReceivedData : loginReceivedData.departments) {
            if (departmentReceivedData.modules.contains(ModuleType.NightRest)) {
                departmentReceivedData.modules.remove(ModuleType.NightRest);
            }

            allModules.addAll(departmentReceivedData.modules);
        }

        // Null module entries are skipped, and name() stores the enum constant name, which
        // hasAllModule relies on.
        HashSet<String> allModulesString = new HashSet<>();
        for (ModuleType module : allModules) {
            if (module != null) {
                allModulesString.add(module.name());
            }
        }

        edit.putStringSet("ALL_MODULES", allModulesString);
        edit.putBoolean("HAS_SESSION", true);
        edit.apply();
    }

    /**
     * Turns a possibly null list into a sorted, duplicate-free set; for example null becomes {}
     * and [b, a, b] becomes {a, b}.
     */
    private static Set<String> toStringSet(List<String> list) {
        TreeSet<String> outVal = new TreeSet<>();
        if (list != null) {
            outVal.addAll(list);
        }
        return outVal;
    }

    /**
     * Adds the feature's string form to the disabled set if it is not already there, then writes
     * the set back. Disabling the same feature twice leaves one entry.
     */
    public final void disableDm80Feature(Dm80Feature dm80Feature) {
        SharedPreferences.Editor edit = this.mPreferences.edit();
        Set<String> stringSet = getStringSet("disabled_dm80_features");
        if (!stringSet.contains(dm80Feature.toString())) {
            stringSet.add(dm80Feature.toString());
        }

        edit.putStringSet("disabled_dm80_features", stringSet);
        edit.apply();
    }

    /**
     * Removes the feature from the disabled set when present. The set is written back even when
     * nothing changed.
     */
    public final void enableDm80Feature(Dm80Feature dm80Feature) {
        SharedPreferences.Editor edit = this.mPreferences.edit();
        Set<String> stringSet = getStringSet("disabled_dm80_features");

        if (stringSet.contains(dm80Feature.toString())) {
            stringSet.remove(dm80Feature.toString());
        }

        edit.putStringSet("disabled_dm80_features", stringSet);
        edit.apply();
    }

    public final String getName() {
        return getStringOrEmpty("NAME");
    }

    /**
     * True only when exactly one module is stored and it matches; {A} with A gives true, {A, B}
     * with A gives false.
     */
    public final boolean isOnlyModule(Module module) {
        Set<String> moduleStringSet = getStringSet("MODULES");
        return moduleStringSet.size() == 1 && moduleStringSet.contains(module.toString());
    }

    /**
     * Defaults to 23 when the login data set no interval.
     */
    public final int getBeaconBatteryScanInterval() {
        return this.mPreferences.getInt("beaconBatteryScanInterval", 23);
    }

    public final String getTesVersion() {
        return this.mPreferences.getString("tesVersion", null);
    }

    public final String getDm80Version() {
        return this.mPreferences.getString("dm80Version", null);
    }

    public final boolean isDm80Only() {
        return this.mPreferences.getBoolean("dm80Only", false);
    }

    /**
     * The DTO's beepTechAlarm is stored under beepTechnicalAlarm, the key getBeepTechnicalAlarm
     * reads.
     */
    public final void saveDepartmentSettings(RegisterDepartmentDto departmentDto) {
        SharedPreferences.Editor edit = this.mPreferences.edit();
        nullInt(edit, "beepVoiceAlarm", departmentDto.beepVoiceAlarm);
        nullInt(edit, "beepTechnicalAlarm", departmentDto.beepTechAlarm);
        edit.apply();
    }

    /**
     * The primitive boolean is boxed for nullBoolean, so a value is always supplied here.
     */
    public final void setUndoVisitEndPointImplemented(boolean implemented) {
        SharedPreferences.Editor edit = this.mPreferences.edit();
        nullBoolean(edit, "IsUndoVisitEndPointImplemented", implemented);
        edit.apply();
    }

    /**
     * Returns -2 when the server never sent a remaining password day count.
     */
    public final int getRemainingPasswordDays() {
        return this.mPreferences.getInt("remainingPasswordDays", -2);
    }

    /**
     * A null password is ignored and the previously stored hash remains.
     */
    public final void setPasswordMd5(String password) {
        if (password != null) {
            edit("PASSWORD_MD5", Md5Util.md5Hex(password));
        }
    }

    /**
     * Calls CrashReporter.setSessionInfo after the base clear, so it is handed this object in its
     * emptied state.
     */
    @Override
    public final void clear() {
        super.clear();
        CrashReporter.setSessionInfo(this);
    }

    // The same values under the names other callers use.
    public final String getPersonnelName() { return getName(); }

    public final String getRequiredAppUrlAndroid() { return getRequiredAppUrl(); }

    public final String getRequiredAppVersionAndroid() { return getRequiredAppVersion(); }

    public final String getTimeZone() { return getTimezone(); }

    public final Set<String> getFeatures() { return getEnabledTesFeatures(); }

    public final Set<String> getDm80Features() { return getEnabledDm80Features(); }

    /** The department that actions are sent for. */
    public final String getSession() { return getDepartmentGuid(); }

    /**
     * These five accessors all return the same department GUID.
     */
    public final String getActionTarget() { return getDepartmentGuid(); }

    public final String getActionOwner() { return getDepartmentGuid(); }

    public final String getDepartment() { return getDepartmentGuid(); }

    public final String getDepartmentId() { return getDepartmentGuid(); }

    /**
     * These three return the personnel id stored by saveLoginData.
     */
    public final String getUserId() { return getPersonnelId(); }

    public final String getCurrentUserId() { return getPersonnelId(); }

    public final String getSessionId() { return getPersonnelId(); }

    public final String getUserName() { return getUsername(); }

    /** The identifier the app realm's SessionUser is stored under. */
    public final String getUserIdentifier() { return getUsername(); }

    /** How long a voice alarm sounds, in seconds. */
    public final int getVoiceAlarmDuration() { return getBeepVoiceAlarm(); }

    /** How long any other alarm sounds, in seconds. */
    public final int getAlarmDuration() { return getBeepTechnicalAlarm(); }

    public final String getToken() { return getFcmToken(); }

    /**
     * Both this method and isConnectivityMonitoringEnabled read the same HAS_SESSION flag.
     */
    public final boolean isLoggedIn() { return hasSession(); }

    /** Connectivity changes are followed while a session exists. */
    public final boolean isConnectivityMonitoringEnabled() { return hasSession(); }

    /** The lock screen asks for the pin code after getInactivityTimeout seconds without activity. */
    public final boolean isInactivityLockEnabled() { return isPinCodeEnabled(); }

    /**
     * Same value as getKeyLockTimeout, defaulting to 30.
     */
    public final int getInactivityTimeout() { return getKeyLockTimeout(); }
}
