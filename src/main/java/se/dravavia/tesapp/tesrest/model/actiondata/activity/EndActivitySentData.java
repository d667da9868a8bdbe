package se.dravavia.tesapp.tesrest.model.actiondata.activity;

import java.util.Date;

public class EndActivitySentData {
    public String personnelId;
    public String activityType;
    public String instanceId;
    public Date start;
    public Date stop;

    public EndActivitySentData(String personnelId, String activityType, String instanceId, Date start, Date stop) {
        this.personnelId = personnelId;
        this.activityType = activityType;
        this.instanceId = instanceId;
        this.start = start;
        this.stop = stop;
    }
}
