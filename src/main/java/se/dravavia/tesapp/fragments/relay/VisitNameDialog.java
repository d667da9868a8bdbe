/*
 * Builds a name-picking dialog: a text field prefilled with defaultValue above a list of Parameter
 * options. Tapping an option only copies its text into the field. The field's text reaches
 * VisitNameCallback.onNameChosen from the done button or from the keyboard's done or enter key,
 * and the cancel button calls onCancel.
 */
package se.dravavia.tesapp.fragments.relay;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.views.adapters.ParameterAdapter;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * A dialog showing a list of visit name to choose from.
 */
public final class VisitNameDialog extends MasterDialog {
    public VisitNameDialog(
            Context context,
            List<Parameter> list,
            String defaultValue,
            final VisitNameCallback callback) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_visit_name, null);
        final EditText name = (EditText) view.findViewById(R.id.edit_visit_name);
        // Sets the keyboard action to done, so onEditorAction receives IME_ACTION_DONE.
        name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        name.setText(defaultValue);
        ParameterAdapter adapter = new ParameterAdapter(context, list);
        ListView nameList = (ListView) view.findViewById(R.id.list);
        nameList.setOnItemClickListener((a, v, i, id) -> onNameItemSelected(name, adapter, a, v, i, id));
        nameList.setAdapter(adapter);

        name.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(callback, name, v, actionId, event));

        setTitle(R.string.select_visit_name);
        titleDivider.setVisibility(View.GONE);

        addContentView(view);
        setPrimaryButton(R.string.done, (v) -> onDoneClick(callback, name, v), true);
        setCancelButton(R.string.cancel, callback::onCancel);
    }

    /**
     * When a name option is selected.
     * @param name The visit name to display
     */
    private static void onNameItemSelected(
            EditText name,
            ParameterAdapter adapter,
            AdapterView<?> parent,
            View view,
            int position,
            long id) {

        // Overwrites whatever was typed; nothing reaches the callback until the user confirms.
        Parameter parameter = (Parameter) adapter.getItem(position);
        name.setText(parameter.getText());
    }

    @SuppressWarnings("UnusedParameters")
    private boolean onEditorAction(
            VisitNameCallback listener,
            EditText editText,
            TextView view,
            int actionId,
            KeyEvent event) {
        // event is null when the action comes from the keyboard's action key, so it is checked
        // before its key code is read.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            listener.onNameChosen(editText.getText().toString());
            // This path closes the dialog itself through the inherited dialog field.
            dialog.dismiss();
        }

        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    /**
     * When the done button is pressed.
     */
    private static void onDoneClick(VisitNameCallback listener, EditText editText, View v) {
        // The field is read at tap time, so whichever came last, typed text or a picked list item,
        // is what gets reported.
        listener.onNameChosen(editText.getText().toString());
    }

    /**
     * onNameChosen receives the raw field text, which may be empty; onCancel is bound to the
     * cancel button.
     */
    public interface VisitNameCallback {
        void onNameChosen(String name);

        void onCancel();
    }
}
