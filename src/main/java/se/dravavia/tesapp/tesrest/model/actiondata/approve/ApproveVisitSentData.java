package se.dravavia.tesapp.tesrest.model.actiondata.approve;

import java.util.Date;
import java.util.List;

public class ApproveVisitSentData {
    public String personnelId;
    public Date time;
    public List<String> visitGuids;

    public ApproveVisitSentData(String personnelId, Date time, List<String> visitGuids) {
        this.personnelId = personnelId;
        this.time = time;
        this.visitGuids = visitGuids;
    }
}
