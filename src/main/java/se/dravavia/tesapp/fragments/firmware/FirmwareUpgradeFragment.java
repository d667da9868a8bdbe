/*
 * Shows a progress dialog that cannot be dismissed by accident while a lock's firmware is upgraded
 * by the injected ProfilePresenter. newInstance stores the device address in the arguments.
 * initViews passes that address to the presenter through setName, builds the views, and only then
 * calls saveProfile, which starts the upgrade. This order means the views already exist when
 * progress callbacks arrive. The presenter then drives the screen through showProgress,
 * hideCancelButton and closeScreen, and the Cancel button forwards to the presenter's cancelEdit.
 */
package se.dravavia.tesapp.fragments.firmware;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ProfilePresenter;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.messages.SelectView;

public final class FirmwareUpgradeFragment extends FlaggedPresenterFragment<ProfilePresenter, SelectView> implements SelectView {

    private ProgressBar progressBar;
    private TextView percentageView;
    private TextView messageView;

    /**
     * initViews reads the address back under the same "device_address" key, so the two places must
     * keep that key identical.
     */
    public static FirmwareUpgradeFragment newInstance(String address) {
        FirmwareUpgradeFragment fragment = new FirmwareUpgradeFragment();
        Bundle bundle = new Bundle();

        bundle.putString("device_address", address);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void initViews(final View view) {
        // setName must run before saveProfile below, because the presenter loads the lock record
        // here and saveProfile uses it.
        presenter.setName(getArguments().getString("device_address"));
        progressBar = view.findViewById(R.id.upgrade_progress);
        progressBar.setIndeterminate(false);

        dialog.setTitle(R.string.upgrade_title);
        dialog.setCancelButton(R.string.cancel, this::cancelUpgrade);
        // Both the wrapper's flag and the underlying Android dialog are made non-cancelable, so
        // Back and outside touches do not close it; leaving goes through the Cancel button and the
        // presenter.
        dialog.cancelable = false;
        dialog.dialog.setCancelable(false);

        percentageView = view.findViewById(R.id.percentage);
        percentageView.setText(getString(R.string.progress_percentage, 0));

        messageView = view.findViewById(R.id.download_message);
        messageView.setText(R.string.alert_firmwareupgrade_message);

        presenter.saveProfile();
    }

    private void cancelUpgrade() {
        presenter.cancelEdit();
    }

    @Override
    public void showProgress(int percentage) {
        // The same value goes to the label and the bar; for example 42 gives the
        // progress_percentage text for 42 and sets the bar to 42.
        percentageView.setText(getString(R.string.progress_percentage, percentage));
        progressBar.setProgress(percentage);
    }

    @Override
    public void hideCancelButton() {
        // The null check lets the presenter call this even when no dialog wrapper is present,
        // without failing.
        if (dialog != null) {
            dialog.hideCancelButton();
        }
    }

    @Override
    public void closeScreen() {
        dismiss();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public String getScreenName() {
        return "Upgrade Lock";
    }
}
