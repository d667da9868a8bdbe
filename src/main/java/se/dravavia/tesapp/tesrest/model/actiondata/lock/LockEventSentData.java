package se.dravavia.tesapp.tesrest.model.actiondata.lock;

import java.util.Date;

public class LockEventSentData {
    public Short batteryState;
    public int sequence;
    public Integer param1;
    public String deviceAddress;
    public short operation;
    public Date time;
    public String personId;
    public short result;
    public Short errorCode;
    public Integer param2;

    public LockEventSentData(Short batteryState, int sequence, Integer param1, String deviceAddress, short operation, Date time, String personId, short result, Short errorCode, Integer param2) {
        this.batteryState = batteryState;
        this.sequence = sequence;
        this.param1 = param1;
        this.deviceAddress = deviceAddress;
        this.operation = operation;
        this.time = time;
        this.personId = personId;
        this.result = result;
        this.errorCode = errorCode;
        this.param2 = param2;
    }
}
