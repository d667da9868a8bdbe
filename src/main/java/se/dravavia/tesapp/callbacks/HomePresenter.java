/*
 * Adds nothing to BasePresenter and binds no view type, since it extends it raw.
 */
package se.dravavia.tesapp.callbacks;

public interface HomePresenter extends BasePresenter {
}
