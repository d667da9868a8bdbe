package se.dravavia.tesapp.tesrest.model.actiondata.lock;

import java.util.Date;

public class UpgradeLockSentData {
    public String deviceAddress;
    public boolean result;
    public Date time;
    public String firmwareVersion;

    public UpgradeLockSentData(String deviceAddress, boolean result, Date time, String firmwareVersion) {
        this.deviceAddress = deviceAddress;
        this.result = result;
        this.time = time;
        this.firmwareVersion = firmwareVersion;
    }
}
