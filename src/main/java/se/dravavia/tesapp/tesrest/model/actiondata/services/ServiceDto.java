package se.dravavia.tesapp.tesrest.model.actiondata.services;

public class ServiceDto {
    public String id;
    public String name;
    public String type;
    public String subType;
    public boolean autoJournal;
    public boolean fixedTime;
    public Integer itemCount;
    public String defaultTime;
}
