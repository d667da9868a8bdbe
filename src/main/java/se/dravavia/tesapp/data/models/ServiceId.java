/*
 * Realm wrapper around one Id string, with a backlink to each Person whose GrantedServices list
 * contains it.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

public class ServiceId extends RealmObject{

    private String Id; // person identifier
    @LinkingObjects("GrantedServices")
    private final RealmResults<Person> persons;

    /**
     * Both constructors must assign the final backlink, which Realm fills in for managed objects.
     */
    public ServiceId() {
        persons = null;
    }

    public ServiceId(String id) {
        persons = null;
        Id = id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
