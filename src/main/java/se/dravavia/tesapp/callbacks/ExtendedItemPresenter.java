package se.dravavia.tesapp.callbacks;

/**
 * Raw ListPresenter, so the view bound erases to ItemListView.
 */
public interface ExtendedItemPresenter extends ListPresenter {
}
