package se.dravavia.tesapp.tesrest.model.actiondata.visit;

import java.util.Date;
import java.util.List;
import se.dravavia.tesapp.tesrest.model.generaldata.ActionDto;

public class NonFinishedVisitSentData {
    public String visitID;
    public String name;
    public List<String> personIds;
    public List<ActionDto> actions;
    public Date start;
    public String startVerification;
    public Date end;
    public String endVerification;
    public boolean timeChanged;
    public String exceptionId;

    public NonFinishedVisitSentData(String visitID, String name, List<String> personIds, List<ActionDto> actions, Date start, String startVerification, Date end, String endVerification, boolean timeChanged, String exceptionId) {
        this.visitID = visitID;
        this.name = name;
        this.personIds = personIds;
        this.actions = actions;
        this.start = start;
        this.startVerification = startVerification;
        this.end = end;
        this.endVerification = endVerification;
        this.timeChanged = timeChanged;
        this.exceptionId = exceptionId;
    }
}
