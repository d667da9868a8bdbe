/*
 * Realm model for an offered service, keyed by id, holding its display text, default time,
 * category type and subtype, description, item count and flags for auto-journal and fixed time.
 * Every member is a plain field accessor with no validation, so any value a caller passes is
 * stored as given.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Service extends RealmObject {

    /**
     * Services are unique by id; inserting a second object with the same key is either rejected or
     * overwrites the first, depending on the Realm call used.
     */
    @PrimaryKey

    private String id; // identification of service
    private String text; // service text to display for the user
    private int defaultTime; // is the default visit time for the service
    private boolean autoJournal;
    private String type; // category identifier
    private String subType; // sub category identifier
    private String description; // description of category
    private boolean fixedTime;
    private int itemCount; // count of processed items

    /**
     * Realm needs a public no-argument constructor to create and load managed instances.
     */
    public Service() {
    }

    /**
     * A primary key cannot be changed once the object is managed, so the id must be set before the
     * object is stored.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setDefaultTime(int defaultTime) {
        this.defaultTime = defaultTime;
    }

    public int getDefaultTime() {
        return defaultTime;
    }

    public void setAutoJournal(boolean autoJournal) {
        this.autoJournal = autoJournal;
    }

    public boolean isAutoJournal() {
        return autoJournal;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return subType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFixedTime(boolean fixedTime) {
        this.fixedTime = fixedTime;
    }

    public boolean isFixedTime() {
        return fixedTime;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }
}
