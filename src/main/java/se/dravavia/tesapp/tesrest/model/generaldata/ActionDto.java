package se.dravavia.tesapp.tesrest.model.generaldata;

public class ActionDto {
    public String serviceTypeID;
    public String exceptionID;
    public boolean done;
    public Integer count;
    public Integer time;
}
