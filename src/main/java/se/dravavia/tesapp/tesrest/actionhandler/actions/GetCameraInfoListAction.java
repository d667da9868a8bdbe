/*
 * Fetches camera info for one person, passing the patient id and the fast flag unchanged to
 * getCameraInfosForPerson.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.BaseAction;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfoList;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class GetCameraInfoListAction extends BaseAction<CameraInfoList> {

    String patientId;
    boolean fast;

    /**
     * Both values are read only when execute calls createObservable, so set them first.
     */
    public void setData(String patientId, boolean fast) {
        this.patientId = patientId;
        this.fast = fast;
    }

    @Override
    public Observable<CameraInfoList> createObservable(String token, TesService tesService) {
        return tesService.getCameraInfosForPerson(token, getDepartmentGuid(), patientId, fast);
    }
}
