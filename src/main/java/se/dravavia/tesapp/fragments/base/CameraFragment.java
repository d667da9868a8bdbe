package se.dravavia.tesapp.fragments.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.VideoActivity;
import se.dravavia.tesapp.callbacks.CameraPresenter;
import se.dravavia.tesapp.messages.CameraView;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfo;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * Base Fragment for Camera View
 */
public abstract class CameraFragment<T extends CameraPresenter<V>, V extends CameraView> extends PersonFragment<T, V> implements CameraView {

    @Override
    public final void showCameraStart() {
        view.showToast(R.string.requesting_stream);
    }

    @Override
    public final void showCameraStop() {
        view.hideLoading();
    }

    @Override
    public final void showCameraFeed(String streamUrl, String mac, String personId, int timeout) {
        // Streaming is handed to VideoActivity, with the timeout passed on unchanged.
        VideoActivity.start(getActivity(), streamUrl, mac, personId, timeout);
    }

    @Override
    public final void setCameras(List<CameraInfo> cameras) {
        // Each row shows the CameraInfo's toString(), because ArrayAdapter fills text1 with it.
        final ArrayAdapter<CameraInfo> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, cameras);

        final MasterDialog dialog = new MasterDialog(getActivity());
        dialog.setCancelButton(null).setTitle(R.string.choose_camera)
                .setList(adapter, -1, (parent, view, position, id) -> onCameraChosen(cameras, dialog, parent, view, position, id)).show2();
    }

    /**
     * Called when a camera is picked from the list
     */
    private void onCameraChosen(final List<CameraInfo> cameras, final MasterDialog dialog,
                                AdapterView<?> adapterView, View view, int i, long l) {

        // i indexes cameras directly, since the adapter wraps this same list. showStart is true,
        // so the start message appears again for the stream request.
        presenter.setCameraInfo(cameras.get(i), true);
        dialog.dialog.dismiss();
    }

    @Override
    public final void showCameraError() {
        // The messages map as follows: showCameraReady means no camera, showCameraHidden means
        // missing permission, and showCameraError means a connection failure.
        showWarning(R.string.login_connection_failed);
    }

    @Override
    public final void showCameraReady() {
        showWarning(R.string.patient_no_camera);
    }

    @Override
    public final void showCameraHidden() {
        showWarning(R.string.camera_no_permissions);
    }
}
