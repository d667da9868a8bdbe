/*
 * Shows a signing dialog with one text field and a sign button that hands the typed text to a
 * SignListener. The same application setting decides both the input type and the hint: plain text
 * asking for a username with external login, masked input asking for a password otherwise.
 * Cancelling closes the dialog without calling the listener.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/** Simple dialog for asking user to enter a username (external)
 * or authorise local access with their password. */
public final class ShiftSignDialog extends MasterDialog {

	private EditText signInput;

	private View dialogView;

	private SignListener listener;

	public ShiftSignDialog(Context context, SignListener listener) {
		super(context);

		this.listener = listener;

		this.dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_note,
				contentContainer, false);

		this.signInput = (EditText) dialogView.findViewById(R.id.note_message);
		ApplicationSettings settings = TESApp.getComponent().getApplicationSettings();
		// Password variation masks the typed characters; external login keeps the text visible.
		signInput.setInputType(settings.isExternalLogin() ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		signInput.setHint(settings.isExternalLogin() ? R.string.enter_username : R.string.enter_password);
		addContentView(dialogView);

		setTitle(R.string.sign_visits);
		setCancelButton(R.string.cancel);
		setPrimaryButton(R.string.sign, this::onConfirmClicked, false);
	}

	private void onConfirmClicked(View view) {
		// The raw text is passed on unchecked, so an empty field reaches the listener as an empty
		// string.
		listener.onSigned(signInput.getText().toString());
	}

	public interface SignListener {

		/**
		 * Receives whatever was typed, a username or a password depending on the login setting.
		 */
		void onSigned(String username);

	}

}
