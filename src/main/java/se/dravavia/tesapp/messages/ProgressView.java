/*
 * Marker view extending BaseView that declares nothing.
 */
package se.dravavia.tesapp.messages;

public interface ProgressView extends BaseView {

}
