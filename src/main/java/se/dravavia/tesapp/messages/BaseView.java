/*
 * Empty marker type that BasePresenter uses as the bound of its view parameter.
 */
package se.dravavia.tesapp.messages;

public interface BaseView {
}
