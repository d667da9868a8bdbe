/*
 * Declares the members-injection entry points for receivers, services, a dialog fragment and the
 * drawer controller, objects the graph does not construct itself. Each overload fills the
 * injectable fields of the instance passed in, so callers must invoke it before those fields are
 * read. ApplicationComponent extends this interface, which lets the application-wide component
 * serve all of these types.
 */
package se.dravavia.tesapp.component;

import se.dravavia.tesapp.background.receivers.AlarmReminderReceiver;
import se.dravavia.tesapp.background.receivers.BeaconBatteryReceiver;
import se.dravavia.tesapp.background.receivers.BootReceiver;
import se.dravavia.tesapp.background.receivers.FinishPresenceReminderReceiver;
import se.dravavia.tesapp.background.receivers.PresenceReminderReceiver;
import se.dravavia.tesapp.background.receivers.SMSReceiver;
import se.dravavia.tesapp.background.services.AlarmRevokeService;
import se.dravavia.tesapp.background.services.AppGcmListenerService;
import se.dravavia.tesapp.background.services.AppRegistrationIntentService;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.background.services.KeepAliveService;
import se.dravavia.tesapp.background.services.RequestMessageService;
import se.dravavia.tesapp.fragments.UnsentMessagesDialog;
import se.dravavia.tesapp.views.drawer.DrawerController;

public interface AppInjector {
    /**
     * Overloads are picked by the argument's static type at compile time, so the instance must be
     * passed as one of the exact types listed here.
     */
    void inject(AlarmReminderReceiver recv);

    void inject(BeaconBatteryReceiver recv);

    void inject(BootReceiver recv);

    void inject(FinishPresenceReminderReceiver recv);

    void inject(PresenceReminderReceiver recv);

    void inject(SMSReceiver recv);

    void inject(AlarmRevokeService svc);

    void inject(AppGcmListenerService svc);

    void inject(AppRegistrationIntentService svc);

    void inject(BeaconService svc);

    void inject(KeepAliveService svc);

    void inject(RequestMessageService svc);

    void inject(UnsentMessagesDialog frg);

    void inject(DrawerController ctl);
}
