package se.dravavia.tesapp.tesrest.model.generaldata;

public class RegisterDepartmentDto {
    public Integer beepVoiceAlarm;
    public Integer beepTechAlarm;
}
