/*
 * Asks the server to close the camera stream described by CloseCameraSentData and returns the
 * resulting StreamInfo.
 */
package se.dravavia.tesapp.tesrest.actionhandler.actions;

import io.reactivex.Observable;

import se.dravavia.tesapp.tesrest.actionhandler.PersistableAction;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CloseCameraSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.StreamInfo;
import se.dravavia.tesapp.tesrest.tes.TesService;

public class CloseCameraAction extends PersistableAction<StreamInfo, CloseCameraSentData> {

    public void setData(CloseCameraSentData data) {
        this.mRequest = data;
    }

    @Override
    public Observable<StreamInfo> createObservable(String token, TesService tesService) {
        return tesService.closeCamera(token, getDepartmentGuid(), mRequest);
    }

    /**
     * Each attempt gets 20 s instead of 30 s. With two retries the worst case is 20 + 10 + 20 + 20
     * + 20 = 90 s.
     */
    @Override
    public long getActionTimeoutInSeconds() { return 20;}
}
