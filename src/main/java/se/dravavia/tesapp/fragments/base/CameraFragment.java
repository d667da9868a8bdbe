/*
 * Implements CameraView for person fragments. It sends progress and loading calls to the hosting
 * activity, opens VideoActivity for a stream, and shows warning toasts for errors. When there are
 * several cameras, it shows a list dialog, and the camera picked there goes back to
 * presenter.setCameraInfo, which starts the stream request. Each of the three error messages is
 * shown through showWarning.
 */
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
    public final void showRequestingStream() {
        // view is the hosting activity contract from BaseDialogFragment.
        view.showProgress(R.string.requesting_stream);
    }

    @Override
    public final void dismissLoading() {
        view.hideLoading();
    }

    @Override
    public final void showCameraFeed(String streamUrl, String mac, String personId, int timeout) {
        VideoActivity.start(getActivity(), streamUrl, mac, personId, timeout);
    }

    @Override
    public final void showCameraChooser(List<CameraInfo> cameras) {
        // ArrayAdapter shows each CameraInfo's toString in text1.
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
                                AdapterView<?> adapterView, View view, int position, long id) {

        // position indexes cameras directly, since the adapter wraps this same list. showStart is
        // true, so the start message appears again for the stream request.
        presenter.setCameraInfo(cameras.get(position), true);
        // The chooser is closed once a camera has been handed to the presenter.
        dialog.dialog.dismiss();
    }

    @Override
    public final void showConnectionFailed() {
        // showWarning shows an error toast.
        showWarning(R.string.login_connection_failed);
    }

    @Override
    public final void showNoCamera() {
        showWarning(R.string.patient_no_camera);
    }

    @Override
    public final void showNoCameraPermission() {
        showWarning(R.string.camera_no_permissions);
    }
}
