/*
 * Persists a single role name string as a Realm object with no primary key.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

public class RealmRole extends RealmObject{
    private String role;

    public RealmRole() {
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
