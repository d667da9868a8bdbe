package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.RelayView;

/**
 * Presenter of the relay recording dialog (RelayRecordFragment): records a voice relay for a
 * person, plays it back and sends it.
 */
public interface RelayPresenterContract extends BasePresenter<RelayView> {
    void setPersonId(String personId);

    /**
     * Starts a new recording, discarding any earlier one.
     */
    void startRecord();

    /**
     * The recording was stopped by the user.
     */
    void onRecordingStarted();

    /**
     * The recording reached the size limit.
     */
    void onRecordingStopped();

    void onRecordError();

    void onPlayStarted();

    /**
     * Playback reached the end.
     */
    void onPlayPaused();

    /**
     * Playback was stopped by the user.
     */
    void onPlayStopped();

    void onSendClicked();

    /**
     * The dialog was cancelled.
     */
    void onPause();
}
