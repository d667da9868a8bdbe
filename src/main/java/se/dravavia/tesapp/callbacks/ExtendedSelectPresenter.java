package se.dravavia.tesapp.callbacks;

/**
 * Raw ListPresenter, so attachView accepts any ItemListView.
 */
public interface ExtendedSelectPresenter extends ListPresenter {
}
