package se.dravavia.tesapp.tesrest.model.generaldata;

public class ScheduledServiceDto {
    public String type;
    public String subType;
    public String serviceID;
    public String serviceName;
    public boolean autoJournal;
    public Integer itemCount;
}
