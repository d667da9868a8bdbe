/*
 * Persists a single module name string as a Realm object with no primary key.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

public class RealmModule extends RealmObject {
    private String module;

    public RealmModule() {
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

}
