/*
 * Builds the connection settings form: phone number and name, a primary and a secondary server
 * address and port, and, on Lollipop or newer, a transport choice for each server. Each button
 * click reads the fields as raw strings and passes them to the presenter. The presenter validates
 * them and calls back through the View2 methods to mark bad fields, show reachability ticks and
 * enable or disable the buttons. Verify only tests the servers, done stores the settings and moves
 * on, and cancel leaves for login. A barcode scan started from the options menu can fill the whole
 * form from properties-formatted text.
 */
package se.dravavia.tesapp.fragments.login;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import timber.log.Timber;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.barcodereader.BarcodeActivity;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.fragments.base.PresenterFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * Fragment that displays the screen where the phone and server connection settings can be set.
 */

public final class LoginSettingsFragment extends PresenterFragment<LoginContract.Presenter, LoginContract.View2> implements LoginContract.View2 {

    /**
     * Both spinners share bearerAdapter; below Lollipop they get no adapter and their section is
     * hidden.
     */
    private Spinner primarySpinner;
    private Spinner secondarySpinner;
    private Button verifyButton;
    /**
     * Tick marks beside each address showing the last reachability result; hidden until a check
     * reports.
     */
    private CheckedTextView firstAddressCheck;
    private CheckedTextView secondAddressCheck;
    private EditText phoneNumberInput;
    private EditText phoneNameInput;
    private EditText primaryAddressInput;
    private EditText primaryPortInput;
    private EditText secondaryAddressInput;
    /**
     * Shown exactly while the done button is disabled, which the presenter does during its
     * external-user check.
     */
    private View progressBar;
    private EditText secondaryPortInput;
    private Button doneButton;
    /**
     * Null when the device is below Lollipop; selectTransport uses that to skip setting a
     * selection.
     */
    private ArrayAdapter<CharSequence> bearerAdapter;

    @Override public int getLayoutId() {
        return R.layout.fragment_login_settings;
    }

    @Override public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override public void initViews(View view) {
        primaryAddressInput = view.findViewById(R.id.primary_address);
        primaryPortInput = view.findViewById(R.id.primary_port);
        phoneNumberInput = view.findViewById(R.id.phone_nbr);
        phoneNameInput = view.findViewById(R.id.phone_name);
        secondaryPortInput = view.findViewById(R.id.secondary_port);
        secondaryAddressInput = view.findViewById(R.id.secondary_address);
        primarySpinner = view.findViewById(R.id.primary_spinner);
        secondarySpinner = view.findViewById(R.id.secondary_spinner);

        // Older devices hide the whole bearer section and leave the spinners without an adapter,
        // so transportFromSpinner falls back to DEFAULT for both servers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bearerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.bearer_array, android.R.layout.simple_spinner_item);
            bearerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            primarySpinner.setAdapter(bearerAdapter);
            secondarySpinner.setAdapter(bearerAdapter);
        } else {
            view.findViewById(R.id.bearer_layout).setVisibility(View.GONE);
        }
        progressBar = view.findViewById(R.id.progressBar);
        verifyButton = view.findViewById(R.id.verify);

        verifyButton.setOnClickListener(v -> verify(v));
        firstAddressCheck = view.findViewById(R.id.check_first_adress);
        // Both tick marks start hidden so no result shows before the first verify.
        firstAddressCheck.setVisibility(View.GONE);
        secondAddressCheck = view.findViewById(R.id.check_second_adress);
        secondAddressCheck.setVisibility(View.GONE);
        View advancedSettings = view.findViewById(R.id.advanced_settings);
        TextView advancedToggle = view.findViewById(R.id.advanced_toggle);
        // The sign inserted into the label doubles as the expand state, which toggleAdvanced reads
        // back from the label's first character.
        advancedToggle.setText(String.format(getString(R.string.advanced), "+"));
        advancedToggle.setOnClickListener(v -> toggleAdvanced(advancedToggle, advancedSettings, v));

        Button cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> cancel(v));
        doneButton = view.findViewById(R.id.done);
        doneButton.setOnClickListener(v -> submit(v));
        // Needed so the options menu with the barcode scan item is shown and reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Checks that the entered servers can be reached, without storing anything. Results come back
     * through showPrimaryCheckResult and showSecondaryCheckResult.
     */
    private void verify(View v) {
        try {
            // Old ticks are hidden first so a stale result is not visible while the new check
            // runs.
            firstAddressCheck.setVisibility(View.GONE);
            secondAddressCheck.setVisibility(View.GONE);
            Connection.Transport primary = transportFromSpinner(primarySpinner);
            Connection.Transport secondary = transportFromSpinner(secondarySpinner);

            // The presenter validates, disables the verify button and checks reachability of each
            // server in turn; the button comes back when that chain ends.
            presenter.saveServerSettings(phoneNumberInput.getText().toString(),
                    primaryAddressInput.getText().toString(),
                    primaryPortInput.getText().toString(),
                    primary,
                    secondaryAddressInput.getText().toString(),
                    secondaryPortInput.getText().toString(),
                    secondary);
        } catch (NumberFormatException e) {
            // A NumberFormatException escaping the presenter call is reported as a bad port and
            // shown as a failed primary tick.
            showError(R.string.invalid_port_specified);
            firstAddressCheck.setChecked(false);
            firstAddressCheck.setVisibility(View.VISIBLE);
        }
    }

    private void toggleAdvanced(TextView toggle, View advancedSettings, View clicked) {
        // Flips the sign by reading the label's first character, so the R.string.advanced format
        // must put the sign at position 0; a label starting with '+' is rebuilt with '-' and the
        // panel switches between VISIBLE and GONE.
        toggle.setText(String.format(getString(R.string.advanced),
                toggle.getText().charAt(0) == '+' ? '-' : '+'));
        advancedSettings.setVisibility(advancedSettings.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE);
    }

    private void cancel(View clicked) {
        // Leaves without reading any field: the presenter's onSaveClicked closes this screen and
        // navigates to login, storing nothing.
        presenter.onSaveClicked();
    }

    private void submit(View v) {
        // Done reads the same fields as verify plus the phone name; the presenter validates,
        // stores them, registers the phone and then moves on to login.
        Connection.Transport primary = transportFromSpinner(primarySpinner);
        Connection.Transport secondary = transportFromSpinner(secondarySpinner);
        presenter.saveConnectionSettings(phoneNumberInput.getText().toString(),
                phoneNameInput.getText().toString(),
                primaryAddressInput.getText().toString(),
                primaryPortInput.getText().toString(),
                primary,
                secondaryAddressInput.getText().toString(),
                secondaryPortInput.getText().toString(),
                secondary);
    }

    private static Connection.Transport transportFromSpinner(Spinner spinner) {
        // Maps the selected row to the Transport with the same ordinal, so bearer_array must list
        // the transports in enum order. With no adapter the position is INVALID_POSITION and
        // DEFAULT is used.
        int index = spinner.getSelectedItemPosition();
        return index == AdapterView.INVALID_POSITION
                ? Connection.Transport.DEFAULT
                : Connection.Transport.values()[index];
    }

    @Override public void showApplicationSettings(ApplicationSettings settings) {
        phoneNumberInput.setText(settings.getPhoneNumber());
        phoneNameInput.setText(settings.getPhoneName());
        primaryAddressInput.setText(settings.getPrimaryAddress());
        // Ports are kept as ints in the settings and turned back into text for editing.
        primaryPortInput.setText(String.valueOf(settings.getPrimaryPort()));
        selectTransport(settings.getPrimaryTransport(), primarySpinner);
        secondaryAddressInput.setText(settings.getSecondaryAddress());
        secondaryPortInput.setText(String.valueOf(settings.getSecondaryPort()));
        selectTransport(settings.getSecondaryTransport(), secondarySpinner);
    }

    @Override public String getScreenName() {
        return "Login Settings";
    }

    @Override public void setVerifyButtonEnabled(boolean enabled) {
        verifyButton.setEnabled(enabled);
        // The background follows the enabled state: blue when usable, grey while a check is
        // running.
        if (enabled) {
            verifyButton.setBackgroundResource(R.drawable.rounded_button_blue);
        } else {
            verifyButton.setBackgroundResource(R.drawable.rounded_button_grey);
        }
    }

    @Override public void setDoneButtonEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
        // The progress bar is the inverse of the done button, visible exactly while done is
        // disabled.
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private void selectTransport(Connection.Transport transport, Spinner spinner) {
        // Without the adapter the spinners have no rows, so no selection is attempted.
        if (bearerAdapter != null) {
            // The ordinal is used as the row, the same mapping transportFromSpinner reads back.
            spinner.setSelection(transport.ordinal());
        }
    }

    @Override public void showPrimaryCheckResult(boolean enabled) {
        // Each result call shows its tick, checked for reachable and unchecked for not.
        firstAddressCheck.setChecked(enabled);
        firstAddressCheck.setVisibility(View.VISIBLE);
    }

    @Override public void showSecondaryCheckResult(boolean enabled) {
        secondAddressCheck.setChecked(enabled);
        secondAddressCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Removes this screen from the back stack; the presenter then has the navigator open the login
     * screen.
     */
    @Override public void closeScreen() {
        getActivity().getFragmentManager().popBackStack();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.qrscan) {
            // Request code 9001 is matched again in onActivityResult to pick up the scanned text;
            // the item is still passed to super afterwards.
            startActivityForResult(new Intent(getActivity(), BarcodeActivity.class), 9001);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of these five setters marks one input. False outlines the field in red and shows an
     * error.
     */
    @Override public void markPhoneNumberValid(boolean enabled) {
        // True restores the normal outline; the presenter calls every setter with true before
        // checking, so only the first failing field ends up red.
        if (enabled) {
            phoneNumberInput.setBackgroundResource(R.drawable.rounded_corner_white_bg_with_dark_strokes);
        } else {
            phoneNumberInput.setBackgroundResource(R.drawable.rounded_corner_red_bg);
            showError(R.string.no_phone_nbr);
        }
    }

    @Override public void markPrimaryAddressValid(boolean enabled) {
        if (enabled) {
            primaryAddressInput.setBackgroundResource(R.drawable.rounded_corner_white_bg_with_dark_strokes);
        } else {
            primaryAddressInput.setBackgroundResource(R.drawable.rounded_corner_red_bg);
            showError(R.string.invalid_server_specified);
        }
    }

    @Override public void markPrimaryPortValid(boolean enabled) {
        if (enabled) {
            primaryPortInput.setBackgroundResource(R.drawable.rounded_corner_white_bg_with_dark_strokes);
        } else {
            primaryPortInput.setBackgroundResource(R.drawable.rounded_corner_red_bg);
            showError(R.string.invalid_port_specified);
        }
    }

    @Override public void markSecondaryAddressValid(boolean enabled) {
        if (enabled) {
            secondaryAddressInput.setBackgroundResource(R.drawable.rounded_corner_white_bg_with_dark_strokes);
        } else {
            secondaryAddressInput.setBackgroundResource(R.drawable.rounded_corner_red_bg);
            showError(R.string.invalid_server_specified);
        }
    }

    @Override public void markSecondaryPortValid(boolean enabled) {
        if (enabled) {
            secondaryPortInput.setBackgroundResource(R.drawable.rounded_corner_white_bg_with_dark_strokes);
        } else {
            secondaryPortInput.setBackgroundResource(R.drawable.rounded_corner_red_bg);
            showError(R.string.invalid_port_specified);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this fragment's scan request is handled here; any other request code goes to the
        // superclass.
        if (requestCode == 9001) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    String barcode = data.getStringExtra("barcode");
                    Timber.d("got data");

                    // The barcode is read as java.util.Properties key=value text. Missing keys
                    // fall back to empty addresses and names and port "10000" for both servers;
                    // e.g. "address=host\nport=8080" sets the primary to host and 8080 and clears
                    // the secondary address.
                    if (!TextUtils.isEmpty(barcode)) {
                        Properties serverProps = new Properties();
                        StringReader reader = null;
                        try {
                            reader = new StringReader(barcode);
                            serverProps.load(reader);
                            primaryAddressInput.setText(serverProps.getProperty("address", ""));
                            primaryPortInput.setText(String.valueOf(serverProps.getProperty("port", "10000")));
                            secondaryAddressInput.setText(serverProps.getProperty("secondaryAddress", ""));
                            secondaryPortInput.setText(String.valueOf(serverProps.getProperty("secondaryPort", "10000")));
                            phoneNumberInput.setText(serverProps.getProperty("phoneNbr", ""));
                            phoneNameInput.setText(serverProps.getProperty("phoneName", ""));

                            // Bearer keys are applied only where the spinners have their adapter;
                            // parseBearer turns a name into its row.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                primarySpinner.setSelection(parseBearer(serverProps.getProperty(
                                        "serverBearer", Connection.Transport.DEFAULT.name())));
                                secondarySpinner.setSelection(parseBearer(serverProps.getProperty(
                                        "secondaryServerBearer", Connection.Transport.DEFAULT.name())));
                            }
                        } catch (IOException | IllegalArgumentException ex) {
                            // A malformed barcode is only logged; fields set before the failure
                            // keep their scanned values.
                            Timber.e("failed to read data");
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
                        }
                    }
                } else {
                    Timber.d("No barcode captured, intent data is null");
                }
            } else {
                // Any non-success result from the scanner logs the status name and tells the user
                // scanning is not available.
                Timber.d(String.format("Error %s", CommonStatusCodes.getStatusCodeString(resultCode)));
                showError(R.string.not_avilable);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static int parseBearer(String potential) {
        // Case-insensitive lookup of a Transport name, returning its ordinal as the spinner row:
        // "mobile" gives MOBILE's row, while an unknown name such as "xyz" gives row 0.
        try {
            return Connection.Transport.valueOf(potential.toUpperCase()).ordinal();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
