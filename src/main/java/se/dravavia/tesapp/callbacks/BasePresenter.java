package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.BaseView;

/**
 * Lifecycle contract for every presenter; V bounds the view type that attachView accepts.
 */
public interface BasePresenter<V extends BaseView> {
    void start();

    /**
     * Raw BaseView, because the presenters take the view as BaseView and cast it to their own
     * view type. Presenters that write this step as attach(BaseView) get it through the default.
     */
    default void attachView(BaseView view) {
        attach(view);
    }

    default void attach(BaseView view) {
    }

    void stop();

    /**
     * The resume step (the fragments call it from onResume). Most presenters write it as
     * detachView2(); the default hands it on to that name.
     */
    default void detachView() {
        detachView2();
    }

    default void detachView2() {
    }
}
