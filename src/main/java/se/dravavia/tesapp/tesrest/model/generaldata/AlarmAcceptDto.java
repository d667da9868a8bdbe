package se.dravavia.tesapp.tesrest.model.generaldata;

public class AlarmAcceptDto {
    public boolean status;
    public String takenBy;
}
