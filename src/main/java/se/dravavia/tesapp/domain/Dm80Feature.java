/*
 * Feature flags that FeatureManager parses from session strings with valueOf, so each constant
 * name must match its string exactly. Declaration order also sets the order in which enabled
 * features are listed.
 */
package se.dravavia.tesapp.domain;

public enum Dm80Feature {
    PresenceReason,
    Colleagues,
    Presence,
    ShowSSN,
    ShowAlarmLog,
    StaffSecurity,
    Assistance,
    AlarmSendBack,
    AlarmForward,
    SeparateDoneVisit,
    PresenceReminder,
    Chatting,
    LoadAllColleagues,
    ColleaguesSchedule,
    EditVisit,
    EditActionTime,
    TimeStamp,
    FinishPresenceReminder,
    AlarmPeek,
    SoundByAdmin,
    PlannedVisitReminder,
    EnableAppScreenshots,
    OrderCustomersByLastName
}
