/*
 * Hosts the relay recording dialog and carries out the RelayView calls with MediaRecorder and
 * MediaPlayer. Buttons forward clicks to the presenter, which calls back here to record, stop,
 * play the file and swap button icons and listeners. While recording, an AsyncTask ticker shows
 * elapsed time; during playback, a Timer task refreshes the progress bar and time label. The
 * record and play buttons are rebound at each step, so one button acts as mic or stop depending on
 * the last show call.
 */
package se.dravavia.tesapp.fragments.relay;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.callbacks.RelayPresenterContract;
import se.dravavia.tesapp.messages.RelayView;

public final class RelayRecordFragment extends FlaggedPresenterFragment<RelayPresenterContract, RelayView> implements
		RelayView {
	private TextView stateText;
	private ProgressBar progressBar;
	private ImageView playButton;
	private ImageView recordButton;
	private MediaRecorder recorder;
	private RecordingTicker recordTicker;
	private long recordedMillis;
	private MediaPlayer player;
	private Timer timer = new Timer();
	private TimerTask playbackTask;

	/**
	 * The person ID travels in the arguments under "person_id" and reaches the presenter in
	 * onViewCreated.
	 */
	public static RelayRecordFragment newInstance(String personId) {
		RelayRecordFragment fragment = new RelayRecordFragment();
		Bundle arguments = new Bundle();
		arguments.putString("person_id", personId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_relay_record;
	}

	@Override
	public void injectDependencies(FragmentComponent component) {
		component.inject(this);
	}

	@Override
	public String getScreenName() {
		return "Record Relay";
	}

	@Override
	public void initViews(View view) {
		recordButton = (ImageView) view.findViewById(R.id.record_button);
		recordButton.setOnClickListener(this::onRecordClicked);
		playButton = (ImageView) view.findViewById(R.id.play_button);
		progressBar = (ProgressBar) view.findViewById(R.id.player_progressbar);
		stateText = (TextView) view.findViewById(R.id.player_state);
		// Cancel is wired to presenter.onPause, so dismissing aborts recording and playback.
		dialog.setTitle(R.string.record_relay)
			  .setCancelButton(presenter::onPause)
			  .setPrimaryButton(R.string.send, this::onSendClicked, false);
	}

	private void onRecordClicked(View view) {
		presenter.startRecord();
	}

	private void onSendClicked(View view) {
		presenter.onSendClicked();
	}

	private final class RecordingTicker extends AsyncTask {
		public boolean running = true;

		@Override
		protected Object doInBackground(Object[] params) {
			return runTicker((RecordingStart[]) params);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			Long[] longValues = (Long[]) values;
			super.onProgressUpdate(longValues);
			long recordedMillis = longValues[0];
			RelayRecordFragment.this.recordedMillis = recordedMillis;
			// Kept in recordedMillis for the final label in stopRecording; 75300 ms gives 75 s and
			// shows 01:15.
			long seconds = recordedMillis / 1000;
			int minutes = (int) (seconds / 60);
			int secondsLeft = (int) (seconds % 60);
			showStatus(R.string.relay_recording, String.format("%02d:%02d", minutes, secondsLeft));
		}

		private Void runTicker(RecordingStart... recordingStart) {
			RecordingStart start = recordingStart[0];
			while (running) {
				Date date = new Date();
				// Measured against the RecordingStart's creation time about every 500 ms, so the
				// shown time can lag by up to half a second.
				publishProgress(new Long[]{date.getTime() - start.startMillis});
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}
			return null;
		}
	}

	static final class RecordingStart {
		/**
		 * Captured when built, right after recorder.start() in startRecording.
		 */
		long startMillis = new Date().getTime();

		public RecordingStart() {
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		presenter.setPersonId(getArguments().getString("person_id"));
	}

	private void cancelRecordTicker() {
		if (recordTicker != null) {
			// Both steps are needed: the flag ends the loop between sleeps, and cancel(true)
			// interrupts a sleep in progress.
			recordTicker.running = false;
			recordTicker.cancel(true);
			recordTicker = null;
		}
	}

	@Override
	public void startPlayback(String path) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			player.setOnCompletionListener(this::onPlaybackComplete);
			playbackTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer thread, so view updates are moved to the UI
					// thread.
					getActivity().runOnUiThread(this::updatePlaybackProgress);
				}

				private void updatePlaybackProgress() {
					if (player != null) {
						int duration = player.getDuration();
						int current = player.getCurrentPosition();
						// Integer percent done: 3000 of 12000 ms gives 25.
						int progress = current * 100 / duration;
						getActivity().runOnUiThread(() -> setPlaybackProgress(progress));
						stateText.setText(String.format(
								Locale.US,
								"%s %s/%s",
								getString(R.string.player_playing),
								formatTime(current),
								formatTime(duration)
						));
					}
				}
			};
			// The first update comes after 200 ms, then every 200 ms until cancelPlaybackTask
			// cancels the task.
			timer.scheduleAtFixedRate(playbackTask, 200, 200);
		} catch (IOException e) {
			// On a failed prepare only a log is written and no progress task is scheduled.
			Timber.w(e, "Prepare() failed");
		}
	}

	private void onPlaybackComplete(MediaPlayer mediaPlayer) {
		cancelPlaybackTask();
		// Set to 100 because the last timed update may have landed short of the end.
		progressBar.setProgress(100);
		presenter.onPlayPaused();
	}

	private void setPlaybackProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private static String formatTime(int milliseconds) {
		// Truncates to whole seconds: 125000 ms shows 02:05.
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		int secondsRemainder = seconds % 60;
		return String.format(Locale.US, "%02d:%02d", minutes, secondsRemainder);
	}

	@Override
	public void showStopButton() {
		playButton.setImageResource(R.drawable.ic_stop_white_36dp);
		playButton.setOnClickListener(this::onPlayStopClicked);
	}

	private void onPlayStopClicked(View view) {
		presenter.onPlayStopped();
	}

	@Override
	public void hidePlayButton() {
		playButton.setVisibility(View.GONE);
	}

	@Override
	public void showTooLargeError() {
		showWarning(R.string.relay_recording_too_large);
	}

	@Override
	public void resetRecordingUi() {
		hidePlayButton();
		showMicButton();
		stateText.setText("");
	}

	@Override
	public void showRecordingFailed() {
		showWarning(R.string.recording_failed);
	}

	@Override
	public void releasePlayer() {
		// Also cancels the record ticker, since the presenter calls this both before sending and
		// when aborting.
		cancelRecordTicker();
		cancelPlaybackTask();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void cancelPlaybackTask() {
		if (playbackTask != null) {
			playbackTask.cancel();
			playbackTask = null;
		}
	}

	@Override
	public void startRecording(String outputFile) {
		// A recorder still in use is stopped and released before a new one takes the same output
		// file.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setOutputFile(outputFile);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(4750);
		// Reaching 102400 bytes makes the recorder call onRecorderInfo with the max-file-size
		// code.
		recorder.setMaxFileSize(100 * 1024);
		recorder.setOnInfoListener(this::onRecorderInfo);

		try {
			recorder.prepare();
		} catch (IOException e) {
			Timber.w(e, "prepare() failed");
			recorder.release();
			recorder = null;
			// The presenter then shows the failure and resets the record UI, and no ticker starts.
			presenter.onRecordError();
			return;
		}

		// start recording
		recorder.start();
		progressBar.setIndeterminate(true);

		recordTicker = new RecordingTicker();
		recordTicker.execute(new RecordingStart[]{new RecordingStart()});
	}

	private void onRecorderInfo(MediaRecorder mediaRecorder, int type, int extra) {
		// Only the max-file-size info is acted on. The presenter answers it with the max-size hint
		// and then the normal stop path.
		if (type == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			presenter.onRecordingStopped();
		}
	}

	@Override
	public void stopRecording() {
		cancelRecordTicker();
		try {
			if (recorder != null) {
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
				// which the catch below reports to the presenter.
				recorder.stop();
				recorder.release();
				recorder = null;
			}

			// Uses the ticker's last update: 61000 ms shows 01:01.
			int minutes = (int) (recordedMillis / 1000 / 60);
			int seconds = (int) (recordedMillis / 1000 % 60);
			showStatus(R.string.relay_recorded, String.format("%02d:%02d", minutes, seconds));
		} catch (RuntimeException e) {
			Timber.v(e, "Recording stopped with no valid recording data");
			presenter.onRecordError();
		} finally {
			// Only non-null here when stop threw, so that recorder still gets released.
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
			progressBar.setIndeterminate(false);
		}
	}

	@Override
	public void showRecordAborted() {
		showWarning(R.string.relay_record_aborted);
	}

	@Override
	public void showMustStopFirst() {
		showWarning(R.string.relay_must_stop_record_first);
	}

	@Override
	public void showMustRecordFirst() {
		showWarning(R.string.relay_must_record_first);
	}

	@Override
	public void showMaxSizeError() {
		showHint(R.string.relay_max_size);
	}

	@Override
	public void showStopRecordButton() {
		recordButton.setImageResource(R.drawable.ic_stop_white_36dp);
		// The record button now stops; its click runs the presenter's stop path, which calls
		// stopRecording.
		recordButton.setOnClickListener(this::onStopRecordClicked);
	}

	private void onStopRecordClicked(View view) {
		presenter.onRecordingStarted();
	}

	@Override
	public void showPlayButton() {
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
		playButton.setOnClickListener(this::onPlayClicked);
	}

	private void onPlayClicked(View view) {
		presenter.onPlayStarted();
	}

	@Override
	public void showMicButton() {
		recordButton.setImageResource(R.drawable.ic_mic_white_36dp);
		recordButton.setOnClickListener(this::onMicClicked);
	}

	private void onMicClicked(View view) {
		presenter.startRecord();
	}

	private void showStatus(int labelRes, String duration) {
		stateText.setText(String.format("%s %s", getString(labelRes), duration));
	}


	@Override
	public boolean shouldTrackScreen() {
		return false;
	}
}
