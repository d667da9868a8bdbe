/*
 * Marker view that extends BaseView and adds no calls.
 */
package se.dravavia.tesapp.messages;

public interface EmptyStateView extends BaseView {

}
