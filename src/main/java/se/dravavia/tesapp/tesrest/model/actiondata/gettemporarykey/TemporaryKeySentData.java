package se.dravavia.tesapp.tesrest.model.actiondata.gettemporarykey;

import java.util.Date;

public class TemporaryKeySentData {
    public String deviceAddress;
    public Date lockTime;
}
