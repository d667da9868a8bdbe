package se.dravavia.tesapp.fragments.login;

import java.util.List;

import se.dravavia.tesapp.callbacks.BasePresenter;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;

/**
 * Contract between the login screen (LoginFragment) and its presenter (LoginPresenter). The server
 * settings screen has its own contract, LoginContract.
 */
public interface LoginViewContract {

    interface Presenter extends BasePresenter<View> {

        /**
         * The settings icon: hides the keyboard and opens the server settings.
         */
        void onAppUpdateCancelled();

        void cancelPendingRequests();

        void login(String username, String password, boolean isExternalLogin);

        void onLoginDataReceived(String username, LoginReceivedData data);

        void resetLoginMethod();

        void onUpdateRequested();

        void onRfidTagScanned(String rfidTag);

        void onYubicoKeyScanned(String yubicoKey);

        void onDepartmentSelected(Department department);

        void onLoginCancelled();

        /**
         * The new-application dialog was cancelled: go on with the departments.
         */
        void onDepartmentCheck();

        void loginWithSms(String username, String password, String smsToken);
    }

    interface View extends BaseView {

        void showUsernames(List<String> usernames);

        void hideKeyboard();

        void startExternalLogin(String username);

        void showNoUsername();

        void showNoPassword();

        void showLoggingIn();

        void hideProgress();

        void showNewApplicationDialog();

        void showDepartments(List<Department> departments);

        void dismissDialog();

        void showAppDownloadNotFound();

        void showRfidRequired();

        void showYubicoRequired();

        void showNewAppWarning();

        void showNoDepartments();

        void showConnectionFailed();

        void showLoginError(String name);

        void showPasswordExpired();

        void showTwoFactorSmsDialog();

        void showRfidPrompt();

        void showYubicoPrompt();

        void showLoginTimeout();

        void showNoClientConfig();

        void showUnknownHostAfterDelay();

        void showNoConnection();
    }
}
