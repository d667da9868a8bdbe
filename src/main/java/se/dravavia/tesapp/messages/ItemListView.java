/*
 * View behind ListPresenter that shows ScheduleItem lists with a title, empty text and filter
 * mode. It also covers refresh, the loading bar and the approval flow's sign dialog, credential
 * and password messages.
 */
package se.dravavia.tesapp.messages;

import java.util.List;

import se.dravavia.tesapp.views.personinfo.ScheduleItem;

/**
 * scrollToPosition takes an int position, whereas ListPresenter addresses items by String id.
 */
public interface ItemListView extends BaseView {
    void showEmptyText(int resId);

    void showTitle(String title);

    void showItems(List<ScheduleItem> items);

    void dismissSignDialog();

    void showHistoryTitle();

    void showWrongCredentials();

    /**
     * The mode is an int, the same type ListPresenter.getFilterMode returns.
     */
    void showFilterMode(int mode);

    void showMissingPassword();

    void scrollToPosition(int position);

    void showCantOpen();

    void stopRefreshing();

    void showRefreshFailed();

    void showRefreshSucceeded();

    void enableRefresh();

    void showLoadingBar();

    void hideLoadingBar();

    void showApprovingVisits();
}
