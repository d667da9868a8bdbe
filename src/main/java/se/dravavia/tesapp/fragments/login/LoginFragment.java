/*
 * Login screen that collects a username and password and forwards button, editor and scan events
 * to its presenter. It then renders what the presenter reports back: warnings, two-factor prompts,
 * and dialogs for SMS codes, expired passwords, new app versions and department choice. When the
 * application settings select external login, the password input is hidden. The presenter then
 * asks this fragment to start a separate activity, and its result returns through
 * onActivityResult. The fragment registers itself with the host view as a message view in onResume
 * and removes itself in onDestroyView.
 */
package se.dravavia.tesapp.fragments.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.activities.ChangePasswordActivity;
import se.dravavia.tesapp.activities.externallogin.LoginExternallyActivity;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.fragments.base.PresenterFragment;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.layouts.KeyboardAwareLayout;

public final class LoginFragment extends PresenterFragment<LoginViewContract.Presenter, LoginViewContract.View>
        implements MessageView, LoginViewContract.View {

    /**
     * Request code for the external login activity; onActivityResult acts only on results that
     * carry this code.
     */
    private static final int REQUEST_EXTERNAL_LOGIN = 99;

    /**
     * The new-application dialog, kept so dismissDialog can close it; null when none has been
     * shown or after dismissDialog closed it.
     */
    private MasterDialog dialog2;

    private ImageView resetButton;
    private View smallLogoView;
    private ImageView logoView;
    private View companyNameView;
    private TextView versionLabel;
    private TextView twoFacLabel;
    private AutoCompleteTextView usernameField;
    private EditText passwordField;
    private View rootView;

    /**
     * Suggestion source for the username field, replaced each time showUsernames runs.
     */
    ArrayAdapter<String> usernameAdapter;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void initViews(View rootView) {
        // The root layout must be a KeyboardAwareLayout, or the cast below throws. The listener
        // reads header views that are looked up further down. It only runs when the keyboard
        // toggles, by which time initViews has assigned them.
        this.rootView = rootView;
        ((KeyboardAwareLayout) rootView).setKeyboardToggleListener(new KeyboardAwareLayout.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown() {
                // While the keyboard is up, the large logo, company name and version are hidden
                // and the small logo is shown in their place.
                companyNameView.setVisibility(View.GONE);
                versionLabel.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
                smallLogoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden() {
                // Restores the full header when the keyboard closes, the exact reverse of
                // onKeyboardShown.
                companyNameView.setVisibility(View.VISIBLE);
                versionLabel.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                smallLogoView.setVisibility(View.GONE);
            }
        });

        smallLogoView = rootView.findViewById(R.id.small_logo);

        twoFacLabel = rootView.findViewById(R.id.twofac_label);

        usernameField = rootView.findViewById(R.id.username);
        passwordField = rootView.findViewById(R.id.password);
        logoView = rootView.findViewById(R.id.logo);

        ((ImageView) rootView.findViewById(R.id.settings)).setOnClickListener(this::onSettingsClicked);

        Button loginButton = rootView.findViewById(R.id.login);
        loginButton.setOnClickListener(this::onLoginClicked);

        resetButton = rootView.findViewById(R.id.reset_login);
        resetButton.setOnClickListener(this::onResetClicked);

        companyNameView = rootView.findViewById(R.id.company_name);

        versionLabel = rootView.findViewById(R.id.version);
        // Shows a fixed version string, rendered as "v. 1.0.0", the same literal
        // LoginPresenter.checkAppVersion treats as the current version.
        versionLabel.setText(String.format("v. %s", "1.0.0"));

        // Enter or the keyboard's Done action in the password field takes the same path as tapping
        // the login button.
        passwordField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
                onPasswordEditorAction(loginButton, v, actionId, event));

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The reset button stays visible while either field holds any text and hides once
                // both are empty. For example, typing one character in the username shows it, and
                // deleting that character hides it again.
                if (usernameField.getText().length() > 0 || passwordField.getText().length() > 0) {
                    resetButton.setVisibility(View.VISIBLE);
                } else {
                    resetButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher serves both fields, so whichever field changed, the check always reads both
        // current texts.
        usernameField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);

        // External login is decided once, from the application settings. The password input and
        // its label are hidden, and Done on the username field submits the login instead.
        if (isExternalLogin()) {
            passwordField.setVisibility(View.GONE);
            rootView.findViewById(R.id.password_label).setVisibility(View.GONE);
            usernameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            usernameField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
                    onUsernameEditorAction(loginButton, v, actionId, event));
        }
    }

    /**
     * The settings icon goes through onAppUpdateCancelled, which in LoginPresenter hides the
     * keyboard and navigates to the login settings.
     */
    private void onSettingsClicked(View v) {
        presenter.onAppUpdateCancelled();
    }

    /**
     * Sends the raw field texts; the presenter does the empty checks and skips the password check
     * when the external flag is true, so the hidden, empty password field is accepted in that
     * mode.
     */
    private void onLoginClicked(View v) {
        presenter.login(usernameField.getText().toString(), passwordField.getText().toString(), isExternalLogin());
    }

    /**
     * Clicks login on a hardware Enter key or the IME Done action. Returning false leaves the
     * event unconsumed, so the editor's default handling still runs.
     */
    private static boolean onPasswordEditorAction(Button loginButton, TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
        }
        return false;
    }

    /**
     * Same rule as onPasswordEditorAction. It is attached to the username field only in external
     * login mode, where that field is the last input.
     */
    private static boolean onUsernameEditorAction(Button loginButton, TextView v, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
        }
        return false;
    }

    /**
     * Reads the setting again on every call, so login clicks use the current value even though
     * initViews chose the layout only once.
     */
    private static boolean isExternalLogin() {
        return TESApp.getComponent().getApplicationSettings().isExternalLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the external login request that carry an Intent are handled; a result
        // without data is dropped with no message.
        if (requestCode == REQUEST_EXTERNAL_LOGIN && data != null) {
            // On success, the serialized login data and the typed username go to the presenter to
            // finish the login. Any other result code shows the status message the activity
            // returned.
            if (resultCode == Activity.RESULT_OK) {
                LoginReceivedData loginData = (LoginReceivedData) data.getSerializableExtra("ARG_LOGIN_DATA");
                presenter.onLoginDataReceived(usernameField.getText().toString(), loginData);
            } else {
                showInfoMessage(data.getStringExtra("ARG_STATUS_MSG"));
            }
        }
    }

    @Override
    public void showUsernames(List<String> usernames) {
        // A threshold of 1 makes the stored usernames drop down after the first typed character.
        usernameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, usernames);
        usernameField.setAdapter(usernameAdapter);
        usernameField.setThreshold(1);
    }

    @Override
    public void dismissDialog() {
        // Setting the field to null after dismissing makes a second call do nothing.
        if (dialog2 != null) {
            dialog2.dialog.dismiss();
            dialog2 = null;
        }
    }

    @Override
    public void showAppDownloadNotFound() {
        showWarning(R.string.app_download_not_found);
    }

    @Override
    public void showNewAppWarning() {
        DialogHelper.showAlertDialog(getActivity(), R.string.warning, R.string.app_to_new, null);
    }

    @Override
    public void showTwoFactorSmsDialog() {
        // Builds an SMS code dialog with its text input visible. The confirm handler reads the
        // code from the dialog that setCancelButton returned, and the login goes through
        // loginWithSms.
        final MasterDialog smsDialog = new MasterDialog(getActivity())
                .setTitle(R.string.login_twofac_sms);
        smsDialog.inputText.setVisibility(View.VISIBLE);
        smsDialog.inputText.setHint(R.string.login_sms_code);
        final MasterDialog codeDialog = smsDialog.setCancelButton(null);
        codeDialog.setPrimaryButton(R.string.login, (View v) -> onSmsCodeConfirmed(codeDialog, v), true)
                .show2();
    }

    /**
     * Reads username and password from the fields again, so they must still hold the values of the
     * attempt that asked for the code. The presenter sends them with the method "Sms" and the
     * entered code.
     */
    private void onSmsCodeConfirmed(MasterDialog smsDialog, View v) {
        presenter.loginWithSms(usernameField.getText().toString(), passwordField.getText().toString(), smsDialog.getInputText());
    }

    @Override
    public void showPasswordExpired() {
        new MasterDialog(getActivity())
                .setTitle(R.string.password_expire_title)
                .setMessage(R.string.change_password_contain)
                .setCancelButton(null)
                .setPrimaryButton(R.string.change_password, this::onChangePasswordClicked, true)
                .show2();
    }

    private void onChangePasswordClicked(View v) {
        // Clearing the password means the old one cannot be resent after returning; the next login
        // needs the new one typed.
        ChangePasswordActivity.start(getActivity());
        passwordField.setText("");
    }

    /**
     * Shown after a tag has been scanned; showRfidPrompt is the one shown when the server first
     * asks for a tag.
     */
    @Override
    public void showRfidRequired() {
        showLoginMessage(R.string.login_rfid);
    }

    @Override
    public void showYubicoRequired() {
        showLoginMessage(R.string.login_yubico);
    }

    @Override
    public void showNoDepartments() {
        DialogHelper.showAlertDialog(getActivity(), R.string.warning, R.string.no_departments, null);
    }

    /**
     * methodDescription is a string resource id whose text is placed into the two-factor format
     * string. The reset button is shown, and its handler clears the stored method and token in the
     * presenter.
     */
    private void showTwoFactorRequired(int methodDescription) {
        twoFacLabel.setText(getString(R.string.two_factor_required, getString(methodDescription)));
        twoFacLabel.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as showTwoFactorRequired, but with a fixed message resource instead of a
     * formatted one.
     */
    private void showLoginMessage(int msg) {
        twoFacLabel.setText(msg);
        twoFacLabel.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoUsername() {
        showWarning(R.string.no_username);
    }

    @Override
    public void showNoPassword() {
        showWarning(R.string.no_password);
    }

    @Override
    public void showLoggingIn() {
        // Progress is shown through the host view from the base fragment. hideProgress and the
        // failure messages below remove it.
        view.showProgress(R.string.login_logging_in);
    }

    @Override
    public void hideProgress() {
        view.hideLoading();
    }

    @Override
    public void showNewApplicationDialog() {
        // Kept in dialog2 so the presenter can close it through dismissDialog when no download URL
        // exists. Cancel resumes the login through onDepartmentCheck; OK asks the presenter to
        // start the update.
        dialog2 = new MasterDialog(getActivity())
                .setMessage(R.string.new_application)
                .setCancelButton(R.string.cancel, this::onCancelNewApplication)
                .setPrimaryButton(R.string.ok, this::onNewApplicationOk, true);
        dialog2.show2();
    }

    private void onCancelNewApplication() {
        presenter.onDepartmentCheck();
    }

    private void onNewApplicationOk(View v) {
        presenter.onUpdateRequested();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the host view as a message view; onDestroyView removes it
        // again.
        view.addMessageView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view.removeMessageView(this);
    }

    @Override
    public void showDepartments(List<Department> departments) {
        // Picking a department completes the login in the presenter. Cancelling makes the
        // presenter log out, because departments are offered only after a successful login.
        new DepartmentDialog(getActivity(), departments, new DepartmentDialog.DepartmentListener() {
            @Override
            public void onDepartmentSelected(Department department) {
                presenter.onDepartmentSelected(department);
            }

            @Override
            public void onCancel() {
                presenter.onLoginCancelled();
            }
        }).show();
    }

    @Override
    public void showRfidPrompt() {
        showTwoFactorRequired(R.string.rfid_tag);
    }

    @Override
    public void showYubicoPrompt() {
        showTwoFactorRequired(R.string.yubico);
    }

    @Override
    public void showLoginError(String name) {
        // Maps server error names to warning texts. Any other name gets the generic unknown-error
        // text, including the "Unknown Error" the presenter sends when outdated-version details
        // are missing.
        switch (name) {
            case "BadCredentials":
                showWarning(R.string.login_bad_credentials);
                break;
            case "AccountDisabled":
                showWarning(R.string.login_account_disabled);
                break;
            case "PhoneBlocked":
                showWarning(R.string.login_bad_phone_number);
                break;
            case "NoPermissions":
                showWarning(R.string.login_no_permissions);
                break;
            default:
                showWarning(R.string.login_unknown_error);
        }
    }

    @Override
    public void showLoginTimeout() {
        // These messages end an attempt that showLoggingIn started, so the progress is removed
        // before the warning appears.
        view.hideLoading();
        showWarning(R.string.login_login_timeout);
    }

    @Override
    public void showConnectionFailed() {
        view.hideLoading();
        showWarning(R.string.login_connection_failed);
    }

    @Override
    public void showUnknownHostAfterDelay() {
        // Emits one value after one second and switches to the main thread before touching the UI,
        // so progress removal and the unknown-host warning come a second late. Errors go to
        // ignoreError instead of RxJava's global error handler.
        Observable.just(0)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer test) -> {
                    view.hideLoading();
                    showWarning(R.string.login_unknown_host);
                }, LoginFragment::ignoreError);
    }

    @Override
    public void showNoClientConfig() {
        view.hideLoading();
        showWarning(R.string.login_client_no_config);
    }

    @Override
    public void showNoConnection() {
        view.hideLoading();
        showWarning(R.string.login_no_connection);
    }

    @Override
    public void onRfidScanned(String code) {
        // Forwards the scanned tag; the presenter stores it as the token for the next login and
        // calls back showRfidRequired.
        presenter.onRfidTagScanned(code);
    }

    @Override
    public void onYubicoScanned(String code) {
        presenter.onYubicoKeyScanned(code);
    }

    @Override
    public void hideKeyboard() {
        // Exposes the base fragment's keyboard hiding through the view contract, unchanged.
        super.hideKeyboard();
    }

    @Override
    public void startExternalLogin(String username) {
        // The activity's result returns to onActivityResult under REQUEST_EXTERNAL_LOGIN.
        Intent loginIntent = LoginExternallyActivity.createIntent(getActivity(), username);
        startActivityForResult(loginIntent, REQUEST_EXTERNAL_LOGIN);
    }

    /**
     * Clears the message and both fields, then resets the presenter's method to "None" and its
     * token to null, so the next attempt is a plain password login.
     */
    private void onResetClicked(View v) {
        twoFacLabel.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        usernameField.setText("");
        passwordField.setText("");
        presenter.resetLoginMethod();
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    /**
     * Error consumer for showUnknownHostAfterDelay; it discards the error.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }
}
