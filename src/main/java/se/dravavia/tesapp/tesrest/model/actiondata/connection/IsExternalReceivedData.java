package se.dravavia.tesapp.tesrest.model.actiondata.connection;

public class IsExternalReceivedData {
    public boolean isExternalAuth;
}
