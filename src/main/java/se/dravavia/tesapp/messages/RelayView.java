package se.dravavia.tesapp.messages;

/**
 * View of the relay recording dialog (RelayRecordFragment), driven by RelayPresenterContract. The
 * view owns the recorder and the player; the presenter tells it when to use them.
 */
public interface RelayView extends BaseView {
    void startRecording(String outputFile);

    void stopRecording();

    void startPlayback(String path);

    void releasePlayer();

    void showStopRecordButton();

    void showMicButton();

    void showPlayButton();

    void hidePlayButton();

    void showStopButton();

    /**
     * The recording is too large to be sent.
     */
    void showTooLargeError();

    /**
     * The recording reached its maximum size and was stopped.
     */
    void showMaxSizeError();

    void showMustStopFirst();

    void showMustRecordFirst();

    void showRecordAborted();

    void showRecordingFailed();

    void resetRecordingUi();

    /**
     * Closes the dialog.
     */
    void dismiss();
}
