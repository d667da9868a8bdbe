/*
 * Keeps which colleague an alarm was forwarded to, keyed by alarm ID so one alarm has at most one
 * forward record.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AlarmForward extends RealmObject {
    private String ColleagueId;
    @PrimaryKey
    private String AlarmId;

    public AlarmForward() {
    }

    public AlarmForward(String alarmId, String colleagueId) {
        AlarmId = alarmId;
        ColleagueId = colleagueId;
    }

    public String getAlarmId() {
        return AlarmId;
    }

    public String getColleagueId() {
        return ColleagueId;
    }
}
