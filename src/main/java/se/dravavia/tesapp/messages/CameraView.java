/*
 * LoadableView for camera screens. It shows progress and failure states for a stream request, a
 * chooser over CameraInfo, and the feed itself, given a stream URL, MAC, person id and timeout.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfo;

public interface CameraView extends LoadableView {
    void showRequestingStream();

    void dismissLoading();

    void showConnectionFailed();

    void showNoCamera();

    void showNoCameraPermission();

    void showCameraFeed(String streamUrl, String mac, String personId, int timeout);

    void showCameraChooser(List<CameraInfo> cameras);
}
