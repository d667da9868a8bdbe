package se.dravavia.tesapp.messages;

/**
 * Base for the person screens' views: CameraView, VisitView, DetailView, LockView and
 * LockListView.
 */
public interface LoadableView extends BaseView {
    void showLockSearch();

    void showName(String name, boolean inactive);
}
