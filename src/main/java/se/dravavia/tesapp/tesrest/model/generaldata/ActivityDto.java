package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class ActivityDto {
    public String id;
    public String name;
    public String description;
    public String travelMode;
    public String instanceID;
    public Date startTime;
    public int duration;
    public boolean info;
}
