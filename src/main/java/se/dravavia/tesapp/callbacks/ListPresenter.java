/*
 * Presenter for ItemListView screens that show ScheduleItem lists. It adds an approve mode in
 * which visits are selected by String id and then approved with a password, plus reload and filter
 * stepping.
 */
package se.dravavia.tesapp.callbacks;

import java.util.List;

import se.dravavia.tesapp.messages.ItemListView;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

public interface ListPresenter<T extends ItemListView> extends BasePresenter<T> {
    void setItems(List<ScheduleItem> items);

    void setApproveMode(boolean approveMode);

    boolean isSelected(ScheduleItem item);

    boolean toggleSelection(String visitId);

    void approveSelected(String password);

    boolean isVisitSelected(String visitId);

    void reload();

    void cancelSelection();

    void advanceFilter();

    int getFilterMode();
}
