/*
 * Realm model holding four text fields for one relative, plus a read-only backlink to each Person
 * that lists this object in its Relatives field.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;

public class Relative extends RealmObject {

    private String Name;
    private String Phone;
    private String Mobile;
    private String Desc;

    /**
     * Realm fills this in for managed objects; it has no getter here and stays null on an
     * unmanaged instance.
     */
    @LinkingObjects("Relatives")
    private final RealmResults<Person> persons;

    /**
     * The final backlink field must be assigned, so it gets null here.
     */
    public Relative() {
        persons = null;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }
}
