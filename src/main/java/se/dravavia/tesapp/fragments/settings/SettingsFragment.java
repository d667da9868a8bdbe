/*
 * The settings screen view. initViews finds the views and binds a SettingsAdapter to each of the
 * two lists, both hidden at first. The presenter then fills the screen through the SettingsView
 * callbacks: ticking rows, adding the alarm settings row, opening the sound dialog, and filling in
 * device and version text. The sound dialog reports enable changes through AlarmEnabledListener.
 * onResume redraws the last sound adapter. The callbacks touch views found in initViews, so it
 * must run before the presenter calls back.
 */
package se.dravavia.tesapp.fragments.settings;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.ChangePasswordActivity;
import se.dravavia.tesapp.callbacks.UserSettingsPresenter;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.managers.navigation.AlarmSoundAdapter;
import se.dravavia.tesapp.messages.SettingsView;
import se.dravavia.tesapp.util.ViewUtils;
import se.dravavia.tesapp.views.personinfo.AlarmItem;

/**
 * Settings screen with two lists of AlarmItem rows. A click on an arrow-list row goes to
 * presenter.openRow, and a click on a check-list row goes to presenter.toggleSetting. Both pass the
 * row's titleRes, so title string ids double as action keys.
 */
public final class SettingsFragment extends FlaggedPresenterFragment<UserSettingsPresenter,SettingsView> implements SettingsView {

    private TextView primaryAddressText;
    private TextView secondaryAddressText;
    private TextView secondaryLabelText;

    private List<AlarmItem> checkItems = new ArrayList<>();

    /**
     * Passes the sound dialog's enable switch to presenter.setEnabled, which stores it for the
     * user and saves it remotely.
     */
    private class AlarmEnabledListener implements AlarmConfigureDialog.OnEnabledChangeListener {
        @Override
        public void onEnabledChanged(boolean enabled) {
            presenter.setEnabled(enabled);
        }
    }

    private List<AlarmItem> arrowItems = new ArrayList<>();
    private SettingsAdapter checkAdapter;
    private SettingsAdapter arrowAdapter;
    private ListView checkList;

    private ListView arrowList;

    private TextView phoneNumberText;
    private TextView phoneNameText;
    private TextView versionText;
    private TextView buildText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void setRowChecked(int type, boolean enabled) {
        // Finds the row by its title id and updates only the first match. If no row matches, the
        // list is still redrawn unchanged.
        for (AlarmItem item : checkItems) {
            if (item.titleRes == type) {
                item.checked = enabled;
                break;
            }
        }
        checkAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAlarmSettingsRow() {
        // Reveals the arrow list and appends one default AlarmItem, so each call adds another row.
        // The height is recomputed after the adapter is notified, so it counts the new row.
        arrowList.setVisibility(View.VISIBLE);
        arrowItems.add(new AlarmItem());
        arrowAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnChildren(arrowList);
    }

    @Override
    public void showVersion(String version) {
        versionText.setText(version);
    }

    /**
     * Set by the latest showAlarmSounds call so onResume can redraw it. It is null until the sound
     * dialog has opened once.
     */
    private AlarmSoundAdapter alarmSoundAdapter;

    @Override
    public void showAlarmSounds(List<AlarmSound> alarmSoundList, boolean isAlarmMuted) {
        alarmSoundAdapter = new AlarmSoundAdapter(getActivity(), alarmSoundList);
        AlarmConfigureDialog dialog = new AlarmConfigureDialog(getActivity(), alarmSoundAdapter, isAlarmMuted, new AlarmEnabledListener());
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (alarmSoundAdapter != null)
            alarmSoundAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDeviceInfo(String phoneName, String number, String primary, String secondary) {
        // A null or empty phone name falls back to the not-available string.
        if (TextUtils.isEmpty(phoneName)) {
            phoneNameText.setText(getString(R.string.not_avilable));
        } else {
            phoneNameText.setText(phoneName);
        }

        phoneNumberText.setText(number);
        primaryAddressText.setText(primary);

        // The secondary address and its label appear only when a value is given; this method never
        // hides them.
        if (!TextUtils.isEmpty(secondary)) {
            secondaryAddressText.setText(secondary);
            secondaryAddressText.setVisibility(View.VISIBLE);
            secondaryLabelText.setVisibility(View.VISIBLE);
        }

        // Shows the Android OS release string, not the app version.
        buildText.setText(Build.VERSION.RELEASE);
    }

    @Override
    public void openChangePassword() {
        ChangePasswordActivity.start(getActivity());
    }

    @Override
    public void initViews(View view) {

        // Both lists start hidden, and only the arrow list is revealed here, through
        // showAlarmSettingsRow.
        arrowList = view.findViewById(R.id.list_settings_arrow);
        arrowList.setVisibility(View.GONE);
        arrowAdapter = new SettingsAdapter(getActivity(), arrowItems);
        arrowList.setAdapter(arrowAdapter);
        arrowList.setOnItemClickListener((parent, v, position, id) -> {
            AlarmItem item = (AlarmItem) arrowAdapter.getItem(position);
            presenter.openRow(item.titleRes);
        });

        checkList = view.findViewById(R.id.list_settings_check);
        checkList.setVisibility(View.GONE);
        checkAdapter = new SettingsAdapter(getActivity(), checkItems);
        checkList.setAdapter(checkAdapter);
        checkList.setOnItemClickListener((parent, v, position, id) -> {
            AlarmItem item = (AlarmItem) checkAdapter.getItem(position);
            presenter.toggleSetting(item.titleRes);
        });

        phoneNumberText = view.findViewById(R.id.phone_nbr);
        phoneNameText = view.findViewById(R.id.phone_name);
        primaryAddressText = view.findViewById(R.id.primary_address);
        secondaryLabelText = view.findViewById(R.id.secondary_label);
        secondaryAddressText = view.findViewById(R.id.secondary_address);
        versionText = view.findViewById(R.id.version);
        buildText = view.findViewById(R.id.android_build_text);
    }

    @Override
    public String getScreenName() {
        return "User Settings";
    }
}
