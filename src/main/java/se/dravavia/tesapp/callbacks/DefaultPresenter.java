/*
 * Raw BasePresenter with no calls of its own and no bound view type.
 */
package se.dravavia.tesapp.callbacks;

public interface DefaultPresenter extends BasePresenter {

}
