/*
 * Builds and posts the app's notifications: an ongoing status notification, a background message
 * reminder, chat notifications from colleagues, and the builder that AlarmPlayer also uses through
 * package access. On Android O and later the constructor creates two channels; buildNotification
 * puts ongoing notifications on the low-importance one and the rest on the default one. A map from
 * personnel code to id ties each colleague to one notification id, and setLoggedIn and
 * ignoreColleague cancel through it. The login flag, mute flag and ignored colleague persist
 * between calls and decide whether notifyColleagues posts at all.
 */
package se.dravavia.tesapp.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.util.ActivityResolver;

/**
 * Notification ids in use: 1338 for status, 90 for the group chat, 91 and from 94 upward per colleague,
 * 92 for messages, and 93 for the visit check posted by AlarmPlayer.
 */
public final class NotificationHelper {
    private static final int ID_NON_DISMISSABLE_RANGE_START = 90;
    final AccessControl session;
    final Context context;
    NotificationManager notificationManager;
    /**
     * Entries are only added, never removed, so a colleague keeps the same id for the lifetime of
     * this helper; the null key stands for the group notification.
     */
    private Map<String, Integer> notificationIds = new HashMap<>();
    private DataManager dataManager;
    private boolean loggedIn;
    private boolean chatMuted;
    private String ignoredPersonnelCode;
    /**
     * Raised for every built notification so each content PendingIntent gets its own request code,
     * and FLAG_CANCEL_CURRENT does not cancel another notification's intent.
     */
    private int nextRequestCode;
    /**
     * Called instead of posting when chat is muted or the only sender was the ignored colleague.
     */
    public OnShowListener listener;

    public interface OnShowListener {
        void onShow();
    }

    public NotificationHelper(Context context,
                       DataManager dataManager,
                       NotificationManager notificationManager,
                       AccessControl session) {

        this.context = context;
        this.dataManager = dataManager;
        this.notificationManager = notificationManager;
        this.session = session;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            NotificationChannel userNotifications = new NotificationChannel(
                    "channel_01", name, NotificationManager.IMPORTANCE_LOW);
            userNotifications.setShowBadge(false);

            NotificationChannel urgentNotifications = new NotificationChannel(
                    "channel_02", name, NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannels(
                    Arrays.asList(userNotifications, urgentNotifications));
        }
    }

    public void showStatusNotification() {
        notificationManager.notify(1338,
                buildLaunchNotification(getStatusText()));
    }

    /**
     * When logged out this gives the not-signed-in text; every logged-in case keeps the
     * nothing-new text.
     */
    public String getStatusText() {
        String notificationText = getString(R.string.notification_nothing_new);

        if (!loggedIn) {
            notificationText = getString(R.string.notification_not_signed_in);
        } else if (dataManager.isUsable()) {
        } else {
        }

        return notificationText;
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * The status is re-posted only on a real change, on the data manager thread. Cancelling runs
     * on each call while logged out, and the id map is kept, so the same ids are reused after the
     * next login.
     */
    public void setLoggedIn(boolean loggedIn) {

        if (this.loggedIn != loggedIn) {
            this.loggedIn = loggedIn;
            dataManager.runOnDataManagerThread(this::showStatusNotification);
        }

        if (!this.loggedIn) {
            for (Integer notificationId : notificationIds.values()) {
                notificationManager.cancel(notificationId);
            }
            cancelMessageNotification();
            notificationManager.cancel(93);
        }
    }

    public void cancelMessageNotification() {
        notificationManager.cancel(ID_NON_DISMISSABLE_RANGE_START + 2);
    }

    /**
     * Opens LoginActivity as the launcher entry; ongoing true makes the notification non-swipeable
     * and, on O and later, puts it on channel_01.
     */
    public Notification buildLaunchNotification(String contentText) {

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        return buildNotification(intent, contentText, true).build();
    }

    public void showMessageNotification(String contentText) {
        Intent intent = new Intent(context, ActivityResolver.resolveHomeActivity(session));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = buildNotification(intent, contentText, false)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        notificationManager.notify(92, notification);
    }

    /**
     * The caller's list is changed: the first colleague whose code matches the ignored code is
     * removed, and only that one.
     */
    public void notifyColleagues(List<ColleagueInfo> colleagues) {
        boolean ignoredColleaguePresent = false;

        if (ignoredPersonnelCode != null) {
            for (int i = 0; i < colleagues.size(); i++) {
                ColleagueInfo colleague = colleagues.get(i);

                if (colleague.getPersonnelCode().equals(ignoredPersonnelCode)) {
                    colleagues.remove(i);
                    ignoredColleaguePresent = true;
                    break;
                }
            }
        }

        // An empty list with no ignored colleague still posts the general chat text under the
        // group id.
        if (chatMuted || (colleagues.isEmpty() && ignoredColleaguePresent)) {
            if (listener != null) {
                listener.onShow();
            }
            return;
        }

        Intent intent = new Intent(context, ActivityResolver.resolveHomeActivity(session));
        intent.putExtra("NOTIFICATION_TO_COLLEAGUE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String text;

        if (!colleagues.isEmpty()) {
            text = buildColleagueText(colleagues);
            // The extra names the sender only when exactly one colleague remains; otherwise it is
            // null.
            String personnelCode = colleagues.size() == 1 ? colleagues.get(0).getPersonnelCode() : null;
            intent.putExtra("NOTIFICATION_FROM_A_COLLEAGUE", personnelCode);
        } else {
            text = getString(R.string.chat_notification_text);
        }

        Notification notification = buildNotification(intent, text, false)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();

        int id;

        if (colleagues.isEmpty() || colleagues.size() > 1) {
            id = ID_NON_DISMISSABLE_RANGE_START;
            // Putting the null key again overwrites the same entry, so the group adds at most one
            // to the map size.
            notificationIds.put(null, id);
        } else {
            String personnelCode = colleagues.get(0).getPersonnelCode();
            Integer idValue = notificationIds.get(personnelCode);

            if (idValue != null) {
                id = idValue;
            } else {
                // With an empty map the first colleague gets 91. Each stored code, the null group
                // key included, raises the next id by one, skipping 92 and 93.
                id = ID_NON_DISMISSABLE_RANGE_START + 1 + notificationIds.size();
                // Worked ids: colleague A first, with an empty map, gets 91; B next gets 92, which
                // is raised to 94; after a group post adds the null key, C gets 90+1+3=94, raised
                // to 96. A group post before any colleague makes the first colleague 94.
                if (id >= ID_NON_DISMISSABLE_RANGE_START + 2) {
                    id += 2;
                }
                notificationIds.put(personnelCode, id);
            }
        }

        // Reusing a stored id replaces that colleague's earlier notification instead of adding a
        // new one.
        notificationManager.notify(id, notification);
    }

    /**
     * Names are joined with commas. The quantity is the number of pieces, so two names
     * give 2. A comma inside a name raises the count.
     */
    private String buildColleagueText(List<ColleagueInfo> colleagues) {

        String name = "";

        for (int i = 0; i < colleagues.size(); i++) {
            name += colleagues.get(i).getName();
            if (i != colleagues.size() - 1) {
                name += ",";
            }

        }

        return context.getResources().getQuantityString(R.plurals.chat_notification_text,
                name.split(",").length, name);
    }

    /**
     * The given text becomes the title and "app name - company name" the body line; package access
     * lets AlarmPlayer post through this builder.
     */
    Notification.Builder buildNotification(Intent intent, String contentText, boolean ongoing) {

        String title = String.format("%s - %s", getString(R.string.app_name),
                getString(R.string.company_name));

        Notification.Builder builder = new Notification.Builder(context)
                .setOngoing(ongoing)
                .setContentTitle(contentText)
                .setContentText(title)
                .setContentIntent(PendingIntent.getActivity(
                        context, nextRequestCode++, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setSmallIcon(R.drawable.ic_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.argb(255, 237, 27, 44));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ongoing ? "channel_01" : "channel_02");
        }

        return builder;
    }

    /**
     * Muting cancels only the group notification 90; per-colleague notifications stay until they
     * are cancelled elsewhere.
     */
    public void setChatMuted(boolean chatMuted) {
        this.chatMuted = chatMuted;

        if (chatMuted) {
            notificationManager.cancel(ID_NON_DISMISSABLE_RANGE_START);
        }
    }

    /**
     * Only one code is ignored at a time, and each call replaces the last. Passing null turns
     * filtering off, and because null is the group key it also cancels the group notification if
     * one was posted.
     */
    public void ignoreColleague(String colleagueCode) {
        Integer id = notificationIds.get(colleagueCode);

        if (id != null) {
            notificationManager.cancel(id);
        }

        ignoredPersonnelCode = colleagueCode;
    }
}
