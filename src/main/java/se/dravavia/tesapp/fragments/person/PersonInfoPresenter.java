/*
 * Loads a person from the data manager and pushes its details, relatives, alarm code, info box and
 * role-based buttons into the PersonInfoView. loadPerson must run first, since every click method
 * reads the person field it sets. The click methods turn the stored person into navigation calls
 * on the inherited lockManager.
 */
package se.dravavia.tesapp.fragments.person;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Relative;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.fragments.base.BaseCameraPresenter;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.ListPresenter2;
import se.dravavia.tesapp.messages.PersonInfoView;
import se.dravavia.tesapp.views.personinfo.PersonInfoBinder;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

/**
 * Presenter for person navigation and info screen. Manages communication between data manager
 * and the view.
 */
public final class PersonInfoPresenter extends BaseCameraPresenter<PersonInfoView> implements ListPresenter2 {

    /**
     * Same object passed to the superclass as accessControl, kept here for role checks.
     */
    private AccessControl roleChecker;

    public PersonInfoPresenter(DataManager dataManager, Navigator navigator, AccessControl accessControl, ServerDataLoader serverDataLoader) {
        super(navigator, dataManager, serverDataLoader, accessControl);
        roleChecker = accessControl;
    }

    @Override
    public void loadPerson(String id) {
        // A null result makes the calls on person below throw.
        person = dataManager.getPerson(id);
        setPerson(person);

        if (roleChecker.hasRole(Role.CameraViewer) && person.isHasCamera()) {
            view.showCameraButton();
        }

        view.showSsn(person.getSSN());
        // Builds the second address line; zip "123 45" and city "Town" give "123 45 Town", and a
        // null part prints as "null".
        String zip = String.format("%s %s", person.getZipCode(), person.getCity());
        view.showAddress(person.getAddress(), zip);

        List<RelativeItem> relatives = new ArrayList<>();
        for (Relative relative : person.getRelatives()) {
            relatives.add(new RelativeItem(relative));
        }
        view.showRelatives(relatives);

        if (!TextUtils.isEmpty(person.getAlarmCode())) {
            view.showAlarmCode(person.getAlarmCode());
        }

        PersonInfoBinder infoBox = new PersonInfoBinder(person);
        view.showInfoBox(infoBox);

        // Role checks are made for this particular person, not just for the user.
        if (roleChecker.hasRoleForPerson(Role.RegisterRfid, person)) {
            view.showRegisterNfcButton();
        }

        if (roleChecker.hasRoleForPerson(Role.LockInstall, person)) {
            view.showLockSettingsButton();
        }
    }

    @Override
    public void callRelative(RelativeItem relative) {
        // Goes through the same call info screen as callPerson, using the relative's phone list
        // and name.
        lockManager.navigateToCallInfo(relative.phones, relative.name);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void detachView2() {

    }

    @Override
    public void callPerson() {
        List<String> list = new ArrayList<>();
        list.add(person.getPhoneNo());
        list.add(person.getMobilePhone());
        // Drops missing and empty numbers; phone null and mobile "555" leave ["555"], and two
        // blanks leave an empty list.
        list.removeAll(Arrays.asList(null, ""));
        lockManager.navigateToCallInfo(list, person.getName());
    }

    @Override
    public void showImportantInfo() {
        // The third argument is the no_important_info text, paired with the health text the same
        // way showRoadDescription pairs no_route_desc.
        lockManager.navigateToAlert(R.string.important_info, person.getHealthInformation(), R.string.no_important_info);
    }

    @Override
    public void showRoadDescription() {
        lockManager.navigateToAlert(R.string.road_description, person.getRouteDescription(), R.string.no_route_desc);
    }

    @Override
    public void openLockSettings() {
        lockManager.navigateToLockSettingsActivity(person.getID());
    }

    @Override
    public void openRfidRegistration() {
        lockManager.navigateToRegisterRfid(person.getID());
    }

    @Override
    public void showAddressOnMap() {
        lockManager.showMapAddress(person.getAddress(), person.getZipCode(), person.getCity());
    }

    @Override
    public boolean isAlarmActive() {
        // Always false for this screen.
        return false;
    }
}
