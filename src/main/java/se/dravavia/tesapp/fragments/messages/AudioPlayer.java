/*
 * Plays one audio source with a play/pause button, a stop button, a percentage progress bar and a
 * "state mm:ss/mm:ss" text. The constructor starts asynchronous preparation. A play click that
 * arrives before preparation finishes is remembered in playRequested, and onPrepared then starts
 * playback. While playing, a TimerTask posts updateProgress to the UI thread every 200 ms. Stop
 * clicks and completion both go through resetPlayer, which swaps in a freshly prepared MediaPlayer
 * on the same source so the user can play again. Only the public stop() ends the player for good.
 */
package se.dravavia.tesapp.fragments.messages;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import se.dravavia.dm80app.R;
import timber.log.Timber;

/**
 * An audio player with a progress bar.
 *
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private Activity activity;
    private String dataUrl;
    private ImageButton playPauseButton;
    private TextView stateText;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private TimerTask progressTask;
    /**
     * These flags are volatile because the Timer thread and the prepare callback read or set them
     * as well as the UI thread.
     */
    private volatile boolean started = false;
    private volatile boolean prepared = false;
    private volatile boolean playRequested = false;
    /**
     * Picks the word shown before the times in stateText. It is switched between stopped, paused
     * and playing as the state changes.
     */
    private int stateResId = R.string.player_stopped;

    /**
     * Creates a new audio player UI.
     *
     * @param dataUrl The data source to play
     * @param playPauseButton The play/pause button
     * @param stopButton The stop button
     * @param progressBar The progress bar
     */
    public AudioPlayer(String dataUrl, final Activity activity,
            ImageButton playPauseButton,
            ImageButton stopButton, ProgressBar progressBar,
            TextView stateText) {
        this.dataUrl = dataUrl;
        this.activity = activity;
        this.playPauseButton = playPauseButton;
        this.stateText = stateText;

        this.playPauseButton.setOnClickListener(this::onPlayClicked);

        stopButton.setOnClickListener(this::onStopClicked);

        this.progressBar = progressBar;

        timer = new Timer();

        resetPlayer();
    }

    /**
     * started stays true while paused, so this branch toggles pause and resume. A prepared but
     * unstarted player begins playback. Otherwise the click is only queued.
     */
    private void onPlayClicked(View v) {
        if (started) {
            if (mediaPlayer.isPlaying()) {
                stateResId = R.string.player_paused;
                showPlayIcon();
                mediaPlayer.pause();
            } else {
                stateResId = R.string.player_playing;
                showPauseIcon();
                mediaPlayer.start();
            }
        } else if (prepared) {
            startPlayback();
        } else {
            playRequested = true;
        }
    }

    private void onStopClicked(View v) {
        // Clicks made before the first play are ignored. After a stop, the player is reset and
        // prepared again so it can be replayed.
        if (started) {
            mediaPlayer.stop();
            progressTask.cancel();
            progressBar.setProgress(0);
            resetPlayer();
        }
    }

    /**
     * Each call schedules a new task on the shared Timer. The old task is cancelled first by stop
     * or completion, so at most one task updates the UI.
     */
    private void startPlayback() {
        showPauseIcon();
        started = true;
        playRequested = false;
        stateResId = R.string.player_playing;

        mediaPlayer.start();

        progressTask = new TimerTask() {
            @Override
            public void run() {
                // A tick that is already running when resetPlayer clears started skips its UI
                // post.
                if (started) {
                    activity.runOnUiThread(() -> {
                        updateProgress();
                    });
                }
            }
        };

        // The first update comes after 200 ms, then updates follow every 200 ms, about five per
        // second.
        timer.scheduleAtFixedRate(progressTask, 200, 200);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The UI work runs on the main thread. The updateProgress call shows the total length next
        // to the stopped state before anything is played.
        activity.runOnUiThread(() -> {
            if (playRequested) {
                startPlayback();
            }
            updateProgress();
        });
    }

    private void resetPlayer() {
        started = false;
        stateResId = R.string.player_stopped;

        // The old player is released before it is replaced, so its native resources are not left
        // held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        try {
            mediaPlayer.setDataSource(dataUrl);
        } catch (IOException e) {
            // On a bad source, prepareAsync is never called, so prepared stays false and play
            // clicks only set playRequested.
            Timber.w(e, "File not found?");
            prepared = false;
            showPlayIcon();
            return;
        }

        // prepared is cleared before prepareAsync, so a click during preparation is queued instead
        // of starting an unprepared player.
        prepared = false;
        mediaPlayer.prepareAsync();
        showPlayIcon();
    }

    private void showPlayIcon() {
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
    }

    private void showPauseIcon() {
        playPauseButton.setImageResource(R.drawable.ic_pause_white_36dp);
    }

    private void updateProgress() {
        int duration = mediaPlayer.getDuration();
        int current = mediaPlayer.getCurrentPosition();

        // This guard prevents division by zero. For example, current 30000 ms with duration 120000
        // ms gives 3000000 / 120000 = 25 percent.
        if (duration != 0) {
            int percentage = (current * 100) / duration;
            activity.runOnUiThread(() -> {
                setProgress(percentage);
            });
        }

        String status = String.format("%s %s/%s",
                activity.getString(stateResId),
                formatTime(current), formatTime(duration));
        stateText.setText(status);
    }

    private void setProgress(int percentage) {
        progressBar.setProgress(percentage);
    }

    private static String formatTime(int millis) {
        // For 65000 ms this gives 1 minute and 65 % 60 = 5 seconds, shown as "01:05". Minutes do
        // not wrap, so an hour shows as "60:00". Locale.US keeps the digits ASCII.
        int minutes = (millis / 60000);
        int seconds = (millis / 1000) % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // By the time resetPlayer runs, started is false, so a timer tick landing before the
        // cancel below posts nothing.
        resetPlayer();
        onPlaybackCompleted();
        progressTask.cancel();
    }

    /**
     * Stops sound and progress updates and releases the player and its timer, so this AudioPlayer
     * cannot play again.
     */
    public final void stop() {
        mediaPlayer.stop();

        if (progressTask != null) {
            progressTask.cancel();
        }
        timer.cancel();
        // Released after any progress update already posted to the main thread, which reads it.
        new Handler(Looper.getMainLooper()).post(mediaPlayer::release);

    }

    /**
     * This hook is called on completion, after the player has already been reset to a newly
     * prepared one.
     */
    protected void onPlaybackCompleted() {
        // Override if need be
    }
}
