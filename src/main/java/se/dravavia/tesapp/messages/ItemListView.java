package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.ScheduleItem;

/**
 * showItemAt and hideItemAt take int positions, whereas ListPresenter addresses items by String
 * id.
 */
public interface ItemListView extends BaseView {
    void showItemCount(int itemCount);

    void showItemMessage(String message);

    void showItems(List<ScheduleItem> items);

    void showItemEmpty();

    void showItemLoading();

    void showItemContent();

    void showItemAt(int position);

    void showItemError();

    void hideItemAt(int position);

    void clearItems();

    void refreshItems();

    void scrollToTop();

    void enableItems();

    void disableItems();

    void showItemMenu();

    void hideItemMenu();

    void showErrorMessageApproving();
}
