/*
 * ItemListView subtype with no calls of its own, bound by ExtendedListPresenter.
 */
package se.dravavia.tesapp.messages;

public interface ExtendedItemListView extends ItemListView {
}
