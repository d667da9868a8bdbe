/*
 * Realm-stored department keyed by id, holding its name and lists of roles, modules, persons and
 * inactive persons. Locks and TBDNs are not stored here; Realm fills them as back-links from
 * LockInfo and TBDN rows whose department field points at this department. hasModule and hasRole
 * query the stored lists by the enum's text form.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

import se.dravavia.android.network.incoming.responses.login.Role;

public class Department extends RealmObject {

    @PrimaryKey

    private String id;

    private String name;

    /**
     * Lists are owned by this row; the setters replace the whole list reference.
     */
    private RealmList<RealmRole> roles;

    private RealmList<RealmModule> modules;

    /**
     * Kept apart from persons; nothing here stops one Person from being in both lists.
     */
    private RealmList<Person> inactives;

    /** Optional locks. This can be or not be set at any given time. */
    @LinkingObjects("department")
    private final RealmResults<LockInfo> locks;

    /** Optional TBDNs. This can be or not be set at any given time. */
    @LinkingObjects("department")
    private final RealmResults<TBDN> TBDNs;

    /**
     * persons is declared after its accessors, further down the class.
     */
    public RealmList<Person> getPersons() {
        return persons;
    }

    public void setPersons(RealmList<Person> persons) {
        this.persons = persons;
    }

    private RealmList<Person> persons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The back-link fields are final, so they must be assigned here; null is given and Realm
     * supplies the real results on managed objects.
     */
    public Department() {
        locks = null;
        TBDNs = null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<RealmRole> getRoles() {
        return roles;
    }

    public void setRoles(RealmList<RealmRole> roles) {
        this.roles = roles;
    }

    public RealmList<RealmModule> getModules() {
        return modules;
    }

    public void setModules(RealmList<RealmModule> modules) {
        this.modules = modules;
    }

    public String getName() {
        return name;
    }

    public RealmResults<LockInfo> getLocks() {
        return locks;
    }

    /**
     * Counts RealmModule entries in this department's list whose module field equals
     * module.toString(); for example one matching entry gives count 1 and returns true, none gives
     * 0 and false.
     */
    public boolean hasModule(se.dravavia.android.network.incoming.responses.login.Module module) {
        RealmQuery<RealmModule> query = getModules().where();
        query.equalTo("module", module.toString());
        long count = query.count();
        return count != 0;

    }

    /**
     * Works like hasModule, matching the role field against role.toString() within this
     * department's own roles list.
     */
    public boolean hasRole(Role role) {
        RealmQuery<RealmRole> query = getRoles().where();
        query.equalTo("role", role.toString());
        long count = query.count();
        return count != 0;

    }

    public RealmResults<TBDN> getTBDNs() {
        return TBDNs;
    }

    public RealmList<Person> getInactives() {
        return inactives;
    }

    public void setInactives(RealmList<Person> inactives) {
        this.inactives = inactives;
    }
}
