/*
 * Another BaseView marker with no declared calls.
 */
package se.dravavia.tesapp.messages;

public interface EmptyView extends BaseView {

}
