package se.dravavia.tesapp.navigation;

import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.alarmhistory.AlarmHistoryFragment;
import se.dravavia.tesapp.fragments.alarm.list.AlarmListFragment;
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
 * One visit overload per fragment or dialog type. Java picks the overload from the argument's
 * static type at compile time, so a caller must pass the concrete class. A caller holding only a
 * Fragment or a base type cannot reach any of these methods. Adding a new fragment type means
 * declaring its overload here, and every class that implements this interface must then implement
 * it too.
 */
public interface FragmentComponent {

    void visit(PersonnelActivityFragment fragment);
    void visit(AlarmHistoryFragment fragment);
    void visit(AlarmFragment fragment);
    void visit(AlarmListFragment fragment);
    void visit(ChatFragment fragment);
    void visit(ColleaguesFragment fragment);
    void visit(LockHistoryFragment fragment);
    void visit(LockInstallFragment fragment);
    void visit(LockListFragment fragment);
    void visit(LockSearchFragment fragment);
    void visit(LockSettingsFragment fragment);
    void visit(FirmwareUpgradeFragment fragment);
    void visit(AppDownloadFragment fragment);
    void visit(LoginFragment fragment);
    void visit(LoginSettingsFragment fragment);
    void visit(LssWorkShiftFragment fragment);
    void visit(LssStartFragment fragment);
    void visit(MessageDialog fragment);
    void visit(MessageListFragment fragment);
    void visit(PersonInfoFragment fragment);
    void visit(RfidRegistrationFragment fragment);
    void visit(ServiceSelectionFragment fragment);
    void visit(SettingsFragment fragment);

    /**
     * These overloads are declared like the ones above. Every implementer has to supply a body for
     * each of them as well.
     */
    void visit(PersonListFragment fragment);
    void visit(MainFragment fragment);
    void visit(TimelineFragment fragment);
    void visit(ApproveTimelineFragment fragment);
    void visit(TimelineFragment2 fragment);
    void visit(MainTabletFragment fragment);
    void visit(PersonSelectionFragment fragment);
    void visit(VisitEditFragment fragment);
    void visit(RelayPlaybackDialog fragment);
    void visit(RelayRecordFragment fragment);
    void visit(VisitFragment fragment);
}
