package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.BaseView;

/**
 * Lifecycle contract for every presenter; V bounds the view type that attachView accepts.
 */
public interface BasePresenter<V extends BaseView> {
    void start();

    void attachView(V view);

    void stop();

    void detachView();
}
