package se.dravavia.tesapp.tesrest.model.actiondata.work;

import java.util.Date;

public class StopWorkSentData {
    public String personnelId;
    public String departmentGuid;
    public Date start;
    public Date stop;

    public StopWorkSentData(String personnelId, String departmentGuid, Date start, Date stop) {
        this.personnelId = personnelId;
        this.departmentGuid = departmentGuid;
        this.start = start;
        this.stop = stop;
    }
}
