package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;
import java.util.List;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;

public class VisitDto {
    public String visitID;
    public String visitName;
    public String departmentGuid;
    public String description;
    public String note;
    public String travelMode;
    public Date startDateTime;
    public int duration;
    public PersonDto person;
    public NextPlannedVisitDto nextPlannedVisit;
    public CoWorkerDto coWorker;
    public List<ScheduledServiceDto> serviceList;
    public boolean personInactive;
    public VisitStatusType status;
}
