package se.dravavia.tesapp.tesrest.model.actiondata.approve;

import java.util.List;

public class ApproveVisitReceivedData {
    public List<ApproveVisitVisitsReceivedData> visits;
}
