/*
 * Runs RFID tag registration for one person inside a dialog, with no layout of its own.
 * setupDialog sets the title and prompt, then calls onViewCreated itself, which registers this
 * fragment as a message view and loads the person. Scanned tags arrive at onRfidScanned and go to
 * the presenter, which answers through the LoginView methods that rewrite the dialog message and
 * set its buttons. Button taps call back into the presenter to register the tag as primary or
 * secondary.
 */
package se.dravavia.tesapp.fragments.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.LoginPresenter;
import se.dravavia.tesapp.messages.LoginView;
import se.dravavia.tesapp.views.dialogs2.MasterDialog.DialogCancelListener;

public final class RfidRegistrationFragment extends FlaggedPresenterFragment<LoginPresenter, LoginView> implements LoginView, MessageView {

    public static RfidRegistrationFragment newInstance(String personId) {

        RfidRegistrationFragment fragment = new RfidRegistrationFragment();
        Bundle args = new Bundle();
        args.putString("person_id", personId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // No layout; all content lives in the dialog set up in setupDialog.
        return 0;
    }

    @Override
    public void initViews(View mainView) {

    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void setupDialog(Bundle savedInstanceState) {
        dialog.setTitle(R.string.register_rfid);
        // The cast picks the DialogCancelListener overload for the null argument.
        dialog.setMessage(R.string.put_phn_against_tag).setCancelButton((DialogCancelListener) null);
        dialog.stackButtons();
        // Called by hand with a null view so registration and person loading happen once the
        // dialog is ready.
        onViewCreated(null, savedInstanceState);
    }

    @Override
    public void showTagAlreadyRegistered(String scannedTag) {
        String format = String.format(getString(R.string.tag_scanned), scannedTag) + "\n\n" + getString(R.string.tag_already_registered_here);

        dialog.setMessage(format);
    }

    @Override
    public void showRegisterButton() {
        dialog.setPrimaryButton(R.string.register_tag, this::onRegisterTagClick, true);
    }

    private void onRegisterTagClick(View view) {
        presenter.registerPrimaryTag();
    }

    @Override
    public void hideButtons() {
        dialog.primaryButton.setVisibility(View.GONE);
        dialog.hideSecondaryButton();
    }

    @Override
    public void showRegistrationSent() {
        showInfoMessage(getString(R.string.rfid_registration_sent));
    }

    @Override
    public void showScannedTag(String tag, String rfid, String rfidSecond, String personIdOtherWithRfid) {
        StringBuilder result = new StringBuilder();



        // The warning about another person comes first, then the scanned tag.
        if (!TextUtils.isEmpty(personIdOtherWithRfid)) {
            result.append(getString(R.string.tag_registered_on_another_person, personIdOtherWithRfid));
            result.append("\n\n");
        }

        result.append(getString(R.string.tag_scanned, tag)).append("\n\n");

        // The registered tags are listed only when a primary tag exists; an empty secondary shows
        // the no_tag_registered text.
        if (!TextUtils.isEmpty(rfid)) {
            result.append(getString(R.string.rfids_registered)).append("\n")
                    .append(getString(R.string.primary_rfid, TextUtils.isEmpty(rfid) ? getString(R.string.no_tag_registered) : rfid)).append("\n\n")
                    .append(getString(R.string.secondary_rfid, TextUtils.isEmpty(rfidSecond) ? getString(R.string.no_tag_registered) : rfidSecond));
        }

        dialog.setMessage(result.toString());
    }

    @Override
    public void onRfidScanned(String rfid) {
        presenter.onTagScanned(rfid);
    }

    @Override
    public void onYubicoScanned(String errorMessage) {
        // A scanned Yubico key is not used; a hint is shown instead.
        showHint(R.string.yubico_not_supported);
    }

    @Override
    public void showSecondaryRegisterButton() {
        dialog.setSecondaryButton(R.string.register_rfid_secondary, this::onSecondaryRegisterClick);
    }

    private void onSecondaryRegisterClick(View view) {
        presenter.registerSecondaryTag();
    }

    @Override
    public String getScreenName() {
        return "RFID Registration";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment with the inherited view as a MessageView; onDestroyView removes
        // it, so the two calls must stay paired.
        this.view.addMessageView((MessageView) this);
        // The "person_id" key must match the one newInstance writes.
        presenter.loadPerson(getArguments().getString("person_id"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.view.removeMessageView(this);
    }
}
