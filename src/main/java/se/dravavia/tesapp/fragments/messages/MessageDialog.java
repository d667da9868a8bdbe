/*
 * Shows one message in a dialog and lets the user fetch and play its audio attachment. newInstance
 * stores the message id in the fragment arguments. onViewCreated passes that id to
 * presenter.loadMessage, which calls back showMessageContent and then picks the attachment state:
 * download button, downloading spinner or player. Attachment clicks go to
 * presenter.openAttachment. The AudioPlayer built by showPlayer is stopped when the fragment
 * detaches.
 */
package se.dravavia.tesapp.fragments.messages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.SearchPresenter;
import se.dravavia.tesapp.fragments.base.FlaggedPresenterFragment;
import se.dravavia.tesapp.messages.SearchView;

public final class MessageDialog extends FlaggedPresenterFragment<SearchPresenter, SearchView> implements SearchView {
    private TextView bodyText, dateText, senderText;
    private ProgressBar downloadingProgress;
    private View attachmentView, playbackWrapper;
    private Button attachmentButton;
    private AudioPlayer audioPlayer;

    /**
     * The id is stored under "message_id", the same key onViewCreated reads. Fragment arguments
     * are kept when the system recreates the fragment.
     */
    public static MessageDialog newInstance(String messageId) {
        MessageDialog fragment = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message_id", messageId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public void initViews(View view) {
        // The show* callbacks below use these fields, so they depend on initViews having run
        // first.
        playbackWrapper = view.findViewById(R.id.playback_wrapper);
        downloadingProgress = (ProgressBar) view.findViewById(R.id.attachment_downloading);
        attachmentView = view.findViewById(R.id.audio_attachment);
        bodyText = (TextView) view.findViewById(R.id.body);
        dateText = (TextView) view.findViewById(R.id.date);
        senderText = (TextView) view.findViewById(R.id.sender);

        // Adds a Close button to the dialog and routes its click to onCloseClicked, which calls
        // presenter.retry().
        dialog.addButton(R.string.close).clickListener = this::onCloseClicked;

        attachmentButton = ((Button) attachmentView.findViewById(R.id.attachment_button));
        attachmentButton.setOnClickListener(this::onAttachmentClicked);
    }

    private void onCloseClicked(DialogInterface dialog) {
        presenter.retry();
    }

    @Override
    public String getScreenName() {
        return "Message Dialog";
    }

    private void onAttachmentClicked(View v) {
        presenter.openAttachment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the id that newInstance stored and starts loading once the view exists.
        presenter.loadMessage(getArguments().getString("message_id"));
    }

    @Override
    public void injectDependencies(FragmentComponent component) {
        component.inject(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stopping here keeps the sound and the player's timer from outliving the dialog. Setting
        // the field to null makes a second detach skip this block.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    @Override
    public void showMessageContent(String title, String sender, String date, String body) {
        dialog.setTitle(title);

        senderText.setText(sender);
        dateText.setText(date);
        bodyText.setText(body);
    }

    @Override
    public void showDownloading() {
        // Swaps the attachment button for the spinner and leaves the visibility of attachmentView
        // and playbackWrapper unchanged.
        attachmentButton.setVisibility(View.GONE);
        downloadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDownloadButton() {
        // Shows the attachment area with only the button, hiding both the player and the spinner.
        attachmentView.setVisibility(View.VISIBLE);
        playbackWrapper.setVisibility(View.GONE);
        downloadingProgress.setVisibility(View.GONE);
        attachmentButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlayer(String filePath) {
        // filePath becomes the player's data source. Each call builds a new AudioPlayer on the same
        // buttons, replacing their click listeners.
        attachmentView.setVisibility(View.VISIBLE);
        playbackWrapper.setVisibility(View.VISIBLE);
        downloadingProgress.setVisibility(View.GONE);

        // These views are looked up inside playbackWrapper on every call.
        ProgressBar progressBar = (ProgressBar) playbackWrapper.findViewById(R.id.player_progressbar);
        ImageButton playButton = (ImageButton) playbackWrapper.findViewById(R.id.play_button);
        ImageButton stopButton = (ImageButton) playbackWrapper.findViewById(R.id.stop_button);
        TextView stateText = (TextView) playbackWrapper.findViewById(R.id.player_state);

        audioPlayer = new AudioPlayer(filePath, getActivity(), playButton, stopButton, progressBar,
                stateText);
    }

    @Override
    public void showOpenFailed() {
        // Both failure callbacks go through the base class's showError with their own message.
        showError(R.string.failed_opening_attachment);
    }

    @Override
    public void showDownloadFailed() {
        showError(R.string.attachment_download_failed);
    }
}
