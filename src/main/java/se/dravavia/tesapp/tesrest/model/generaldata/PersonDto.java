package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.List;

public class PersonDto {
    public String id;
    public String ssn;
    public String firstName;
    public String lastName;
    public String phoneNo;
    public String mobilePhone;
    public String callbackNumber;
    public String healthInformation;
    public String address;
    public String zipCode;
    public String city;
    public String doorCode;
    public String keyInfo;
    public String routeDescription;
    public String rfid;
    public String rfid2;
    public boolean hasNotes;
    public boolean hasRelay;
    public boolean isInactive;
    public boolean hasCamera;
    public boolean showAllServices;
    public List<String> alarmCodes;
    public List<String> grantedServices;
    public List<RelativeDto> relatives;
    public List<ShiftTypeDto> lssSchedule;
    public List<LockDto> locks;
}
