/*
 * Shows one person's details in a list header above a list of their relatives, with optional
 * camera, NFC and lock settings buttons. newInstance stores the person id, initViews builds the
 * header and the adapter, and onPresenterAttached passes the id to the presenter's loadPerson. The
 * presenter then pushes data back through the PersonInfoView methods, which fill text views or
 * reveal hidden buttons. Each click handler forwards straight to one presenter method, so the
 * screen keeps no person data of its own.
 */
package se.dravavia.tesapp.fragments.person;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.base.CameraFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ListPresenter2;
import se.dravavia.tesapp.messages.PersonInfoView;
import se.dravavia.tesapp.views.personinfo.PersonInfoBinder;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

/**
 * Person info screen: a list of relatives under a header with the person's details. The presenter
 * fills header and list through the PersonInfoView callbacks triggered from onPresenterAttached().
 */
public final class PersonInfoFragment extends CameraFragment<ListPresenter2, PersonInfoView> implements PersonInfoView {

    /**
     * Inflated on its own and added to the list as a header, so it scrolls with the relatives;
     * showInfoBox binds into it later.
     */
    private View headerView;

    private TextView zipCodeView;
    private TextView addressView;
    private TextView nameView;
    private TextView socialSecurityView;
    private TextView alarmCodeView;
    private TextView cameraView;
    private View mapsView;

    /**
     * Container for the two optional buttons; set visible by either showRegisterNfcButton or
     * showLockSettingsButton.
     */
    private View bottomActionBar;
    private View lockSettingsView;
    private View registerNfcView;

    private RelativesAdapter relativesAdapter;

    /**
     * The id travels in the arguments under "PERSON_ID" and is read back in onPresenterAttached(),
     * so both keys must match.
     */
    public static PersonInfoFragment newInstance(String personId) {

        PersonInfoFragment fragment = new PersonInfoFragment();
        Bundle args = new Bundle();
        args.putString("PERSON_ID", personId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    @Override
    public void initViews(View mainView) {
        // Inflated with no parent; the list becomes its parent through addHeaderView below.
        headerView = View.inflate(getActivity(), R.layout.fragment_person_info_header, null);
        nameView = headerView.findViewById(R.id.name);
        socialSecurityView = headerView.findViewById(R.id.social_security_nbr);
        alarmCodeView = headerView.findViewById(R.id.alarm_code);
        addressView = headerView.findViewById(R.id.address);
        zipCodeView = headerView.findViewById(R.id.zip_code);
        cameraView = headerView.findViewById(R.id.camera);
        mapsView = headerView.findViewById(R.id.maps);
        mapsView.setOnClickListener(this::onMapsClick);
        ListView list = mainView.findViewById(R.id.list);
        // The header is added before setAdapter, which older ListView versions require, and it
        // takes list position 0 ahead of the relatives.
        list.addHeaderView(headerView);
        cameraView.setOnClickListener(this::onCameraClick);
        // The method reference reads presenter right here, so presenter must already be set when
        // initViews runs or this line throws.
        relativesAdapter = new RelativesAdapter(getActivity(), presenter::callRelative);
        list.setAdapter(relativesAdapter);

        headerView.findViewById(R.id.call_layout).setOnClickListener(this::onCallClick);
        headerView.findViewById(R.id.important_info).setOnClickListener(this::onImportantInfoClick);
        headerView.findViewById(R.id.directions).setOnClickListener(this::onDirectionsClick);

        bottomActionBar = mainView.findViewById(R.id.bottom_actionbar);
        lockSettingsView = mainView.findViewById(R.id.lock_settings);

        registerNfcView = mainView.findViewById(R.id.register_nfc_tag);
    }

    private void onMapsClick(View view) {
        presenter.showAddressOnMap();
    }

    private void onCameraClick(View view) {
        presenter.refreshCamera();
    }

    private void onCallClick(View view) {
        presenter.callPerson();
    }

    private void onImportantInfoClick(View view) {
        presenter.showImportantInfo();
    }

    private void onDirectionsClick(View view) {
        presenter.showRoadDescription();
    }

    @Override
    public void onPresenterAttached() {
        // Without arguments set, as newInstance does, getArguments() returns null and this throws.
        presenter.loadPerson(getArguments().getString("PERSON_ID"));
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public String getScreenName() {
        return "Person Info";
    }

    @Override
    public void showRelatives(List<RelativeItem> relatives) {
        relativesAdapter.addAll(relatives);
    }

    @Override
    public void showAddress(String address, String zipCode) {
        // A null or empty address shows the no_address text instead; the zip line is shown as
        // given.
        addressView.setText(TextUtils.isEmpty(address) ?
                getString(R.string.no_address) : address);
        zipCodeView.setText(zipCode);
    }

    @Override
    public void showAlarmCode(String alarmCode) {
        // The alarm code view is made visible here, and the presenter calls this only for a
        // non-empty code.
        alarmCodeView.setVisibility(View.VISIBLE);
        alarmCodeView.setText(getString(R.string.alarm_code, alarmCode));
    }

    @Override
    public void showSsn(String ssn) {
        socialSecurityView.setText(ssn);
    }

    @Override
    public void showInfoBox(PersonInfoBinder personInfoBinder) {
        // bind returns whether the info box was filled; on false the lock info is hidden and the
        // address box gets the plain rounded white background instead.
        if (!personInfoBinder.bind(getActivity(), headerView)) {
            headerView.findViewById(R.id.lock_info).setVisibility(View.GONE);
            headerView.findViewById(R.id.address_box).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_white_bg));
        }
    }

    @Override
    public void showRegisterNfcButton() {
        bottomActionBar.setVisibility(View.VISIBLE);
        registerNfcView.setVisibility(View.VISIBLE);
        // The click listener is attached only once the button is revealed.
        registerNfcView.setOnClickListener(this::onRegisterNfcClick);
    }

    private void onRegisterNfcClick(View view) {
        presenter.openRfidRegistration();
    }

    @Override
    public void showLockSettingsButton() {
        // Shown only for the LockInstall role. This and showRegisterNfcButton both reveal the bottom bar, so
        // either or both buttons may show.
        bottomActionBar.setVisibility(View.VISIBLE);
        lockSettingsView.setVisibility(View.VISIBLE);

        lockSettingsView.setOnClickListener(this::onLockSettingsClick);
    }

    private void onLockSettingsClick(View view) {
        presenter.openLockSettings();
    }

    @Override
    public void showCameraButton() {
        // The presenter calls this only for users with the CameraViewer role and persons that have
        // a camera.
        cameraView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }
}
