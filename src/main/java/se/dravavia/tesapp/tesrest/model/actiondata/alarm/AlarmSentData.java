package se.dravavia.tesapp.tesrest.model.actiondata.alarm;

import java.util.Date;
import java.util.List;
import se.dravavia.tesapp.tesrest.actionhandler.PersistOnly;
import se.dravavia.tesapp.tesrest.model.generaldata.ActionDto;

public class AlarmSentData {
    /** Path values of the request; kept when the action is persisted, not sent in the body. */
    @PersistOnly
    public String mAlarmId;
    @PersistOnly
    public String dm80uuid;

    public String personnelId;
    public String reasonId;
    public List<ActionDto> actions;
    public String verificationMethod;
    public Date time;

    public AlarmSentData(String personnelId, String reasonId, List<ActionDto> actions, String verificationMethod, Date time) {
        this.personnelId = personnelId;
        this.reasonId = reasonId;
        this.actions = actions;
        this.verificationMethod = verificationMethod;
        this.time = time;
    }
}
