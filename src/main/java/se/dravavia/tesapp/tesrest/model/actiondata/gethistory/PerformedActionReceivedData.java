package se.dravavia.tesapp.tesrest.model.actiondata.gethistory;

public class PerformedActionReceivedData {
    public String actionID;
    public String serviceTypeName;
    public String serviceTypeID;
    public int count;
    public int time;
    public boolean done;
}
