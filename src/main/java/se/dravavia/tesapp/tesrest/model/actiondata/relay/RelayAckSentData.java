package se.dravavia.tesapp.tesrest.model.actiondata.relay;

import java.util.Date;
import se.dravavia.tesapp.tesrest.actionhandler.PersistOnly;

public class RelayAckSentData {
    public Date AcknowledgedDate;
    /** Path value of the request; kept when the action is persisted, not sent in the body. */
    @PersistOnly
    public long relayId;
}
