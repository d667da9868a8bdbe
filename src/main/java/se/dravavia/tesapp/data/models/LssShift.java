package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;

import java.util.Date;

import se.dravavia.tesapp.util.DateHelper;

/**
 * One typed slice of an LSS work shift: a time range and the work type it was spent on.
 */
public class LssShift extends RealmObject {

    private Date from;
    private Date to;
    private String typeId;
    private String type;

    public LssShift() {

    }

    public LssShift(Date from, Date to, String typeId, String type) {
        this.from = from;
        this.to = to;
        this.typeId = typeId;
        this.type = type;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True when this shift's start or end falls strictly inside other's range, or when both its
     * times equal other's. The shift list and the finish check both use it.
     */
    public boolean overlaps(LssShift other) {
        return DateHelper.isInRangeExclusive(getFrom(), other.getFrom(), other.getTo())
                || DateHelper.isInRangeExclusive(getTo(), other.getFrom(), other.getTo())
                || (getFrom().equals(other.getFrom()) && getTo().equals(other.getTo()));
    }
}
