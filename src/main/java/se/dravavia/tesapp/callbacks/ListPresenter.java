package se.dravavia.tesapp.callbacks;

import java.util.List;

import se.dravavia.tesapp.messages.ItemListView;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

/**
 * Items are addressed by String id for lookup, selection and removal, but isSelected takes the
 * ScheduleItem itself.
 */
public interface ListPresenter<T extends ItemListView> extends BasePresenter<T> {
    void setItems(List<ScheduleItem> items);

    void setLoading(boolean loading);

    boolean isSelected(ScheduleItem item);

    boolean hasItem(String id);

    void selectItem(String id);

    boolean removeItem(String id);

    void showEmpty();

    void showContent();

    void showError();

    int getItemCount();
}
