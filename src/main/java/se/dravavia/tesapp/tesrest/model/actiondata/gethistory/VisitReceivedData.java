package se.dravavia.tesapp.tesrest.model.actiondata.gethistory;

import java.util.Date;
import java.util.List;

public class VisitReceivedData {
    public String id;
    public String personId;
    public String personName;
    public String departmentId;
    public String name;
    public String exceptionId;
    public String exceptionText;
    public List<PerformedActionReceivedData> actions;
    public Date actualStartTime;
    public Date actualStopTime;
    public VisitStatusType status;
    public boolean approved;
    public boolean locked;
}
