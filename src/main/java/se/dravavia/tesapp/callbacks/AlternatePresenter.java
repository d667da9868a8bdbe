/*
 * Extends BasePresenter raw, so no view type is bound and nothing is added.
 */
package se.dravavia.tesapp.callbacks;

public interface AlternatePresenter extends BasePresenter {

}
