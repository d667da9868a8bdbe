/*
 * View behind PinPresenter with progress percentage, APK install and close calls.
 */
package se.dravavia.tesapp.messages;

public interface PinView extends BaseView {
    void showProgress(int percentage);

    void installApk(String fileName);

    void closeScreen();
}
