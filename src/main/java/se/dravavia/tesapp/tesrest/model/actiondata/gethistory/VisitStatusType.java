package se.dravavia.tesapp.tesrest.model.actiondata.gethistory;

/**
 * Status of a visit. The ordinal is stored in Realm (Visit, ScheduleVisit, DetachedVisit), so the order must stay.
 */
public enum VisitStatusType {
    Planned, Started, Done, PartiallyDone, Skipped, Cancelled
}
