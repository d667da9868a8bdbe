/*
 * Marker view with no calls beyond BaseView.
 */
package se.dravavia.tesapp.messages;

public interface SimpleView extends BaseView {

}
