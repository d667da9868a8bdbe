/*
 * Runs the record, play and send flow for a voice relay message behind a RelayView: the view
 * reports button and recorder events, and the presenter updates its state and tells the view what
 * to show, record or play. All steps share one fixed file path, so each new recording replaces the
 * last. Sending reads that file, Base64-encodes it, checks its size and queues a PostRelayAction
 * for the stored person. attachView must come first, since nearly every handler calls the view.
 */
package se.dravavia.tesapp.fragments.relay;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.iharder.Base64;
import timber.log.Timber;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.RelayPresenterContract;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.RelayView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PostRelayAction;
import se.dravavia.tesapp.tesrest.model.actiondata.relay.RelaySentData;

public final class RelayPresenter2 implements RelayPresenterContract {
	/**
	 * One file on external storage is used for recording, playback, sending and deletion alike.
	 */
	private static final String RECORDING_PATH = Environment.getExternalStorageDirectory() + "/relay_record.3gp";
	private final RemoteActionSender appDataStore;
	/**
	 * Starts at 0, which matches none of the constants below; startRecord sets SEEN_NONE and the
	 * stop path sets STOPPED.
	 */
	private int state;
	private RelayView view;
	private String personId;
	/**
	 * True only after the stop path has run for the current recording; startRecord sets it back to
	 * false.
	 */
	private boolean isRecording;

	@Override
	public void attachView(BaseView recordRelayView) {
		this.view = (RelayView) recordRelayView;
	}

	private static final int SEEN_NONE = 1;
	private static final int PLAYING = 2;
	private static final int STOPPED = 3;

	public RelayPresenter2(RemoteActionSender appDataStore) {
		this.appDataStore = appDataStore;
	}

	/**
	 * Attempts to post the recording as a relay message
	 */
	@Override
	public void onSendClicked() {
		if (isRecording) {
			view.releasePlayer();

			String content = readRecordingContent();
			if (content == null) {
				view.showTooLargeError();
				return;
			}
			post(getFileType(RECORDING_PATH), content);
			deleteRecording();
			view.dismiss();
		} else {
			// With no finished recording, state separates the cases: SEEN_NONE means a recording
			// is still running and must be stopped, while the initial 0 means nothing was recorded
			// yet.
			if (state == SEEN_NONE) {
				view.showMustStopFirst();
			} else {
				view.showMustRecordFirst();
			}
		}
	}

	private static String readRecordingContent() {
		String content = null;
		try {
			content = Base64.encodeFromFile(RECORDING_PATH);
			int contentLength = content.getBytes("UTF-8").length;
			// The limit is 131072 bytes of encoded text; Base64 grows data by about a third, so a
			// file of about 96 KiB already reaches it.
			if (contentLength >= 1024 * 128) return null;

		} catch (IOException e) {
			Timber.w(e, "Exception");
		}
		// A null result, from the size check or from a read that failed before content was set,
		// makes onSendClicked show the too-large error.
		return content;
	}

	private static String getFileType(String filePath) {
		// The extension is taken from the path and mapped through MimeTypeMap; an unknown
		// extension yields null, which is then posted as the content type.
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		if (extension != null) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return null;
	}

	/**
	 * Starts a new recording, discarding any previous one
	 */
	@Override
	public void startRecord() {
		state = SEEN_NONE;
		isRecording = false;
		// The old file is deleted before the view starts writing a new one at the same path.
		deleteRecording();
		view.startRecording(RECORDING_PATH);
		view.showStopRecordButton();
		view.hidePlayButton();
	}

	private static void deleteRecording() {
		// The result of delete is ignored, so a missing file raises no error.
		new File(RECORDING_PATH).delete();
	}

	/**
	 * Invoked when the recording UI is dismissed
	 */
	@Override
	public void onPause() {
		view.showRecordAborted();
		view.releasePlayer();
		view.stopRecording();
	}

	/**
	 * Invoked when the recording is stopped, by the stop button or by the size limit
	 */
	@Override
	public void onRecordingStarted() {
		// Runs when the user stops recording and, through onRecordingStopped, when the size limit
		// is hit: it marks a finished recording and lets the view stop the recorder.
		state = STOPPED;
		isRecording = true;
		view.showPlayButton();
		view.showMicButton();
		view.stopRecording();
	}

	@Override
	public void onRecordingStopped() {
		// Called when the recorder reports its maximum file size; after the hint, the same steps
		// as a manual stop follow.
		view.showMaxSizeError();
		onRecordingStarted();
	}

	/**
	 * Invoked when the play button is clicked
	 */
	@Override
	public void onPlayStarted() {
		state = PLAYING;
		view.startPlayback(RECORDING_PATH);
		view.showStopButton();
	}

	/**
	 * Invoked when playback has completed
	 */
	@Override
	public void onPlayPaused() {
		state = STOPPED;
		view.showPlayButton();
	}

	/**
	 * Invoked when the play button has been clicked again to stop playback
	 */
	@Override
	public void onPlayStopped() {
		state = STOPPED;
		// Unlike onPlayPaused, a user stop also releases the player, since playback has not ended
		// on its own.
		view.releasePlayer();
		view.showPlayButton();
	}

	@Override
	public void detachView2() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void onRecordError() {
		view.showRecordingFailed();
		view.resetRecordingUi();
	}

	@Override
	public void setPersonId(String personId) {
		this.personId = personId;
	}

	private void post(String contentType, String content) {
		// personId is whatever setPersonId last stored, and the timestamp is the moment of
		// sending.
		RelaySentData relayData = new RelaySentData(content, contentType, personId, new Date());
		PostRelayAction action = new PostRelayAction();
		action.setRelaySentData(relayData);
		// The action is queued under the current session's department GUID.
		appDataStore.serverHandler.addAction(action, appDataStore.session.getDepartmentGuid());
	}


	@Override
	public void start() {
		this.view = null;
	}
}
