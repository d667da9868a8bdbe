/*
 * Loads the cameras for the presenter's person and starts the video stream for the chosen camera.
 * refreshCamera requests the camera list. showCameras reports that there is no camera, goes
 * straight to setCameraInfo for a single camera, or shows a chooser for several. The chooser calls
 * setCameraInfo again with the chosen camera. setCameraInfo cancels any earlier stream request,
 * decides whether the request is alarm-based, and asks the server for stream info that it passes
 * to view.showCameraFeed. canViewCameras is computed in setPerson, so the role check counts only
 * after a person has been set. Both requests report HTTP errors through showHttpError, and stop
 * disposes both requests.
 */
package se.dravavia.tesapp.fragments.base;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.CameraView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetCameraInfoListAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetStreamInfoAction;
import se.dravavia.tesapp.tesrest.error.HttpError;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfo;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfoList;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.StreamInfo;

/**
 * Base Presenter for all CameraView fragments.
 */
public abstract class BaseCameraPresenter<T extends CameraView> extends PersonPresenter<T> implements se.dravavia.tesapp.callbacks.CameraPresenter<T> {

    private final ServerDataLoader actionHandler;
    private final AccessControl roleRepository;
    /**
     * Stays false until setPerson runs.
     */
    protected boolean canViewCameras;
    private Disposable cameraInfoSubscription;
    private Disposable streamSubscription;

    protected BaseCameraPresenter(Navigator lockManager,
                                  DataManager dataManager,
                                  ServerDataLoader actionHandler,
                                  AccessControl roleRepository) {
        super(lockManager, dataManager);
        this.actionHandler = actionHandler;
        this.roleRepository = roleRepository;
    }

    @Override
    protected final void setPerson(Person person) {
        // The superclass shows the person's name and, if the person has locks, the lock search.
        super.setPerson(person);

        // Used in checking permission for viewing camera
        canViewCameras = roleRepository.hasRole(Role.CameraAlarmViewer);
    }

    @Override
    public final void refreshCamera() {
        // The progress shown here is dismissed on every path: the empty and chooser branches, the
        // single-camera path through doFinally in setCameraInfo, and the error handler.
        view.showRequestingStream();
        GetCameraInfoListAction action = new GetCameraInfoListAction();
        action.setData(person.getID(), false);
        // observeOn moves the result onto the main thread, so the view callbacks run on the UI
        // thread.
        cameraInfoSubscription = actionHandler.serverHandler.addAction(action,
                actionHandler.loginManager.getSession(), false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<CameraInfoList>) this::showCameras, this::onCameraListError);
    }

    private void showCameras(CameraInfoList cameraInfoList) throws Exception {

        final List<CameraInfo> cameras = cameraInfoList.getPersonCameras();

        // For example, an empty list gives "no camera", one camera opens directly, and three
        // cameras give a chooser with three entries.
        if (cameras.isEmpty()) {
            view.showNoCamera();
            view.dismissLoading();
        } else if (cameras.size() == 1) {
            // showStart is false because refreshCamera already showed the requesting message.
            setCameraInfo(cameras.get(0), false);
        } else {
            view.showCameraChooser(cameras);
            view.dismissLoading();
        }
    }

    private void onCameraListError(Throwable t) throws Exception {
        view.dismissLoading();
        showHttpError(t);
    }

    @Override
    public final void setCameraInfo(CameraInfo cameraInfo, boolean showStart) {

        // Disposing the previous request keeps its late response from opening a stream after a new
        // camera was chosen.
        if (streamSubscription != null) {
            streamSubscription.dispose();
        }

        if (showStart) {
            view.showRequestingStream();
        }

        // True only when the user has the camera-alarm role and the subclass reports an active
        // alarm.
        boolean alarmViewable = canViewCameras && isAlarmActive();

        // The request is refused only if it is not alarm-viewable and the camera is inactive. For
        // example, an inactive camera with the role but no active alarm gives "no permission",
        // while the same camera during an active alarm is requested with alarmViewable true.
        if (!alarmViewable && !cameraInfo.getActive()) {
            view.showNoCameraPermission();
            view.dismissLoading();
        } else {
            GetStreamInfoAction action = new GetStreamInfoAction();
            // alarmViewable is sent with the request so the server can tell an alarm-based request
            // from a normal one.
            action.setData(person.getID(), cameraInfo.getMac(), alarmViewable);
            Observable<StreamInfo> streamInfoRequest = actionHandler.serverHandler.addAction(action,
                    actionHandler.loginManager.getSession(), false)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

            // Hide the loading view once the request ends, whatever the outcome
            io.reactivex.functions.Action onFinally = this::hideLoadingView;
            // doFinally runs after success, after an error, and on dispose, so stopping also
            // dismisses the loading view.
            streamSubscription = streamInfoRequest.doFinally(onFinally)
                    .subscribe((io.reactivex.functions.Consumer<StreamInfo>) streamInfo -> startStream(cameraInfo, streamInfo),
                            (io.reactivex.functions.Consumer<Throwable>) this::onStreamError);
        }
    }

    private void hideLoadingView() throws Exception {
        view.dismissLoading();
    }

    private void startStream(CameraInfo cameraInfo, StreamInfo streamInfo) throws Exception{
        view.showCameraFeed(streamInfo.getUrl(), cameraInfo.getMac(), person.getID(),
                streamInfo.getTimeout());
    }

    private void onStreamError(Throwable t) throws Exception {
        showHttpError(t);
    }

    private void showHttpError(Throwable t) {
        // Reduces the throwable to an HTTP status code.
        final int httpErrorCode = HttpError.INSTANCE.getHttpErrorCode(t);

        // Codes 400, 401 and 403 are shown as a permission problem; every other code is shown as a
        // connection failure.
        switch (httpErrorCode) {
            case 400:
            case 401:
            case 403:
                view.showNoCameraPermission();
                break;

            default:
                view.showConnectionFailed();
        }
    }

    @Override
    public void stop() {
        // Either request may never have started, so each one is null-checked.
        if (cameraInfoSubscription != null) {
            cameraInfoSubscription.dispose();
        }

        if (streamSubscription != null) {
            streamSubscription.dispose();
        }
    }

    /**
     * Combined with canViewCameras to decide whether a stream request is alarm-based.
     */
    protected abstract boolean isAlarmActive();
}
