package se.dravavia.tesapp.messages;

/**
 * Base for views with a loading state: CameraView, VisitView, DetailView, LockView and
 * LockListView.
 */
public interface LoadableView extends BaseView {
    void showLoading();

    void showMessageFlag(String message, boolean flag);
}
