/*
 * View behind ProfilePresenter with progress percentage, close and hide-cancel calls.
 */
package se.dravavia.tesapp.messages;

public interface SelectView extends BaseView {
    void showProgress(int percentage);

    void closeScreen();

    void hideCancelButton();
}
