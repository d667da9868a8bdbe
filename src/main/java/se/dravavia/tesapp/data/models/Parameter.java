package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of a server code list. type names the list (for example "ALARM_REASON" or
 * "WORKTYPELIST"); value is only set for work types.
 */
public class Parameter extends RealmObject {

    @PrimaryKey
    private String id;
    private String text;
    private String type;
    private String value;

    public Parameter() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
