package se.dravavia.tesapp.tesrest.model.actiondata.lock;

public class RegisterLockSentData {
    public int battLevel;
    public String eventData;
    public String description;
    public String deviceAddress;
    public int installationType;
    public String personId;
    public String personnelId;
    public String serialNumber;

    public RegisterLockSentData(int battLevel, String eventData, String description, String deviceAddress, int installationType, String personId, String personnelId, String serialNumber) {
        this.battLevel = battLevel;
        this.eventData = eventData;
        this.description = description;
        this.deviceAddress = deviceAddress;
        this.installationType = installationType;
        this.personId = personId;
        this.personnelId = personnelId;
        this.serialNumber = serialNumber;
    }
}
