/*
 * Lets the user set a positive whole number for an action (minutes for time-selection actions, a
 * count otherwise) with plus and minus buttons or by typing, and hands it to a ValueListener on
 * save. The constructor seeds the field from the action, attaches ZeroValueWatcher, hides the
 * third and secondary buttons, and wires save and cancel. Minus and the watcher together keep zero
 * out of the field: minus never goes below 1, and the watcher clears a typed zero. Save passes the
 * parsed value on, or shows an error if the field is empty, and dismisses the dialog in both
 * cases.
 */
package se.dravavia.tesapp.fragments.persons;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * Code view of a dialog for editing an action
 */
public final class EditTimeDialog extends MasterDialog {
    private View contentView;
    BaseActivity activity;

    private final Action action;

    EditText valueEditText;

    public interface ValueListener {
        void onValueConfirmed(Action action, int value);
    }
    private ValueListener listener;

    public EditTimeDialog(BaseActivity activity, Action action, ValueListener listener) {
        super(activity);
        this.activity = activity;
        this.action = action;
        this.listener = listener;

        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_action_edit_time, contentContainer, false);
        Button minus = (Button) contentView.findViewById(R.id.minus_button);
        Button plus = (Button) contentView.findViewById(R.id.plus_button);

        plus.setOnClickListener(v -> onPlusClicked(v));
        minus.setOnClickListener(v -> onMinusClicked(v));

        TextView actionType = (TextView) contentView.findViewById(R.id.action_type);
        valueEditText = (EditText) contentView.findViewById(R.id.edit_value);

        // Time actions with no stored time (0 or less) start at 1, so the field never opens on
        // zero. Counts are shown exactly as stored.
        if(action.isTimeSelection()){
            actionType.setText(activity.getString(R.string.time, activity.getString(R.string.abbr_minutes)));
            if(action.getTime() > 0){
                valueEditText.setText(String.valueOf(action.getTime()));
            } else {
                valueEditText.setText(String.valueOf(1));
            }
            // Placing the cursor at the end makes typed digits append to the seeded value.
            valueEditText.setSelection(valueEditText.length());
        } else {
            actionType.setText(R.string.count);
            valueEditText.setText(String.valueOf(action.getCount()));
            valueEditText.setSelection(valueEditText.length());
        }
        // The watcher is attached after the initial text is set, so seeding the field, even with a
        // zero count, does not trigger the zero check.
        valueEditText.addTextChangedListener(new ZeroValueWatcher());

        thirdButton.setVisibility(View.GONE);
        hideSecondaryButton();

        setPrimaryButton(R.string.save, v -> onConfirmClicked(action, v), true);

        String title = action.getName();
        setTitle(title);
        setCancelButton(R.string.cancel);

        addContentView(contentView);
    }

    /**
     * An empty field shows an error and skips the listener, yet the dialog still closes. Otherwise
     * the text is parsed with Integer.parseInt and passed on.
     */
    private void onConfirmClicked(Action action, View v) {
        String value = valueEditText.getText().toString();
        if (TextUtils.isEmpty(value)) {
            activity.showError(R.string.action_value_error);
        } else {
            listener.onValueConfirmed(action, Integer.parseInt(value));
        }
        dialog.dismiss();
    }

    /**
     * Example: 3 becomes 2. At 1 the candidate 0 triggers the error, and 1 is written back. An
     * empty field is left untouched.
     */
    private void onMinusClicked(View v) {
        String textVal = valueEditText.getText().toString();
        if (!TextUtils.isEmpty(textVal)) {
            int value = Integer.parseInt(textVal);
            int newValue = value - 1;

            // The value may not drop to zero, so it is kept as it is
            if(newValue <= 0){
                activity.showError(R.string.action_value_error);
            } else {
                value = newValue;
            }

            valueEditText.setText(String.valueOf(value));
            valueEditText.setSelection(valueEditText.length());
        }
    }

    private void onPlusClicked(View v) {
        String textVal = valueEditText.getText().toString();
        // An empty field counts as 0, so plus on an empty field gives 1; for example, 5 becomes 6.
        int newValue = Integer.parseInt(TextUtils.isEmpty(textVal) ? "0" : textVal) + 1;
        valueEditText.setText(String.valueOf(newValue));
        valueEditText.setSelection(valueEditText.length());
    }

    /**
     * Clears the field and shows an error whenever its whole text parses to zero, for example "0"
     * or "00". The clearing setText fires the watcher again with empty text, which the empty check
     * lets through.
     */
    private final class ZeroValueWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString()) == 0) {
                activity.showError(R.string.action_value_error);
                valueEditText.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
}
