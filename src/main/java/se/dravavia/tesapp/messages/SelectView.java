package se.dravavia.tesapp.messages;

/**
 * showSelection takes a count, not the selected items.
 */
public interface SelectView extends BaseView {
    void showSelection(int itemCount);

    void clearSelection();

    void showSelectionEmpty();
}
