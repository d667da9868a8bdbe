/*
 * Plays alarm sounds on the alarm stream and routes reminders either to a notification with a
 * short sound or to an in-app warning with vibration, depending on the foreground flag set by
 * setForeground. play requests audio focus. When focus is granted or the call has priority, it
 * swaps in a new looping MediaPlayer and posts resetState to end it after the given duration.
 * currentUri holds the key of the persistent alarm being played, and stopSound, focus loss and the
 * short default sounds all check it. playSessionAlarm reads the session's priority-1 AlarmSound
 * and applies its sound, volume, vibration and silent-hour settings.
 */
package se.dravavia.tesapp.managers;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import io.realm.Realm;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.ActivityResolver;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class AlarmPlayer {

    /**
     * Prefix of an android.resource URI for the app's packaged raw sounds; appending a raw
     * resource id, as with R.raw.led below, gives the full sound URI.
     */
    public static String RESOURCE_URI_PREFIX = String.format("android.resource://%s/", "se.dravavia.dm80app");
    public static String RESOURCE_PREFIX = RESOURCE_URI_PREFIX;

    public RealmFactory realmFactory;

    public Context context;

    public SessionUserPrefs loginManager;
    // The same prefs under the name other callers use.
    public SessionUserPrefs settings;

    /**
     * Key of the persistent alarm passed to play, or null when none is playing; the short default
     * sounds pass null, so they never block one another.
     */
    private String currentUri;
    /**
     * Created on the constructing thread, so posted resets run on that thread's looper;
     * removeCallbacksAndMessages(null) clears every pending post at once.
     */
    private final Handler handler;
    private final AudioManager audioManager;
    public MediaPlayer mediaPlayer;
    private final Toaster viewMessenger;
    public int alarmPriority = Integer.MAX_VALUE;
    /**
     * True while a priority play runs; further play calls then return early until resetState,
     * stopSound or stop clears it.
     */
    public boolean active;
    private boolean appInForeground;
    private final NotificationHelper notificationHelper;
    public final int maxVolume;
    /**
     * While set, alarms other than emergencies get neither sound nor vibration.
     */
    public boolean soundDisabled;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            // Any other focus change, including a loss where ducking is allowed, is ignored. On
            // loss, focus is given back and the persistent alarm stopped; a short sound without a
            // key keeps playing.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                audioManager.abandonAudioFocus(audioFocusListener);

                if (currentUri != null) {
                    stopSound(currentUri);
                }
            }
        }
    };

    public AlarmPlayer(RealmFactory realmFactory,
                Context context,
                SessionUserPrefs loginManager,
                Toaster viewMessenger,
                NotificationHelper notificationHelper) {

        this.realmFactory = realmFactory;
        this.context = context;
        this.loginManager = loginManager;
        this.settings = loginManager;
        this.viewMessenger = viewMessenger;
        this.handler = new Handler();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        this.notificationHelper = notificationHelper;
    }

    /**
     * Inside this method alarmPriority is the boolean parameter, which hides the int field of the
     * same name; persistentAlarm is the key later matched by stopSound and may be null.
     */
    public void play(String uri,
                     int maxDurationMs,
                     int volume,
                     boolean alarmPriority,
                     String persistentAlarm,
                     int audioFocus) {

        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_ALARM,
                audioFocus);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || alarmPriority) {

            //Ongoing priority sound
            if (active) {
                return;
            }

            // Clears every pending runnable on the handler, a previous resetState and
            // playSessionAlarm's clearAlarmState alike, so an old timer cannot end the new sound
            // early.
            handler.removeCallbacksAndMessages(null);

            active = alarmPriority;

            // Sets the device-wide alarm stream volume, not just this player's; the value is a
            // stream step from 0 to maxVolume.
            this.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
            stopPlayer();

            // Stored before preparation, so stopSound with this key still releases a player that
            // failed to prepare.
            currentUri = persistentAlarm;

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.parse(uri));

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

            } catch (IOException ex) {
                // The player is then left unstarted; the resetState posted below still releases it
                // after maxDurationMs.
                timber.log.Timber.e("Failed preparing alarm mediaplayer");
            }

            // playSessionAlarm passes 10000 and the default sounds pass 1000, so a looping sound
            // ends after 10 s or 1 s unless it is stopped first.
            handler.postDelayed(this::resetState, maxDurationMs);

        }
    }

    public void playSound(String uri, int maxDurationMs, int volume, boolean alarmPriority,
                          String persistentAlarm, int audioFocus) {
        play(uri, maxDurationMs, volume, alarmPriority, persistentAlarm, audioFocus);
    }

    /**
     * Timed end of a play. Unlike stop, it leaves the handler queue alone, since it runs from that
     * queue, and it also resets the int alarmPriority field.
     */
    private void resetState() {
        stopPlayer();
        audioManager.abandonAudioFocus(audioFocusListener);
        alarmPriority = Integer.MAX_VALUE;
        active = false;
        VibratorHelper.cancelVibration(context);
        currentUri = null;
    }

    /**
     * A playing player is stopped first, then reset and released to free the native player; the
     * field is nulled so a second call does nothing.
     */
    synchronized private void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static boolean isAllowedToPlay(AlarmSound alarmSound) {

        if (alarmSound.isSilentHoursEnabled()) {
            Date startOff = alarmSound.getStartOff();
            Date endOff = alarmSound.getEndOff();

            //Only the current time of day is compared with the silent hours
            Calendar now = Calendar.getInstance();
            Calendar timeOfDay = Calendar.getInstance();
            // clear drops the date, so the value is the current hour and minute on the first day
            // of the epoch in local time; start and end are compared with it in milliseconds, so
            // they must carry that same date.
            timeOfDay.clear();
            timeOfDay.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            timeOfDay.set(Calendar.MINUTE, now.get(Calendar.MINUTE));

            long start = startOff.getTime();
            long end = endOff.getTime();
            long current = timeOfDay.getTime().getTime();

            //Silent hours may pass midnight, then the end lies before the start
            boolean inSilentHours = end > start
                    ? current >= start && current <= end
                    : current >= start || current <= end;

            // Example: for 22:00 to 06:00 the end lies before the start, so 23:30 and 05:00 are
            // silent and 12:00 is not. When start equals end, the second branch holds at every
            // time, so the whole day is silent.
            if (inSilentHours) {
                return false;
            }
        }

        return true;
    }

    public static boolean canPlay(AlarmSound alarmSound) {
        return isAllowedToPlay(alarmSound);
    }

    /**
     * Acts only when uri equals the key given to play, otherwise nothing changes; uri must not be
     * null. Unlike resetState, it leaves the int alarmPriority field as it is.
     */
    public void stopSound(String uri) {
        if (uri.equals(currentUri)) {
            stopPlayer();
            audioManager.abandonAudioFocus(audioFocusListener);
            active = false;
            VibratorHelper.cancelVibration(context);
            currentUri = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unconditional counterpart of stopSound: it ends whatever plays regardless of its key and
     * cancels the pending reset.
     */
    public void stop() {
        stopPlayer();
        audioManager.abandonAudioFocus(audioFocusListener);
        active = false;
        VibratorHelper.cancelVibration(context);
        currentUri = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void notifyPresenceInAlarm(String subject) {
        showMessage(R.string.presence_in_alarm_reminder, subject);
    }

    public void notifyFinishPresenceOngoingAlarm(String firstName) {
        showMessage(R.string.finish_presence_ongoing_alarm_reminder, firstName);
    }

    public void notifyFinishPresence(String finishPerson) {
        showMessage(R.string.finish_presence_reminder, finishPerson);
    }

    /**
     * The args fill the visit_check_body string in both branches; in the background the
     * notification reopens the home activity with the NOTIFICATION_MISSED_VISIT extra.
     */
    public void notifyVisitCheck(Object... args) {
        if (!appInForeground) {
            NotificationHelper helper = notificationHelper;
            String contentText = context.getString(R.string.visit_check_body, args);
            Intent intent = new Intent(helper.context, ActivityResolver.resolveHomeActivity(helper.session));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("NOTIFICATION_MISSED_VISIT", true);

            Notification notification = helper.buildNotification(intent, contentText, false)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();

            // NotificationHelper.setLoggedIn cancels id 93 on logout; the default sound after it
            // is skipped while a persistent alarm plays.
            helper.notificationManager.notify(93, notification);
            playDefaultAlarm();
        } else {
            viewMessenger.showWarning(R.string.visit_check_body, args);
            VibratorHelper.vibratePattern(context, VibratorHelper.PULSE_MEDIUM);
        }
    }

    /**
     * In the background the text is formatted here and posted as notification 92, which
     * setForeground(true) later cancels; in the foreground the toaster formats it from the
     * resource id.
     */
    public void showMessage(int stringResId, Object... args) {
        if (!appInForeground) {
            notificationHelper.showMessageNotification(context.getString(stringResId, args));
            playDefaultAlarm();
        } else {
            viewMessenger.showWarning(stringResId, args);
            VibratorHelper.vibratePattern(context, VibratorHelper.PULSE_MEDIUM);
        }
    }

    /**
     * Plays R.raw.led for one second at stream volume 4, without priority and with transient
     * focus; play itself also returns early while a priority alarm is active.
     */
    private void playDefaultAlarm() {
        if (currentUri == null) {
            VibratorHelper.vibratePattern(context, VibratorHelper.PULSE_MEDIUM);
            int volume = 4;
            play(RESOURCE_URI_PREFIX + R.raw.led, 1000, volume, false, null,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void onRepeatedDisconnect() {
        alertNoConnection();
    }

    /**
     * While a persistent alarm plays, nothing happens at all, not even the error message.
     */
    public void alertNoConnection() {
        if (currentUri == null) {
            viewMessenger.showError(R.string.server_no_connection);
            VibratorHelper.vibratePattern(context, VibratorHelper.PULSE_TRIPLE);
            int volume = 4;
            play(RESOURCE_URI_PREFIX + R.raw.led, 1000, volume, false, null,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Sound needs all four of its conditions, while vibration needs any one of its four, so with
     * sound on and the vibration flag set both run. With sound on, volume above 0, no vibration
     * flag and the time inside silent hours, neither runs.
     */
    public void playSessionAlarm(boolean vibrationOnly) {

        Realm realm = realmFactory.getSessionRealm();
        AlarmSound alarmSound = (AlarmSound) realm.where(AlarmSound.class)
                .equalTo("priority", Integer.valueOf(1)).findFirst();

        if (alarmSound != null) {

            int volume = alarmSound.getVolume();
            if (!vibrationOnly &&
                    alarmSound.isSound()
                    && AlarmPlayer.isAllowedToPlay(alarmSound) && volume > 0) {

                play(alarmSound.getUri(), 10000, volume, false, null,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            if (vibrationOnly || !alarmSound.isSound() || volume == 0
                    || alarmSound.isVibration()) {

                VibratorHelper.vibrateRepeating(context, VibratorHelper.PULSE_MEDIUM);
                // The repeating vibration is cancelled after 10 s, unless a later play clears this
                // post first.
                handler.postDelayed(this::clearAlarmState, 10000);
            }
        }

        // Closed on every normal path, including when no priority-1 record exists; the managed
        // alarmSound must not be read after this.
        realm.close();
    }

    private void clearAlarmState() {
        VibratorHelper.cancelVibration(context);
    }

    /**
     * Later reminders follow this flag; coming to the foreground also removes the background
     * message notification 92.
     */
    public void setForeground(boolean appInForeground) {
        this.appInForeground = appInForeground;

        if (appInForeground) {
            notificationHelper.cancelMessageNotification();
        }
    }
}
