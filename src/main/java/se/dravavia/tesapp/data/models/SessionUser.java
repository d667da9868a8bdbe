/*
 * Realm model for the session user's settings, keyed by a realm name that defaults to a random
 * UUID, with department and personnel IDs, an identifier, an alarm-mute flag and two lists of
 * StoredFeature entries. The add methods query the matching list by feature string and skip a
 * feature already present. The remove methods delete the found entry from Realm. Both sets of
 * methods use list queries and writes, so they need a managed object inside a write transaction.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * Persisted information for the session user.
 */
public class SessionUser extends RealmObject {

    /**
     * One SessionUser is stored per realm name; the constructor's UUID keeps new users distinct
     * until setRealmName replaces it.
     */
    @PrimaryKey

    private String realmName;
    private String departmentId;
    private String personnelId;
    private String identifier;
    private boolean isAlarmVolumeMuted;
    private RealmList<StoredFeature> enabledFeatures;
    private RealmList<StoredFeature> disabledFeatures;

    /**
     * @return the current department ID, if any has been selected.
     */
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public SessionUser() {
        // Random default realm name
        realmName = UUID.randomUUID().toString();
    }

    public String getPersonnelId() {
        return personnelId;
    }

    public void setPersonnelId(String personnelId) {
        this.personnelId = personnelId;
    }

    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public String getRealmName() {
        return realmName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isAlarmVolumeMuted() {
        return isAlarmVolumeMuted;
    }

    public void setAlarmVolumeMuted(boolean alarmVolumeMuted) {
        isAlarmVolumeMuted = alarmVolumeMuted;
    }

    /**
     * Matches on the StoredFeature field against the given feature string and appends only when
     * nothing is found, so adding the same feature twice leaves one entry; where() works only on a
     * managed list.
     */
    public void addEnabledFeature(StoredFeature storedFeature) {
        StoredFeature feature = enabledFeatures.where()
                .equalTo("StoredFeature", storedFeature.getFeature())
                .findFirst();

        if (feature == null) {
            enabledFeatures.add(storedFeature);
        }
    }

    /**
     * Same duplicate check against the disabled list; nothing here stops a feature from sitting in
     * both lists.
     */
    public void addDisabledFeature(StoredFeature storedFeature) {

        StoredFeature feature = disabledFeatures.where()
                .equalTo("StoredFeature", storedFeature.getFeature())
                .findFirst();

        if (feature == null) {
            disabledFeatures.add(storedFeature);
        }
    }

    /**
     * deleteFromRealm removes the StoredFeature object from the realm itself, not only from this
     * list, so other lists linking it lose it too; a feature not in the list is ignored.
     */
    public void removeEnabledFeature(StoredFeature storedFeature) {
        StoredFeature feature = enabledFeatures.where()
                .equalTo("StoredFeature", storedFeature.getFeature())
                .findFirst();

        if (feature != null) {
            feature.deleteFromRealm();
        }
    }

    public void removeDisabledFeature(StoredFeature storedFeature) {
        StoredFeature feature = disabledFeatures.where()
                .equalTo("StoredFeature", storedFeature.getFeature())
                .findFirst();

        if (feature != null) {
            feature.deleteFromRealm();
        }
    }

    public RealmList<StoredFeature> getEnabledFeatures() {
        return enabledFeatures;
    }

    public RealmList<StoredFeature> getDisabledFeatures() {
        return disabledFeatures;
    }
}
