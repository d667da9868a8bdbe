/*
 * Dialog with one text field that hands a non-empty note to a NoteSender; an empty field shows an
 * error through the owning activity instead. The constructor inflates the layout into the base
 * dialog's content container, then sets the title, a cancel button and a Send button wired to
 * onSendClicked.
 */
package se.dravavia.tesapp.fragments.relay;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class AddNoteDialog extends MasterDialog {

    private NoteSender listener;
    private BaseActivity activity;
    private View dialogView;
    private EditText messageInput;

    public AddNoteDialog(BaseActivity activity, NoteSender listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;

        dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_add_note, contentContainer, false);

        messageInput = (EditText) dialogView.findViewById(R.id.note_message);
        addContentView(dialogView);
        setTitle(R.string.add_note);
        setCancelButton(R.string.cancel);
        setPrimaryButton(R.string.send, this::onSendClicked, true);
    }

    private void onSendClicked(View ignore) {
        // Only zero-length text is rejected; whitespace such as "  " passes and is sent as typed.
        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            activity.showError(R.string.note_nothing_to_send);
            return;
        }

        listener.send(messageInput.getText().toString());
    }

    public interface NoteSender {
        void send(String message);
    }
}
