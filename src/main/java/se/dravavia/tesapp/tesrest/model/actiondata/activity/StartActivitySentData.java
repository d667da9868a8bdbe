package se.dravavia.tesapp.tesrest.model.actiondata.activity;

import java.util.Date;

public class StartActivitySentData {
    public String personnelId;
    public String activityType;
    public String instanceId;
    public Date start;

    public StartActivitySentData(String personnelId, String activityType, String instanceId, Date start) {
        this.personnelId = personnelId;
        this.activityType = activityType;
        this.instanceId = instanceId;
        this.start = start;
    }
}
