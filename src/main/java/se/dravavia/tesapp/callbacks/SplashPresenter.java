/*
 * Raw BasePresenter with no view type bound and no calls added.
 */
package se.dravavia.tesapp.callbacks;

public interface SplashPresenter extends BasePresenter {

}
