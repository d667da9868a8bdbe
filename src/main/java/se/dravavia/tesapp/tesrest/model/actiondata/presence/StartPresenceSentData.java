package se.dravavia.tesapp.tesrest.model.actiondata.presence;

import java.util.Date;

public class StartPresenceSentData {
    public String presenceCode;
    public String personnelId;
    public Date start;
    public String startLocation;
    public String startPosition;
    public String startNotes;
    public String name;
    public String phoneNumber;
    public String employeeId;

    public StartPresenceSentData(String presenceCode, String personnelId, Date start, String startLocation, String startPosition, String startNotes, String name, String phoneNumber, String employeeId) {
        this.presenceCode = presenceCode;
        this.personnelId = personnelId;
        this.start = start;
        this.startLocation = startLocation;
        this.startPosition = startPosition;
        this.startNotes = startNotes;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.employeeId = employeeId;
    }
}
