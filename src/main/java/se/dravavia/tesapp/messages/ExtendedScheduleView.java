/*
 * ItemListView subtype with no calls of its own, bound by ExtendedItemPresenter.
 */
package se.dravavia.tesapp.messages;

public interface ExtendedScheduleView extends ItemListView {
}
