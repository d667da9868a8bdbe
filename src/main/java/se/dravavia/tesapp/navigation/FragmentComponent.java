/*
 * Declares 34 inject overloads, one per screen class, covering fragments and the two dialog types
 * MessageDialog and RelayPlaybackDialog.
 */
package se.dravavia.tesapp.navigation;

import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryFragment;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.fragments.chat.ChatFragment;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesFragment;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradeFragment;
import se.dravavia.tesapp.fragments.lock.history.LockHistoryFragment;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallFragment;
import se.dravavia.tesapp.fragments.lockinstall2.LockSettingsFragment;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.fragments.locklist.LockListFragment;
import se.dravavia.tesapp.fragments.login.AppDownloadFragment;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.fragments.login.LoginSettingsFragment;
import se.dravavia.tesapp.fragments.lss.start.LssStartFragment;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftFragment;
import se.dravavia.tesapp.fragments.main.MainFragment;
import se.dravavia.tesapp.fragments.main.person.PersonListFragment;
import se.dravavia.tesapp.fragments.main.timeline.ApproveTimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment2;
import se.dravavia.tesapp.fragments.maintablet.MainTabletFragment;
import se.dravavia.tesapp.fragments.messages.MessageDialog;
import se.dravavia.tesapp.fragments.messages.MessageListFragment;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;
import se.dravavia.tesapp.fragments.person.RfidRegistrationFragment;
import se.dravavia.tesapp.fragments.personnelactivity.PersonnelActivityFragment;
import se.dravavia.tesapp.fragments.persons.PersonSelectionFragment;
import se.dravavia.tesapp.fragments.relay.RelayPlaybackDialog;
import se.dravavia.tesapp.fragments.relay.RelayRecordFragment;
import se.dravavia.tesapp.fragments.relay.VisitEditFragment;
import se.dravavia.tesapp.fragments.relay.VisitFragment;
import se.dravavia.tesapp.fragments.service.ServiceSelectionFragment;
import se.dravavia.tesapp.fragments.settings.SettingsFragment;

/**
 * One inject overload per fragment or dialog type. Java picks the overload from the argument's
 * static type at compile time, so a caller must pass the concrete class. A caller holding only a
 * Fragment or a base type cannot reach any of these methods. Adding a new fragment type means
 * declaring its overload here, and every class that implements this interface must then implement
 * it too.
 */
public interface FragmentComponent {

    /**
     * The overloads differ only in parameter type, so declaring the same class twice would not
     * compile; each type appears exactly once.
     */
    void inject(PersonnelActivityFragment fragment);
    void inject(AlarmHistoryFragment fragment);
    void inject(AlarmFragment fragment);
    void inject(AlarmListFragment fragment);
    void inject(ChatFragment fragment);
    void inject(ColleaguesFragment fragment);
    void inject(LockHistoryFragment fragment);
    void inject(LockInstallFragment fragment);
    void inject(LockListFragment fragment);
    void inject(LockSearchFragment fragment);
    void inject(LockSettingsFragment fragment);
    void inject(FirmwareUpgradeFragment fragment);
    void inject(AppDownloadFragment fragment);
    void inject(LoginFragment fragment);
    void inject(LoginSettingsFragment fragment);
    void inject(LssWorkShiftFragment fragment);
    void inject(LssStartFragment fragment);
    /**
     * MessageDialog is a dialog class, yet it reuses the parameter name fragment; only the
     * declared type affects which overload is chosen.
     */
    void inject(MessageDialog fragment);
    void inject(MessageListFragment fragment);
    void inject(PersonInfoFragment fragment);
    void inject(RfidRegistrationFragment fragment);
    void inject(ServiceSelectionFragment fragment);
    void inject(SettingsFragment fragment);

    /**
     * The main-screen, timeline, person-selection and visit/relay screens are grouped below; the
     * order of declarations has no effect on overload resolution.
     */
    void inject(PersonListFragment fragment);
    void inject(MainFragment fragment);
    void inject(TimelineFragment fragment);
    void inject(ApproveTimelineFragment fragment);
    /**
     * TimelineFragment and TimelineFragment2 each have their own overload. If one extended the
     * other, a call with the subclass type would still pick its own overload as the most specific.
     */
    void inject(TimelineFragment2 fragment);
    void inject(MainTabletFragment fragment);
    void inject(PersonSelectionFragment fragment);
    void inject(VisitEditFragment fragment);
    /**
     * RelayPlaybackDialog is the second dialog type here; like the fragments, it must be passed
     * with its concrete static type to reach this overload.
     */
    void inject(RelayPlaybackDialog fragment);
    void inject(RelayRecordFragment fragment);
    void inject(VisitFragment fragment);
}
