/*
 * Dialog that loads a relay by id, shows a progress bar while its attachment downloads, and then
 * shows an audio player for the downloaded file. When playback completes, an acknowledge button is
 * wired; pressing it asks the presenter to acknowledge. The presenter answers through the
 * PasswordView callbacks here, which show a message and dismiss the dialog. The relay id reaches
 * onViewCreated only through the arguments bundle that newInstance fills, and the player is
 * stopped and dropped when the fragment detaches.
 */
package se.dravavia.tesapp.fragments.relay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.PasswordPresenter;
import se.dravavia.tesapp.messages.PasswordView;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.fragments.messages.AudioPlayer;

public final class RelayPlaybackDialog extends FlaggedPresenterFragment<PasswordPresenter, PasswordView> implements PasswordView {
    private ProgressBar attachmentProgress;
    private View playbackWrapper;
    private View ackView;

    private AudioPlayer player;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_relay;
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public String getScreenName() {
        return "Relay Playback";
    }

    @Override
    public void initViews(View view) {
        ackView= view.findViewById(R.id.ack_view);
        playbackWrapper = view.findViewById(R.id.playback_wrapper);
        attachmentProgress = (ProgressBar) view.findViewById(R.id.attachment_downloading);

        // Whenever the dialog is dismissed, the dismiss listener hands control back to the
        // presenter by calling retry.
        dialog.setTitle(R.string.relay_playback).setCancelButton(R.string.close)
                .dismissListener = di -> onDialogDismissed(di);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        presenter.retry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is not null-checked, so the dialog must be created through newInstance, or
        // given a bundle with the same "person_id" key, before it is shown.
        presenter.loadRelay(getArguments().getString("person_id"));
    }

    @Override
    public void showDownloading() {
        // The player area and the progress bar swap visibility: this hides the player while the
        // download runs, and showPlayer reverses it.
        playbackWrapper.setVisibility(View.GONE);
        attachmentProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlayer(String filePath) {
        playbackWrapper.setVisibility(View.VISIBLE);
        attachmentProgress.setVisibility(View.GONE);

        ProgressBar progressBar = (ProgressBar) playbackWrapper.findViewById(R.id.player_progressbar);
        ImageButton playButton = (ImageButton) playbackWrapper.findViewById(R.id.play_button);
        ImageButton stopButton = (ImageButton) playbackWrapper.findViewById(R.id.stop_button);
        TextView statusText = (TextView) playbackWrapper.findViewById(R.id.player_state);
        // Each call builds a new player that replaces the one held in player. The controls it
        // drives are looked up inside playbackWrapper.
        player = new AudioPlayer(filePath, getActivity(),
                playButton, stopButton, progressBar, statusText) {
            @Override
            public void onPlaybackCompleted () {
                // The acknowledge button gets its click handler here, only once playback has
                // completed.
                ackView.setVisibility(View.VISIBLE);
                ackView.findViewById(R.id.ack_button).setOnClickListener(RelayPlaybackDialog.this::onAckClicked);
            }
        };
    }

    @Override
    public void showAcknowledged() {
        showMessage(R.string.relay_acknowledged);
    }

    @Override
    public void closeScreen() {
        dismiss();
    }

    @Override
    public void showOpenFailed() {
        showWarning(R.string.failed_opening_attachment);
    }

    @Override
    public void showDownloadFailed() {
        showWarning(R.string.attachment_download_failed);
    }

    private void onAckClicked(View view) {
        presenter.acknowledge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the player on detach keeps audio from continuing after the dialog is gone.
        // Clearing the field lets a later detach skip the stop.
        if(null != player) {
            player.stop();
            player = null;
        }
    }

    public static RelayPlaybackDialog newInstance(String relayId) {
        RelayPlaybackDialog playbackDialog = new RelayPlaybackDialog();
        Bundle bundle = new Bundle();
        // Stored under "person_id", the same key onViewCreated reads back, so the two keys must
        // match.
        bundle.putString("person_id", relayId);
        playbackDialog.setArguments(bundle);
        return playbackDialog;
    }
}
