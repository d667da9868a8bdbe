package se.dravavia.tesapp.data.models;

/**
 * Push payload telling that an alarm was taken on another device. Parsed with Gson, so the field
 * names are the JSON names.
 */
public class AlarmRevoke {

    private String alarmId;
    private String takenBy;

    public AlarmRevoke(String alarmId, String takenBy) {
        this.alarmId = alarmId;
        this.takenBy = takenBy;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getTakenBy() {
        return takenBy;
    }
}
