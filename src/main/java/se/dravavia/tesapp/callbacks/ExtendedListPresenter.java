package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.ExtendedItemListView;

/**
 * ListPresenter bound to ExtendedItemListView (the approve timeline).
 */
public interface ExtendedListPresenter extends ListPresenter<ExtendedItemListView> {
}
