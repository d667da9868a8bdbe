/*
 * Runs a lock settings screen. It reads a lock address, description and person id from its
 * arguments and asks the presenter to load that lock. It then serves as the MainView the presenter
 * calls back to show progress, lock info and settings. showSettings stores one AceEvent that every
 * control edits in place: each change writes its field into that shared object and passes it to
 * presenter.handleEvent. The register button and the confirmation dialogs send the edited
 * settings, the installation type and saveNewLock to the presenter, taking a different path for
 * each lock type.
 */
package se.dravavia.tesapp.fragments.lockinstall2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lockadapter.AceEvent;
import se.dravavia.tesapp.callbacks.MainPresenter;
import se.dravavia.tesapp.messages.MainView;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class LockSettingsFragment extends FlaggedPresenterFragment<MainPresenter, MainView> implements MainView {
    /**
     * Progress dialogs, alerts and toasts of this screen, shown by the hosting activity. A cancel
     * listener set while no progress shows is used by the next progress.
     */
    private final ProgressHelper progressHelper = new ProgressHelper();

    /**
     * Thin wrapper over the inherited view. Its only state is the stored cancel listener, and that
     * listener also decides whether a plain showProgress dialog can be cancelled at all.
     */
    private final class ProgressHelper {
        private DialogInterface.OnCancelListener cancelListener;

        void showProgress(int message) {
            // Cancelable is derived from the stored listener. Before showConnecting or
            // dismissConnecting has stored one, the flag is false and no listener is passed. After
            // that, every showProgress dialog is cancelable and calls the stored listener.
            view.showLoading(message, cancelListener != null, cancelListener);
        }

        void showCancelableProgress(int message, boolean cancelable, DialogInterface.OnCancelListener listener) {
            // The listener is stored before the dialog is shown, so later showProgress calls reuse
            // it even though this call passes its own cancelable flag.
            cancelListener = listener;
            view.showLoading(message, cancelable, listener);
        }

        void setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
        }

        void dismiss() {
            // Only hides the dialog; the stored listener stays and is used by the next
            // showProgress.
            view.hideLoading();
        }

        /**
         * Opens a titled dialog through showDialog. Any progress already showing is not dismissed
         * here.
         */
        void showError(int title, int message) {
            view.showDialog(title, message);
        }

        void show(int message) {
            // Goes to view.showProgress, a separate call from the showLoading used by the other
            // methods; onViewReady is its only caller here.
            view.showProgress(message);
        }
    }

    private TitleBar titleBar;
    private RelativeLayout headerLayout;
    private RelativeLayout settingsLayout;
    private LinearLayout buttonsLayout;
    private TextView lockTypeText;
    private TextView lockNameText;
    private TextView batteryValue;
    private TextView serialNumberValue;
    private TextView firmwareValue;
    CheckBox blacklistClearCheckbox;
    private TextView blacklistLabel;
    private TextView soundSignalLabel;
    private TextView unlockDirectionLabel;
    private TextView lockTypeLabel;
    private TextView userButtonActionLabel;
    private Button registerOrUpdateButton;
    private RadioGroup unlockDirectionGroup;
    private RadioGroup lockTypeGroup;
    private RadioGroup userActionGroup;
    EditText holdTimeInput;
    private EditText blacklistAddressInput;
    private Switch soundSwitch;
    private Switch soundWarningLowBatterySwitch;
    private Switch lightWarningLowBatterySwitch;
    private Switch magneticSensorSwitch;
    private RadioGroup installationGroup;
    private TextView installationTypeLabel;
    private RelativeLayout soundView;
    private LinearLayout radioButtonsLayout;
    private TextView holdTimeLabel;
    private RelativeLayout moreSettingsLayout;
    /**
     * The shared settings object. Every control listener writes into it and hands it to
     * presenter.handleEvent. Those listeners are only attached inside showSettings, but
     * onRegisterClick, onSaveClick and onApplyClick read it directly, so showSettings must run
     * before they do.
     */
    AceEvent settings;
    EditText fromTimeInput;
    EditText toTimeInput;
    private LockInfo lockInfo;
    /**
     * Stays 0 until setUpdateState stores the presenter's value; onViewReady compares it with
     * UpdateState.REGISTER.
     */
    private int resultCode;

    /**
     * The keys bt_addr, bt_descr and bt_personid must match the keys read in onViewCreated. Each
     * value may be null and is passed to presenter.loadLock unchanged.
     */
    public static LockSettingsFragment newInstance(String address, String description, String personId) {
        LockSettingsFragment f = new LockSettingsFragment();
        Bundle args = new Bundle();
        args.putString("bt_addr", address);
        args.putString("bt_descr", description);
        args.putString("bt_personid", personId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void initViews(View view) {
        // Binds every widget field from the inflated layout and wires only the click handlers. The
        // change listeners on the settings controls are attached later, in showSettings, once
        // there is an AceEvent to edit.
        titleBar = view.findViewById(R.id.titlebar);
        lockTypeText = view.findViewById(R.id.lock_type_text);
        lockNameText = view.findViewById(R.id.lock_name);

        batteryValue = view.findViewById(R.id.battery_value);
        serialNumberValue = view.findViewById(R.id.serial_nbr_value);
        firmwareValue = view.findViewById(R.id.firmware_value);

        holdTimeLabel = view.findViewById(R.id.hold_time_label);
        blacklistLabel = view.findViewById(R.id.label_blacklist);
        soundSignalLabel = view.findViewById(R.id.soundsignallabel);
        unlockDirectionLabel = view.findViewById(R.id.unlock_direction_label);
        lockTypeLabel = view.findViewById(R.id.locktypelabel);
        userButtonActionLabel = view.findViewById(R.id.user_button_action);
        installationTypeLabel = view.findViewById(R.id.installation_type);

        unlockDirectionGroup = view.findViewById(R.id.unlock_direction);
        lockTypeGroup = view.findViewById(R.id.lock_type);
        userActionGroup = view.findViewById(R.id.user_action_button_group);
        installationGroup = view.findViewById(R.id.installation_group);

        holdTimeInput = view.findViewById(R.id.hold_time);
        soundSwitch = view.findViewById(R.id.soundswitch);
        fromTimeInput = view.findViewById(R.id.fromtime);
        toTimeInput = view.findViewById(R.id.totime);
        soundWarningLowBatterySwitch = view.findViewById(R.id.sound_warning_low_battery);
        lightWarningLowBatterySwitch = view.findViewById(R.id.light_warning_low_battery);
        magneticSensorSwitch = view.findViewById(R.id.magneticsensor);
        blacklistAddressInput = view.findViewById(R.id.blacklist_addr);
        blacklistClearCheckbox = view.findViewById(R.id.blacklist_clear_chkbox);
        soundView = view.findViewById(R.id.soundview);
        registerOrUpdateButton = view.findViewById(R.id.register_or_update);
        radioButtonsLayout = view.findViewById(R.id.radiobuttons);
        settingsLayout = view.findViewById(R.id.settingsdata);
        headerLayout = view.findViewById(R.id.header);
        moreSettingsLayout = view.findViewById(R.id.moresettings);
        buttonsLayout = view.findViewById(R.id.buttonsid);

        headerLayout.setOnClickListener((v) -> {
            onHeaderClick(v);
        });
        view.findViewById(R.id.unlock_install).setOnClickListener(v -> {
            onUnlockInstallClick(v);
        });

        view.findViewById(R.id.lock_install).setOnClickListener(v -> {
            onLockInstallClick(v);
        });

        registerOrUpdateButton.setOnClickListener((v) -> {
            onRegisterClick(v);
        });

        lockNameText.setOnClickListener((v) -> {
            onLockNameClick(v);
        });

        // The flag is set on the activity's window, so it affects the whole activity, not just
        // this fragment's views.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onUnlockInstallClick(View view) {
        presenter.unlock();
    }

    private void onLockInstallClick(View view) {
        presenter.lock();
    }

    private void onRegisterClick(View view) {
        // Requires settings to have been set by showSettings. ACE sends the installation state
        // before removing the event. Clearing the blacklist takes precedence over a typed address.
        // BT asks for confirmation first and then goes through onApplyClick.
        if (settings.getType() == LockDevice.LockType.ACE) {
            // On this path the installation type and saveNewLock are sent before applySettings.
            // onApplyClick and onSaveClick apply the settings first.
            sendInstallationState();
            presenter.applySettings(settings);
            String address = blacklistAddressInput.getText().toString();
            // completeOperation replaces applyBlacklistAddress when the box is checked. Checking
            // the box empties the address field, and typing an address unchecks the box, so
            // usually only one of the two holds. An empty address with the box unchecked sends
            // neither call.
            if (blacklistClearCheckbox.isChecked()) {
                presenter.completeOperation();
            } else if (!TextUtils.isEmpty(address)) {
                presenter.applyBlacklistAddress(address);
            }
        } else if (settings.getType() == LockDevice.LockType.BT) {
            // The BT path sends nothing until the user confirms. Proceed runs onApplyClick, and
            // cancel leaves the settings unsent.
            MasterDialog title = new MasterDialog(getActivity())
                    .setMessage(R.string.add_lock_enable_admin)
                    .setPrimaryButton(R.string.proceed, (v -> {
                        LockSettingsFragment.this.onApplyClick(v);
                    }), true)
                    .setCancelButton(R.string.cancel);
            title.show2();
        } else {
            // Reached by every type other than ACE and BT, including GEARLOCK. The proceed button
            // of askToActivateGearLock leads to onSaveClick.
            presenter.fetchGearLockSecret();
        }
    }

    /**
     * Reached from the gear lock activation dialog. The settings go first, then the installation
     * type and saveNewLock.
     */
    private void onSaveClick(View view) {
        presenter.applySettings(settings);
        sendInstallationState();
    }

    /**
     * Only this method dismisses the name dialog, and only for a non-empty name. TextUtils.isEmpty
     * treats null and "" as empty, but a name of spaces such as "  " is accepted and saved. The
     * label is updated locally and not reloaded from the presenter.
     */
    private void saveLockName(final MasterDialog dialog, View view) {
        final String lockName = dialog.getInputText();
        if (!TextUtils.isEmpty(lockName)) {
            dialog.dialog.dismiss();
            presenter.saveLockDescription(lockName);
            lockNameText.setText(lockName);
        } else {
            showWarning(R.string.lock_description_empty);
        }
    }

    private void hideSoundViews() {
        soundSignalLabel.setVisibility(View.GONE);
        soundView.setVisibility(View.GONE);
    }

    /**
     * Hides only the switch, because unlike the other hide helpers it has no separate label.
     */
    private void hideMagneticSensor() {
        magneticSensorSwitch.setVisibility(View.GONE);
    }

    private void hideUnlockDirection() {
        unlockDirectionGroup.setVisibility(View.GONE);
        unlockDirectionLabel.setVisibility(View.GONE);
    }

    private void hideLockType() {
        lockTypeGroup.setVisibility(View.GONE);
        lockTypeLabel.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is only filled by newInstance, so the fragment must be created through it
        // for these reads to succeed.
        Bundle args = getArguments();
        presenter.loadLock(args.getString("bt_addr"), args.getString("bt_descr"), args.getString("bt_personid"));
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void showConnecting() {
        // Cancelling the connection progress hands control back through presenter.stopScanAndClose.
        progressHelper.showCancelableProgress(R.string.lock_settings_connecting, true, (dialog) -> {
            onConnectCancelled(dialog);
        });
    }

    private void onConnectCancelled(DialogInterface dialogInterface) {
        // The dialog argument is ignored; cancelling always stops scanning and closes through the
        // presenter.
        presenter.stopScanAndClose();
    }

    @Override
    public void dismissConnecting() {
        progressHelper.dismiss();
        // The progress is dismissed before the listener is replaced. A later cancel of the
        // helper's dialog then calls presenter.stopScanAndClose.
        progressHelper.setOnCancelListener((dialog) -> {
            onDisconnectCancelled(dialog);
        });
    }

    private void onDisconnectCancelled(DialogInterface dialogInterface) {
        // Once dismissConnecting stores it, this becomes the cancel action of every later
        // showProgress dialog: reading settings, locking, unlocking, calibrating, door open,
        // fetching gear lock data and updating.
        presenter.stopScanAndClose();
    }

    @Override
    public void showReadingSettings() {
        // Whether this can be cancelled depends on whether dismissConnecting has already stored a
        // listener.
        progressHelper.showProgress(R.string.fetching_lock_settings);
    }

    @Override
    public void closeScreen() {
        // The progress is dismissed first. The back press happens only while the fragment is
        // visible, so a call while it is hidden or detached just dismisses the progress.
        progressHelper.dismiss();

        if (this.isVisible()) {
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public void dismissProgress() {
        progressHelper.dismiss();
    }

    @Override
    public void showLockError(int resId) {
        showWarning(resId);
    }

    @Override
    public void showConfigUpdated() {
        showMessage(R.string.lock_settings_operation_config_updated);
    }

    @Override
    public void showDisconnected() {
        showHint(R.string.lock_settings_disconnected_from_lock);
    }

    @Override
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    @Override
    public void showLockInfo(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
        lockTypeText.setText(lockInfo.getDeviceName());
        lockNameText.setText(lockInfo.getDescription());
        // The battery level is divided by 1000 and shown with one decimal in the default locale.
        // For example, 3640 gives "3.6 V", and in a comma locale "3,6 V". A negative reading is
        // clamped to 0 and gives "0.0 V".
        batteryValue.setText(String.format(Locale.getDefault(), "%.1f V",
                Math.max(0.0d, ((double) lockInfo.getBattLevel()) / 1000.0d)));
        serialNumberValue.setText(lockInfo.getSerialNumber());

        String firmwareVersion = lockInfo.getInstalledFirmwareVersion();
        if (!TextUtils.isEmpty(firmwareVersion)) {
            if (firmwareVersion.contains("NEC")) {
                // A firmware string containing NEC is split on underscores, and the third piece is
                // kept with NEC removed. For example, "A_B_NEC123" becomes "123". Strings without
                // NEC are shown as they are.
                firmwareVersion = TextUtils.split(firmwareVersion, "_")[2].replace("NEC", "");
            }
        } else {
            // A null or empty firmware string is shown as N/A.
            firmwareVersion = "N/A";
        }
        firmwareValue.setText(firmwareVersion);

        // Installation type 0 checks shared and 1 checks personal; any other value leaves the
        // group as it is. sendInstallationState maps the buttons back to the same numbers.
        switch (lockInfo.getInstallationType()) {
            case 0:
                installationGroup.check(R.id.shared);
                break;

            case 1:
                installationGroup.check(R.id.personal);
                break;
        }
    }

    @Override
    public void showUnlocking() {
        progressHelper.showProgress(R.string.unlocking);
    }

    @Override
    public void showOperationSucceeded() {
        // The progress is dismissed before the success message, so the message isn't covered by
        // the loading dialog.
        progressHelper.dismiss();
        showMessage(R.string.lock_op_succeeded);
    }

    @Override
    public void showLocking() {
        progressHelper.showProgress(R.string.locking);
    }

    @Override
    public void showOperationFailed() {
        progressHelper.dismiss();
        showWarning(R.string.lock_op_failed);
    }

    @Override
    public void setRegisterButtonText(int resId) {
        registerOrUpdateButton.setText(resId);
    }

    @Override
    public void showCalibrating() {
        progressHelper.showProgress(R.string.calibrating);
    }

    @Override
    public void showCalibrationError() {
        // Shows the error in its own dialog without dismissing the calibrating progress.
        progressHelper.showError(R.string.calibrating, R.string.calibrating_error);
    }

    @Override
    public void showLockOwners(String names) {
        // The owner names are inserted into the lock_belong_to string. The OK handler is
        // ignoreClick, which does nothing.
        new MasterDialog(getActivity())
                .setTitle(R.string.warning)
                .setMessageText(getString(R.string.lock_belong_to, names))
                .setPrimaryButton(R.string.ok, LockSettingsFragment::ignoreClick, true)
                .show2();
    }

    @Override
    public void selectNormalLockType() {
        // RadioGroup.check fires the checked-change listener. Once showSettings has attached it,
        // this also runs onLockTypeChanged: hold time is hidden, the latch type becomes NORMAL and
        // the settings go to handleEvent.
        lockTypeGroup.check(R.id.locknormal);
    }

    @Override
    public void showDoorOpen() {
        progressHelper.showProgress(R.string.door_open);
    }

    @Override
    public void showLockChooser(List<LockDevice> lockDevices) {
        // The adapter wraps the given list, so list positions and adapter positions match.
        // Selecting a row runs onLockSelected, and cancelling the chooser runs
        // onLockChooserCancelled.
        final LockItemAdapter adapter = new LockItemAdapter(getActivity(), lockDevices);
        final MasterDialog dialog = new MasterDialog(getActivity());
        dialog.setTitleText(getString(R.string.choose_lock_to_install))
                .setCancelListener(this::onLockChooserCancelled)
                .setList(adapter, -1, (parent, view, position, id) -> {
                    LockSettingsFragment.this.onLockSelected(adapter, dialog, parent, view, position, id);
                })
                .show2();
    }

    private void onLockChooserCancelled() {
        // Cancelling the lock chooser leaves this screen in the same way as closeScreen.
        LockSettingsFragment.this.closeScreen();
    }

    private void onLockSelected(LockItemAdapter adapter, MasterDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // The device is passed to the presenter before the dialog is dismissed.
        LockDevice device = adapter.getItem(position);
        presenter.selectDevice(device);
        dialog.dialog.dismiss();
    }

    @Override
    public void showFetchingGearLockData() {
        progressHelper.showProgress(R.string.getting_gearlock_data_from_server);
    }

    @Override
    public void showUpdatingSettings() {
        progressHelper.showProgress(R.string.updating_lock_settings);
    }

    @Override
    public void setUpdateState(int resultCode) {
        // Only stored here; it takes effect when onViewReady runs.
        this.resultCode = resultCode;
    }

    @Override
    public void showSettings(AceEvent event) {
        // The reference is kept, not copied, so the controls and the presenter see the same
        // object. The controls are filled before the listeners are attached further down, so on
        // the first call populating them sends nothing to handleEvent.
        settings = event;

        // GEARLOCK shows only the hold time; none of the other controls are filled from the event.
        if (settings.getType() == LockDevice.LockType.GEARLOCK) {
            int holdTime = settings.getHoldTime();
            hideUnlockDirection();
            hideLockType();
            moreSettingsLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            holdTimeInput.setVisibility(View.VISIBLE);
            holdTimeLabel.setVisibility(View.VISIBLE);
            holdTimeInput.setText(String.valueOf(holdTime));
        } else {
            // These switches have no default case, so a value not listed leaves its group with
            // whatever the layout had checked.
            switch (event.getUnlockDirection()) {
                case CLOCKWISE:
                    unlockDirectionGroup.check(R.id.clockwise);
                    break;
                case COUNTERCLOCKWISE:
                    unlockDirectionGroup.check(R.id.counterclockwise);
                    break;
            }

            switch (event.getUserButtonAction()) {
                case NO_ACTION:
                    userActionGroup.check(R.id.noaction);
                    break;
                case TOGGLE:
                    userActionGroup.check(R.id.action_toggle);
                    break;
                case UNLOCK:
                    userActionGroup.check(R.id.action_unlock);
                    break;
                case LOCK:
                    userActionGroup.check(R.id.action_lock);
                    break;
            }

            switch (event.getLatchType()) {
                case NORMAL:
                    lockTypeGroup.check(R.id.locknormal);
                    break;
                case SPRING:
                    lockTypeGroup.check(R.id.lockspring);
                    break;
                case LATCH:
                    lockTypeGroup.check(R.id.locklatch);
                    break;
                case LATCH_PLUS:
                    lockTypeGroup.check(R.id.locklatchplus);
                    break;
                case SECURITY:
                    lockTypeGroup.check(R.id.locksecurity);
                    break;
            }

            int holdTime = event.getHoldTime();
            holdTimeInput.setText(String.valueOf(holdTime));

            AceEvent.SoundType sound = event.getSoundType();
            // ON and ON_ALTERNATIVE both check the switch. onSoundChanged writes ON when the
            // switch is checked, so toggling the switch can never bring back ON_ALTERNATIVE.
            switch (sound) {
                case OFF:
                    soundSwitch.setChecked(false);
                    break;
                case ON_ALTERNATIVE:
                    soundSwitch.setChecked(true);
                    break;
                case ON:
                    soundSwitch.setChecked(true);
                    break;
            }

            // A from time of -1 means no time window. Both fields are then left as they are, and
            // the to time is shown only when a from time exists.
            if (event.getFromTime() != -1) {
                fromTimeInput.setText(String.valueOf(event.getFromTime()));
                toTimeInput.setText(String.valueOf(event.getToTime()));
            }

            soundWarningLowBatterySwitch.setChecked(event.isSoundWarningLowBattery());
            lightWarningLowBatterySwitch.setChecked(event.isLightWarningLowBattery());
            magneticSensorSwitch.setChecked(event.isMagneticSensorEnabled());

            // Hold time only applies to the latch lock types
            if (settings.getLatchType() != AceEvent.LatchType.LATCH && settings.getLatchType() != AceEvent.LatchType.LATCH_PLUS) {
                setHoldTimeVisibility(View.GONE);
            }

            // Models 2, 7 and 9 share one reduced layout. Hold time is shown whatever the latch
            // type, and unlock direction, lock type and installation choice are hidden. Because
            // the installation group is hidden, sendInstallationState then always sends 0. Model 9
            // also loses sound and keeps only the no-action and unlock user actions.
            if (settings.getLockModel() == 2 || settings.getLockModel() == 9 || settings.getLockModel() == 7) {
                hideUnlockDirection();
                setHoldTimeVisibility(View.VISIBLE);
                hideLockType();
                installationGroup.setVisibility(View.GONE);
                installationTypeLabel.setVisibility(View.GONE);
                if (settings.getLockModel() == 9) {
                    hideSoundViews();
                    soundSwitch.setVisibility(View.GONE);
                    userActionGroup.findViewById(R.id.action_lock).setVisibility(View.GONE);
                    userActionGroup.findViewById(R.id.action_toggle).setVisibility(View.GONE);
                }
            } else if (settings.getLockModel() == 10) {
                hideUnlockDirection();
                hideLockType();
                setHoldTimeVisibility(View.VISIBLE);
            }

            // This runs after the model checks, so BT hiding applies on top of them. The lock
            // types left visible for BT are normal and latch, and user button actions are hidden.
            if (settings.getType() == LockDevice.LockType.BT) {
                soundWarningLowBatterySwitch.setVisibility(View.GONE);
                lightWarningLowBatterySwitch.setVisibility(View.GONE);
                hideMagneticSensor();
                blacklistAddressInput.setVisibility(View.GONE);
                blacklistClearCheckbox.setVisibility(View.GONE);
                blacklistLabel.setVisibility(View.GONE);
                lockTypeGroup.findViewById(R.id.locklatchplus).setVisibility(View.GONE);
                lockTypeGroup.findViewById(R.id.lockspring).setVisibility(View.GONE);
                lockTypeGroup.findViewById(R.id.locksecurity).setVisibility(View.GONE);
                hideSoundViews();
                userActionGroup.setVisibility(View.GONE);
                userButtonActionLabel.setVisibility(View.GONE);
            }

            // Because this runs last for model 8, it overrides whether the latch check above
            // showed the hold time.
            if (settings.getLockModel() == 8) {
                hideUnlockDirection();
                setHoldTimeVisibility(View.GONE);
                hideLockType();
                hideMagneticSensor();
            }
        }

        unlockDirectionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            LockSettingsFragment.this.onUnlockDirectionChanged(group, checkedId);
        });
        userActionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            LockSettingsFragment.this.onUserActionChanged(group, checkedId);
        });
        lockTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            LockSettingsFragment.this.onLockTypeChanged(group, checkedId);
        });
        holdTimeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Clearing the field sends nothing, so the last hold time stays in settings.
                // Unlike the time fields, no range check is made; "15" is sent as 15.
                if (!TextUtils.isEmpty(s.toString())) {
                    int val = Integer.parseInt(holdTimeInput.getText().toString());
                    settings.setHoldTime(val);
                    presenter.handleEvent(settings);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LockSettingsFragment.this.onSoundChanged(buttonView, isChecked);
        });
        fromTimeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing "18" first sends 1 and then 18 to handleEvent.
                // Values from 0 to 24 inclusive are accepted. "25" or "abc" shows a warning and
                // leaves settings unchanged.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        int timeFrom = Integer.parseInt(fromTimeInput.getText().toString());
                        if (timeFrom >= 0 && timeFrom <= 24) {
                            settings.setFromTime(Integer.parseInt(fromTimeInput.getText().toString()));
                            presenter.handleEvent(settings);
                        } else {
                            showWarning(R.string.number_format_error);
                        }
                    } catch (NumberFormatException e) {
                        showWarning(R.string.number_format_error);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        toTimeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Same rules as the from time: empty text is skipped, and values outside 0 to 24
                // or non-numbers only warn.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        int timeTo = Integer.parseInt(toTimeInput.getText().toString());
                        if (timeTo >= 0 && timeTo <= 24) {
                            settings.setToTime(Integer.parseInt(toTimeInput.getText().toString()));
                            presenter.handleEvent(settings);

                        } else {
                            showWarning(R.string.number_format_error);
                        }
                    } catch (NumberFormatException e) {
                        showWarning(R.string.number_format_error);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        soundWarningLowBatterySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LockSettingsFragment.this.onSoundWarningChanged(buttonView, isChecked);
        });
        lightWarningLowBatterySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LockSettingsFragment.this.onLightWarningChanged(buttonView, isChecked);
        });
        magneticSensorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LockSettingsFragment.this.onMagneticSensorChanged(buttonView, isChecked);
        });
        // The checkbox and the address field clear each other. Checking the box empties the text,
        // and typing unchecks the box. The watcher ignores empty text, so clearing the field does
        // not uncheck the box again and the two never loop.
        blacklistClearCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LockSettingsFragment.this.onClearBlacklistChanged(buttonView, isChecked);
        });
        blacklistAddressInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    blacklistClearCheckbox.setChecked(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void onUnlockDirectionChanged(RadioGroup group, int id) {
        // Reads the group's current checked id rather than the passed id. When nothing is checked
        // the id is -1, the direction stays unchanged, and handleEvent is still called.
        final int unlockDirectionId = unlockDirectionGroup.getCheckedRadioButtonId();

        switch (unlockDirectionId) {
            case R.id.clockwise:
                settings.setUnlockDirection(AceEvent.Direction.CLOCKWISE);
                break;

            case R.id.counterclockwise:
                settings.setUnlockDirection(AceEvent.Direction.COUNTERCLOCKWISE);
                break;
        }
        presenter.handleEvent(settings);
    }

    private void onUserActionChanged(RadioGroup group, int id) {
        // Same pattern as the direction handler: an unmatched id leaves the action unchanged, but
        // handleEvent is still called.
        final int unlockDirectionId = userActionGroup.getCheckedRadioButtonId();

        switch (unlockDirectionId) {
            case R.id.action_lock:
                settings.setUserButtonAction(AceEvent.UserAction.LOCK);
                break;

            case R.id.action_toggle:
                settings.setUserButtonAction(AceEvent.UserAction.TOGGLE);
                break;

            case R.id.action_unlock:
                settings.setUserButtonAction(AceEvent.UserAction.UNLOCK);
                break;

            case R.id.noaction:
                settings.setUserButtonAction(AceEvent.UserAction.NO_ACTION);
                break;
        }
        presenter.handleEvent(settings);
    }

    private void onLockTypeChanged(RadioGroup group, int id) {
        final int lockTypeId = lockTypeGroup.getCheckedRadioButtonId();

        // Hold time is visible for latch and latch plus only, the same rule showSettings applies
        // when it first fills the screen.
        switch (lockTypeId) {
            case R.id.locklatch:
                setHoldTimeVisibility(View.VISIBLE);
                settings.setLatchType(AceEvent.LatchType.LATCH);
                break;

            case R.id.locklatchplus:
                setHoldTimeVisibility(View.VISIBLE);
                settings.setLatchType(AceEvent.LatchType.LATCH_PLUS);
                break;

            case R.id.locknormal:
                setHoldTimeVisibility(View.GONE);
                settings.setLatchType(AceEvent.LatchType.NORMAL);
                break;

            case R.id.locksecurity:
                setHoldTimeVisibility(View.GONE);
                settings.setLatchType(AceEvent.LatchType.SECURITY);
                break;

            case R.id.lockspring:
                setHoldTimeVisibility(View.GONE);
                settings.setLatchType(AceEvent.LatchType.SPRING);
                break;
        }
        presenter.handleEvent(settings);
    }

    private void onSoundChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the switch onto two of the three sound types, ON and OFF.
        if (isChecked) {
            settings.setSoundType(AceEvent.SoundType.ON);
        } else {
            settings.setSoundType(AceEvent.SoundType.OFF);
        }
        presenter.handleEvent(settings);
    }

    private void onSoundWarningChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setSoundWarningLowBattery(isChecked);
        presenter.handleEvent(settings);
    }

    private void onLightWarningChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setLightWarningLowBattery(isChecked);
        presenter.handleEvent(settings);
    }

    private void onMagneticSensorChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setMagneticSensorEnabled(isChecked);
        presenter.handleEvent(settings);
    }

    private void onClearBlacklistChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the box clears the address. Unchecking leaves the field as it is.
        if (isChecked) {
            blacklistAddressInput.setText("");
        }
    }

    /**
     * Keeps the hold time input and its label visible or hidden together.
     */
    private void setHoldTimeVisibility(int visibility) {
        holdTimeInput.setVisibility(visibility);
        holdTimeLabel.setVisibility(visibility);
    }

    private void onApplyClick(View v) {
        // Reached from the BT confirmation dialog. The settings go first, then the installation
        // type and saveNewLock.
        presenter.applySettings(settings);
        sendInstallationState();
    }

    private void sendInstallationState() {
        // A hidden installation group always sends tab index 0. If the group is visible but
        // nothing is checked, no tab index is sent, but saveNewLock is still called.
        if (installationGroup.getVisibility() == View.VISIBLE) {
            final int checkedInstallationId = installationGroup.getCheckedRadioButtonId();

            switch (checkedInstallationId) {
                case R.id.personal:
                    // Personal maps to 1 and shared to 0, matching the numbers showLockInfo reads.
                    presenter.setInstallationType(1);
                    break;

                case R.id.shared:
                    presenter.setInstallationType(0);
                    break;
            }
        } else {
            presenter.setInstallationType(0);
        }
        presenter.saveNewLock();
    }

    @Override
    public void onViewReady() {
        // The message is shown only when the stored code equals UpdateState.REGISTER. It uses the
        // helper's show path, not showLoading.
        if (resultCode == UpdateState.REGISTER) {
            progressHelper.show(R.string.lock_registration_canceled);
        }
    }

    @Override
    public void askToActivateGearLock() {
        // Proceed runs onSaveClick, and cancel sends nothing.
        new MasterDialog(getActivity())
                .setMessage(R.string.add_lock_activate_gearlock)
                .setPrimaryButton(R.string.proceed, (view -> {
                    LockSettingsFragment.this.onSaveClick(view);
                }), true)
                .setCancelButton(R.string.cancel)
                .show2();
    }

    private void onLockNameClick(View v) {
        final MasterDialog dialog = new MasterDialog(getActivity());
        dialog.setTitle(R.string.edit_lock_name);
        // The dialog input is pre-filled with the current label text, so unchanged text is saved
        // again as it is.
        String lockName = lockNameText.getText().toString();

        dialog.inputText.setVisibility(View.VISIBLE);
        dialog.inputText.setText(lockName);

        // A null cancel listener is set, and the save handler decides whether to close the dialog.
        dialog.setCancelListener((MasterDialog.DialogCancelListener) null).setPrimaryButton(R.string.save, (view -> {
            LockSettingsFragment.this.saveLockName(dialog, view);
        }), false).show2();
    }

    private void onHeaderClick(View v) {
        if (settingsLayout.getVisibility() == View.GONE) {
            // Expand: grow the settings from 1px to their measured height
            final View content = settingsLayout;
            // The content is measured while still hidden to get the target height. It then starts
            // at 1 pixel and is made visible so the animation can grow it.
            content.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int measuredHeight = content.getMeasuredHeight();
            content.getLayoutParams().height = 1;
            content.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the end the height switches to WRAP_CONTENT, so later content changes
                    // resize normally. Before that, a measured height of 600 at half time gives
                    // 300.
                    content.getLayoutParams().height = interpolatedTime == 1.0F
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (measuredHeight * interpolatedTime);
                    content.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            // The duration in milliseconds equals the height in dp. For example, 600 px at density
            // 2.0 gives 300 ms, and at density 3.0 gives 200 ms.
            animation.setDuration((int) (measuredHeight / content.getContext().getResources().getDisplayMetrics().density));
            content.startAnimation(animation);
            ((ImageView) headerLayout.findViewById(R.id.expandimage)).setImageResource(R.drawable.ic_list_arrow_right);
        } else {
            // Collapse: shrink the settings to nothing, then hide them
            final View content = settingsLayout;
            // Uses the last measured height, which is the current expanded size.
            final int measuredHeight = content.getMeasuredHeight();
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the end the view is hidden instead of being set to height 0. The expand
                    // path resets the height to 1 before growing it.
                    if (interpolatedTime == 1.0F) {
                        content.setVisibility(View.GONE);
                        return;
                    }
                    // The height shrinks linearly. For example, 600 at a quarter of the time gives
                    // 600 - 150 = 450.
                    content.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
                    content.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration((int) (measuredHeight / content.getContext().getResources().getDisplayMetrics().density));
            content.startAnimation(animation);
            ((ImageView) headerLayout.findViewById(R.id.expandimage)).setImageResource(R.drawable.ic_list_arrow_down);
        }
    }

    /**
     * A no-op click handler for dialogs whose button needs no action beyond its own behaviour.
     */
    private static void ignoreClick(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lock_settings;
    }

    @Override
    public String getScreenName() {
        return "Lock Settings";
    }

    @Override
    public boolean shouldHideToolbar() {
        // The toolbar is hidden, and setTitle writes the title into the layout's own TitleBar.
        return true;
    }
}
