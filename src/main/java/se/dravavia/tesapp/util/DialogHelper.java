/*
 * Builds and shows MasterDialog variants, logging each title: a one-button alert, a list of
 * parameters that reports the picked one, and a yes/no choice. Each click helper logs the choice
 * before forwarding it to the caller's listener interface.
 */
package se.dravavia.tesapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.views.adapters.ParameterAdapter;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DialogHelper {

	public static void showAlertDialog(Context context, int titleId, int messageId,
	                                   DialogInterface.OnDismissListener listener) {
		timber.log.Timber.i("Show Alert Dialog with Title: %s", context.getString(titleId));
		// The OK string becomes the cancel button, so the alert offers no other action.
		MasterDialog dialog = new MasterDialog(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelButton(R.string.ok);
		// A listener is assigned only when it is non-null, so otherwise the dialog keeps its
		// existing dismiss handling.
		if (listener != null) {
			dialog.onDismissListener = listener;
		}
		dialog.show();
	}

	/**
	 * Creates and shows a list popup dialog.
	 *
	 * @param context           The context to access the resources
	 * @param title             The title for the dialog
	 * @param parameters        The parameters to list
	 * @param selectionListener The listener to detect which items the user clicked on
	 */
	public static void showParameterDialog(Context context, int title, List<Parameter> parameters,
	                                       ParameterSelectionListener selectionListener) {
		timber.log.Timber.i("Show Parameter Dialog with Title: %s", context.getString(title));
		final ParameterAdapter adapter = new ParameterAdapter(context, parameters);
		final MasterDialog generatedDialog = new MasterDialog(context);
		generatedDialog
				.setTitle(title)
				.setCancelButton((MasterDialog.DialogCancelListener) null)
				.setList(adapter, -1, (parent, view, position, id)
						-> onParameterItemClicked(adapter, selectionListener, generatedDialog,
						parent, view, position, id))
				.show();
	}

	/**
	 * The listener gets the adapter item at the clicked position before the dialog is dismissed. A
	 * null selectionListener throws here, on click, rather than when the dialog is built.
	 */
	private static void onParameterItemClicked(ParameterAdapter adapter,
	                                           ParameterSelectionListener selectionListener,
	                                           MasterDialog generatedDialog, AdapterView parent,
	                                           View view, int position, long id) {
		selectionListener.onParameterSelected((Parameter) adapter.getItem(position));
		generatedDialog.dialog.dismiss();
	}

	/**
	 * Returns the already-shown dialog so the caller can keep it or dismiss it.
	 */
	public static MasterDialog showYesNoDialog(Context context, int title, int message,
	                                           boolean allowCancel, YesNoListener yesNoListener) {
		timber.log.Timber.i("Show Yes No Dialog with Title: %s", context.getString(title));
		MasterDialog generated = new MasterDialog(context)
				.setTitle(title)
				.setMessage(message)
				.setSecondaryButton(R.string.no, view -> onNoClicked(yesNoListener, view))
				.setPrimaryButton(R.string.yes, view -> onYesClicked(yesNoListener, view), true);

		// Without allowCancel no cancel button is added. When one is added it only logs and calls
		// neither onYes nor onNo.
		if (allowCancel) {
			generated.setCancelButton(() -> onCancelClicked());
		}

		generated.show();

		return generated;
	}

	private static void onNoClicked(YesNoListener yesNoListener, View v) {
		timber.log.Timber.i("User choose No in Yes No Dialog");
		yesNoListener.onNo();
	}

	private static void onYesClicked(YesNoListener yesNoListener, View v) {
		timber.log.Timber.i("User choose Yes in Yes No Dialog");
		yesNoListener.onYes();
	}

	private static void onCancelClicked() {
		timber.log.Timber.i("User choose Cancel in Yes No Dialog");
	}

	public interface ParameterSelectionListener {
		void onParameterSelected(Parameter parameter);
	}

	public interface YesNoListener {
		void onYes();

		void onNo();
	}
}
