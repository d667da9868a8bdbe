package se.dravavia.tesapp.tesrest.model.actiondata.alarm;

import java.util.Date;
import se.dravavia.tesapp.tesrest.actionhandler.PersistOnly;

public class AlarmStatusSentData {
    /** Path values of the request; kept when the action is persisted, not sent in the body. */
    @PersistOnly
    public String alarmId;
    @PersistOnly
    public String dm80uuid;

    public String personnelId;
    public String phoneNumber;
    public Date time;
    public String name;

    public AlarmStatusSentData(String personnelId, String phoneNumber, Date time, String name) {
        this.personnelId = personnelId;
        this.phoneNumber = phoneNumber;
        this.time = time;
        this.name = name;
    }
}
