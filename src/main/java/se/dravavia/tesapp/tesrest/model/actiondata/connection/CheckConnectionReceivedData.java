package se.dravavia.tesapp.tesrest.model.actiondata.connection;

/**
 * Answer to a ping; networkType is "WIFI", "MOBILE" or empty.
 */
public class CheckConnectionReceivedData {
    public String networkType;
}
