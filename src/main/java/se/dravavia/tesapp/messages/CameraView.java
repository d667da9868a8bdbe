package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfo;

/**
 * A LoadableView; ScheduleView and PersonInfoView extend it and inherit every camera state below.
 */
public interface CameraView extends LoadableView {
    void showCameraStart();

    void showCameraStop();

    void showCameraError();

    void showCameraReady();

    void showCameraHidden();

    void showCameraFeed(String user, String hash, String channel, int length);

    void setCameras(List<CameraInfo> cameras);
}
