/*
 * Runs an app package download and turns its events into UI actions. setPinPair stores the URL and
 * version, and submitPin starts a new ApkDownloader with them. The downloader's DownloadListener
 * posts every event to the main thread through the shared handler. Progress updates the view, and
 * success closes the screen, logs out and asks the view to install the package. A failure or a
 * missing file closes the screen and shows an alert; dismissing that alert logs out.
 */
package se.dravavia.tesapp.fragments.login;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.background.sending.ApkDownloader;
import se.dravavia.tesapp.callbacks.PinPresenter;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.PinView;

public final class AppDownloadPresenter implements PinPresenter {

    PinView view;
    Navigator dialogManager;
    LoginManager loginManager;
    private String url;
    private String version;
    /**
     * Main-looper handler; every downloader callback is posted through it so that views and
     * dialogs are touched only on the UI thread.
     */
    final Handler handler;

    public AppDownloadPresenter(Navigator dialogManager, LoginManager loginManager) {
        this.dialogManager = dialogManager;
        this.loginManager = loginManager;

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attachView(BaseView view) {
        this.view = (PinView) view;
    }

    @Override
    public void setPinPair(String url, String version) {
        this.url = url;
        this.version = version;
    }

    @Override
    public void submitPin() {
        // A new downloader is made on each call, and the URL and version are passed to execute in
        // that order.
        ApkDownloader downloader = new ApkDownloader(new DownloadListener());
        downloader.execute(url, version);
    }

    final class DownloadListener implements ApkDownloader.DownloadListener {

        @Override
        public void onDownloadFailed() {
            handler.post(this::showAborted);
        }

        /**
         * The alert is shown even when no view is attached; only closing the screen depends on the
         * view.
         */
        private void showAborted() {
            if (view != null) {
                view.closeScreen();
            }

            dialogManager.showAlertDialog(
                    R.string.app_download_title,
                    R.string.app_download_aborted,
                    dialogInterface -> onAbortDismissed(dialogInterface));
        }

        private void onAbortDismissed(DialogInterface dialogInterface) {
            loginManager.logout();
        }

        @Override
        public void onDownloaded(String version) {
            handler.post(() -> showDownloaded(version));
        }

        private void showDownloaded(String version) {
            // Logout and installation run only while a view is attached; the string received by
            // onDownloaded is passed on as the file name to install.
            if (view != null) {
                view.closeScreen();
                loginManager.logout();
                view.installApk(version);
            }
        }

        @Override
        public void onProgress(int percentage) {
            handler.post(() -> updateProgress(percentage));
        }

        private void updateProgress(int percentage) {
            if (view != null) {
                view.showProgress(percentage);
            }
        }

        @Override
        public void onFileNotFound() {
            handler.post(this::showNotFound);
        }

        private void showNotFound() {
            if (view != null) {
                view.closeScreen();
            }

            // Like the failure path, the alert does not depend on an attached view, and dismissing
            // it logs out.
            dialogManager.showAlertDialog(
                    R.string.app_download_title,
                    R.string.app_download_not_found,
                    dialogInterface -> onNotFoundDismissed(dialogInterface));
        }

        private void onNotFoundDismissed(DialogInterface dialogInterface) {
            loginManager.logout();
        }
    }

    @Override
    public void start() {
        this.view = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void detachView2() {

    }
}
