package se.dravavia.tesapp.tesrest.model.generaldata.alarmsound;

public class AlarmSoundDto {
    public boolean sound;
    public String soundFile;
    public boolean quietHours;
    public String quietFrom;
    public String quietTo;
    public boolean vibration;
    public Integer volume;
}
