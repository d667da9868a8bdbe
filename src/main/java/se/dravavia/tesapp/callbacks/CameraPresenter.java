package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.CameraView;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfo;

/**
 * The view stays generic so a CameraView subtype such as ScheduleView can be attached; openKeyChain
 * and openPerson come through PersonListPresenter.
 */
public interface CameraPresenter<T extends CameraView> extends PersonListPresenter<T> {
    void setCameraInfo(CameraInfo camera, boolean capture);

    void refreshCamera();
}
