package se.dravavia.tesapp.callbacks;

/**
 * Extends the raw ListPresenter, so its view type falls back to ItemListView.
 */
public interface ExtendedListPresenter extends ListPresenter {
}
