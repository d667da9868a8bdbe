/*
 * Requests camera stream info for one patient and device. The patient id, mac and force flag are
 * stored together by setData before the action runs.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.StreamInfo;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetStreamInfoAction extends BaseAction<StreamInfo> {

    String patientId;
    String mac;
    boolean force;

    public void setData(String patientId, String mac, boolean force) {
        this.patientId = patientId;
        this.mac = mac;
        this.force = force;
    }

    @Override
    public Observable<StreamInfo> createObservable(String accessToken, TesService service) {
        // The format jpeg, the protocol http and the false flag are fixed here. Only patientId,
        // mac and force vary between calls.
        return service.getStreamInfosForPerson(accessToken, getDepartmentGuid(), patientId, mac, "jpeg", "http", false, force);
    }

    /**
     * Overrides the base timeout so this request gets 20 seconds.
     */
    @Override
    public long getActionTimeoutInSeconds() {
        return 20;
    }
}
