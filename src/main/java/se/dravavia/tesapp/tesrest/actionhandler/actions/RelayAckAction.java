/*
 * Acknowledges a relay by building its payload from a relay id and a date. It then sends the
 * payload for the department, using the same id as a path argument.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import java.util.Date;

import okhttp3.ResponseBody;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.relay.RelayAckSentData;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class RelayAckAction extends PersistableAction<ResponseBody, RelayAckSentData> {

    public void setSentData(long relayId, Date acknowledgedDate) {
        // Each call makes a new payload object, so a second call replaces the earlier id and date
        // instead of editing them.
        mRequest = new RelayAckSentData();
        mRequest.AcknowledgedDate = acknowledgedDate;
        mRequest.relayId = relayId;
    }

    @Override
    public Observable<ResponseBody> createObservable(String token, TesService tesService) {
        // setSentData must run first, or mRequest is null and reading relayId throws.
        return tesService.relayAck(token, getDepartmentGuid(), mRequest.relayId,
                mRequest);
    }
}
