/*
 * Raw BasePresenter subtype that binds no view and declares no calls.
 */
package se.dravavia.tesapp.callbacks;

public interface MapPresenter extends BasePresenter {

}
