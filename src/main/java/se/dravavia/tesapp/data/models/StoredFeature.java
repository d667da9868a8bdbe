/*
 * Realm holder for one feature name string, readable raw or as a Dm80Feature constant.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import se.dravavia.tesapp.domain.Dm80Feature;

public class StoredFeature extends RealmObject {

    private String StoredFeature;

    public StoredFeature() { }

    public StoredFeature(String feature) {
        StoredFeature = feature;
    }

    public void setStoredFeature(String feature) {
        StoredFeature = feature;
    }

    /**
     * valueOf throws IllegalArgumentException when the string matches no constant, and
     * NullPointerException when it was never set.
     */
    public Dm80Feature getStoredFeature() {
        return Dm80Feature.valueOf(StoredFeature);
    }

    public String getFeature() {
        return StoredFeature;
    }
}
