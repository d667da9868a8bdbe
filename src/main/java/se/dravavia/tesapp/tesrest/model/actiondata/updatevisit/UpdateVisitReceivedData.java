package se.dravavia.tesapp.tesrest.model.actiondata.updatevisit;

public class UpdateVisitReceivedData {

}
