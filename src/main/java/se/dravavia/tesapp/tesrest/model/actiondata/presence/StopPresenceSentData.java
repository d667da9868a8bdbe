package se.dravavia.tesapp.tesrest.model.actiondata.presence;

import java.util.Date;

public class StopPresenceSentData {
    public String presenceCode;
    public String personnelId;
    public Date start;
    public String startLocation;
    public String startPosition;
    public String startNotes;
    public String name;
    public String phoneNumber;
    public String stopNotes;
    public Date stop;
    public String stopLocation;
    public String stopPosition;

    public StopPresenceSentData(String presenceCode, String personnelId, Date start, String startLocation, String startPosition, String startNotes, String name, String phoneNumber, String stopNotes, Date stop, String stopLocation, String stopPosition) {
        this.presenceCode = presenceCode;
        this.personnelId = personnelId;
        this.start = start;
        this.startLocation = startLocation;
        this.startPosition = startPosition;
        this.startNotes = startNotes;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.stopNotes = stopNotes;
        this.stop = stop;
        this.stopLocation = stopLocation;
        this.stopPosition = stopPosition;
    }
}
