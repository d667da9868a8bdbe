/*
 * Shows a full-screen unlock dialog for one user and passes what the user types to a
 * LockScreenPresenter through the inherited view field. Back press and outside touches cannot
 * close it. newInstance stores the username in the arguments, and onCreateDialog reads it back and
 * builds the views. onCreateDialog also wires the login button, the keyboard's Enter or Done
 * action and the switch-user button to login and switchUser. Under external login the same field
 * takes a visible username instead of a password.
 */
package se.dravavia.tesapp.fragments.lockscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.fragments.base.BaseDialogFragment;
import se.dravavia.tesapp.fragments.base.FragmentsContract;

public final class LockScreenFragment extends BaseDialogFragment<LockScreenFragment.LockScreenPresenter> {

    /**
     * Bundle key that newInstance writes the username under and onCreateDialog reads it from; if
     * the key is missing, getString returns null and the label reads " null".
     */
    private static String USERNAME_ARGUMENT = "username";

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface LockScreenPresenter extends FragmentsContract {
        void login(String username);
        void switchUser();
    }

    /**
     * Use this instead of the constructor, since onCreateDialog reads the username from the
     * arguments set here; without them getArguments is null and building the dialog throws.
     */
    public static LockScreenFragment newInstance(String username) {
        LockScreenFragment fragment = new LockScreenFragment();

        Bundle args = new Bundle();
        args.putString(USERNAME_ARGUMENT, username);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullscreen);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_lockscreen,
                (ViewGroup) getView(), false);

        TextView username = (TextView) view.findViewById(R.id.username);
        // The format prepends a space, so "admin" is shown as " admin"; Locale.US keeps the
        // formatting independent of the device locale.
        username.setText(String.format(Locale.US, " %s",
                getArguments().getString(USERNAME_ARGUMENT)));

        final EditText password = (EditText) view.findViewById(R.id.password);

        Button loginButton = (Button) view.findViewById(R.id.login);
        // The editor listener clicks the login button, so a tap, Enter and Done all reach
        // onLoginClicked with the field's current text.
        loginButton.setOnClickListener(v -> onLoginClicked(password, v));
        password.setOnEditorActionListener((v, actionId, event) -> onEditorAction(loginButton, v, actionId, event));

        Button switchUserButton = (Button) view.findViewById(R.id.switch_user);
        switchUserButton.setOnClickListener(this::onSwitchUserClicked);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setLayout(params.width, params.height);
        dialog.setContentView(view);
        setCancelable(false);

        ApplicationSettings settings = TESApp.getComponent().getApplicationSettings();

        // Under external login the field asks for a username: the fixed username text is hidden,
        // the label and hint change, and the input type is plain text, so what is typed stays
        // visible.
        if(settings.isExternalLogin()){
            username.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.username_label)).setText(R.string.enter_username_to_unlock);
            password.setHint(R.string.enter_username);
            password.setInputType(settings.isExternalLogin() ? InputType.TYPE_CLASS_TEXT :
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        return dialog;
    }

    private void onLoginClicked(EditText password, View v) {
        view.login(password.getText().toString());
    }

    private static boolean onEditorAction(Button loginButton, TextView v, int actionId, KeyEvent event) {
        // event is null when the action comes from an IME button rather than a hardware key, so it
        // is checked before reading the key code; returning false leaves the event unconsumed.
        boolean pressedEnterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (pressedEnterKey || actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
        }
        return false;
    }

    private void onSwitchUserClicked(View v) {
        view.switchUser();
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Application Lock";
    }
}
