/*
 * Marker view extending BaseView with no calls of its own.
 */
package se.dravavia.tesapp.messages;

public interface DefaultView extends BaseView {

}
