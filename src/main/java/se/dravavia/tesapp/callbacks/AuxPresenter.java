package se.dravavia.tesapp.callbacks;

/**
 * Extends BasePresenter without a type argument, so the view type is just BaseView.
 */
public interface AuxPresenter extends BasePresenter {

}
