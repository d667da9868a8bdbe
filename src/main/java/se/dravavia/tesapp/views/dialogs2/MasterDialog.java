/*
 * Wraps an Android Dialog built from the dialog_master layout. Chainable setters reveal and fill
 * the title, message, content, list and buttons before show is called. Every button goes through
 * configureButton, which counts calls, stacks the buttons vertically on the fourth call, and
 * routes taps to onButtonClicked. onButtonClicked may dismiss the dialog before running the
 * caller's listener. show applies the cancelable flag and a full-screen window size, then hooks
 * the platform cancel and dismiss events to cancel() and onDismiss, which pass them on to the
 * listener fields.
 */
package se.dravavia.tesapp.views.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.dm80app.R;

/**
 * Creates a dialog
 *
 */
@SuppressWarnings("WeakerAccess, unused")
public class MasterDialog {

    public Dialog dialog;
    public Context context;
    /**
     * Read only by configureDialog, where it becomes the Dialog's cancelable flag. It stays false
     * unless setCancelButton runs or a caller sets it, in which case a back press does not cancel
     * the dialog.
     */
    public boolean cancelable;

    /**
     * Set by stackButtons; configureButton checks it so its own stacking happens at most once.
     */
    private boolean buttonsStacked;
    /**
     * Counts configureButton calls, not distinct buttons, so configuring the same button twice
     * counts twice.
     */
    private int buttonCount = 0;

    public TextView primaryButton;
    protected TextView thirdButton;

    /**
     * Called first by cancel(); set by setCancelButton or setCancelListener.
     */
    private DialogCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    /**
     * Second dismiss listener, run after dismissListener. Set by callers that fill in a dialog
     * built elsewhere.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * Run on every cancel (cancel button, back press, outside touch), after cancelListener.
     */
    public DialogInterface.OnCancelListener onCancelListener;

    private View root;
    private TextView titleView, messageView, cancelButton, secondaryButton;
    private ScrollView messageScroll;
    protected final View titleDivider;
    public final EditText inputText;
    private LinearLayout buttonWrapper;

    public final View loadingView;
    public final ViewGroup contentContainer;
    public ListView listView;

    public interface DialogCancelListener {
        void onDialogCancel();
    }

    /**
     * Told when the dialog has been dismissed, by any button or by a cancel.
     */
    public interface DialogListener extends DialogInterface.OnDismissListener {
    }

    /**
     * A button made by addButton. Its clickListener, if set, runs after the tap has closed the
     * dialog.
     */
    public static final class DialogButton {
        public ButtonClickListener clickListener;
    }

    public interface ButtonClickListener {
        void onClick(DialogInterface dialog);
    }

    /**
     * Inflates the layout once and looks up every view, so the setters can use the fields
     * directly. Views keep the visibility the layout gives them until a setter reveals them.
     */
    public MasterDialog(Context c) {
        dialog = new Dialog(c, R.style.NewDialog);
        context = c;

        // Fetch views
        root = View.inflate(c, R.layout.dialog_master, null);

        // Initialize views
        titleView = (TextView) root.findViewById(R.id.title);
        messageView = (TextView) root.findViewById(R.id.message);
        cancelButton = (TextView) root.findViewById(R.id.cancel);
        primaryButton = (TextView) root.findViewById(R.id.primary);
        secondaryButton = (TextView) root.findViewById(R.id.secondary);
        thirdButton = (TextView) root.findViewById(R.id.third);
        titleDivider = root.findViewById(R.id.title_divider);
        messageScroll = (ScrollView) root.findViewById(R.id.message_scroll);
        inputText = (EditText) root.findViewById(R.id.edit_text);
        buttonWrapper = (LinearLayout) root.findViewById(R.id.button_wrapper);
        loadingView = root.findViewById(R.id.loading);
        contentContainer = (ViewGroup) root.findViewById(R.id.content);
        listView = (ListView) root.findViewById(R.id.list);

        dialog.setContentView(root);
    }

    /**
     * Formats the string resource with args before showing it as the title.
     */
    public final MasterDialog setTitle(int titleRes, Object...args) {
        return setTitle(context.getString(titleRes, args));
    }

    public final MasterDialog setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public final MasterDialog setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public final MasterDialog setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    /**
     * The text goes into messageView, but it is messageScroll, its scrolling container, that is
     * made visible.
     */
    public final MasterDialog setMessage(String message) {
        messageView.setText(message);
        messageScroll.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Appends v to the end of contentContainer, so repeated calls stack views in call order.
     */
    public final MasterDialog addContentView(View v) {
        contentContainer.addView(v);
        return this;
    }

    public final MasterDialog setContent(View v) {
        return addContentView(v);
    }

    public final MasterDialog setTitleText(String title) {
        return setTitle(title);
    }

    public final MasterDialog setMessageText(String message) {
        return setMessage(message);
    }

    /**
     * Sets the listener told on cancel without adding a cancel button. Null removes it.
     */
    public final MasterDialog setCancelListener(DialogCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Sets the listener told when the dialog is dismissed. Null removes it.
     */
    public final MasterDialog setListener(DialogListener listener) {
        dismissListener = listener;
        return this;
    }

    public final MasterDialog setCancelButton(DialogCancelListener listener) {
        return setCancelButton(R.string.cancel, listener);
    }

    public final MasterDialog setCancelButton(int textRes) {
        return setCancelButton(textRes, null);
    }

    public final MasterDialog setNegativeButton(int textRes) {
        return setCancelButton(textRes);
    }

    public final MasterDialog setCloseButton(int textRes) {
        return setCancelButton(textRes);
    }

    /**
     * A null listener clears any earlier one. The tap handler dismisses the dialog and then calls
     * cancel(). Dialog.dismiss does not fire the platform cancel event, so a tap runs cancel()
     * once, not twice.
     */
    public final MasterDialog setCancelButton(int textRes, DialogCancelListener listener) {
        cancelListener = listener;
        cancelable = true;
        return configureButton(cancelButton, textRes, this::onCancelClicked, true);
    }

    private void onCancelClicked(@SuppressWarnings("unused") View v) {
        cancel();
    }

    public final MasterDialog setPositiveButton(View.OnClickListener listener) {
        return setPrimaryButton(R.string.yes, listener, true);
    }

    /**
     * With autoDismiss false the dialog stays open after the tap, leaving the listener to decide
     * whether to dismiss it.
     */
    public final MasterDialog setPrimaryButton(int textRes, View.OnClickListener listener, boolean autoDismiss) {
        return configureButton(primaryButton, textRes, listener, autoDismiss);
    }

    public final MasterDialog setPositiveButton(int textRes, View.OnClickListener listener, boolean autoDismiss) {
        return setPrimaryButton(textRes, listener, autoDismiss);
    }

    /**
     * Shows the secondary button with the given text. A tap closes the dialog, then runs the
     * returned button's clickListener.
     */
    public final DialogButton addButton(int textRes) {
        final DialogButton button = new DialogButton();
        // The lambda reads button.clickListener at tap time, so the caller may set it after this
        // method returns.
        configureButton(secondaryButton, textRes, v -> {
            if (button.clickListener != null) {
                button.clickListener.onClick(dialog);
            }
        }, true);
        return button;
    }

    public final MasterDialog setSecondaryButton(int textRes, View.OnClickListener listener) {
        return configureButton(secondaryButton, textRes, listener, true);
    }

    public final MasterDialog setRemoveButton(View.OnClickListener listener) {
        return setThirdButton(listener);
    }

    /**
     * The third button always gets the remove text, whatever the listener does.
     */
    private MasterDialog setThirdButton(View.OnClickListener listener) {
        return configureButton(thirdButton, R.string.remove, listener, true);
    }

    /**
     * Example: the cancel, primary and secondary buttons bring the count to 3 and stay side by
     * side; a fourth call, such as setRemoveButton, makes it 4 and stacks them. The click handler
     * captures autoDismiss and listener, so reconfiguring a button replaces both.
     */
    private MasterDialog configureButton(TextView view, int textRes, View.OnClickListener listener, boolean autoDismiss) {
        buttonCount++;
        if (buttonCount > 3 && !buttonsStacked)
            stackButtons();
        view.setVisibility(View.VISIBLE);
        view.setText(context.getString(textRes));
        view.setOnClickListener(v -> onButtonClicked(autoDismiss, listener, v));
        return this;
    }

    /**
     * When autoDismiss is set, the dialog is dismissed before the listener is called; a null
     * listener means the tap only closes the dialog.
     */
    private void onButtonClicked(boolean autoDismiss, View.OnClickListener listener, View v) {
        if (autoDismiss)
            dialog.dismiss();
        if (listener != null)
            listener.onClick(v);
    }

    /**
     * Turns the wrapper into a vertical, centered, full-width column padded by the spacing
     * dimension, then reverses the children.
     */
    public final void stackButtons() {
        //Stack the buttons vertically
        buttonsStacked = true;
        buttonWrapper.setOrientation(LinearLayout.VERTICAL);
        buttonWrapper.setGravity(Gravity.CENTER);
        int spacing = (int) context.getResources().getDimension(R.dimen.spacing);
        buttonWrapper.setPadding(0, spacing, 0, spacing);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonWrapper.setLayoutParams(lp);

        //Reverse the button order as well
        reverseButtonOrder(lp, spacing);
    }

    /**
     * Children are copied out before removeAllViews so they can be re-added detached. Children A,
     * B, C, D come back as D, C, B, A, each given vertical padding and the same lp. Every child
     * must be a TextView for the cast.
     */
    private void reverseButtonOrder(LinearLayout.LayoutParams lp, int spacing) {
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < buttonWrapper.getChildCount(); i++) {
            buttons.add(buttonWrapper.getChildAt(i));
        }
        buttonWrapper.removeAllViews();
        for (int i = buttons.size() - 1; i >= 0; i--) {
            TextView button = (TextView) buttons.get(i);
            button.setPadding(0, spacing, 0, spacing);
            button.setLayoutParams(lp);
            buttonWrapper.addView(buttons.get(i));
        }
    }

    /**
     * Listeners are attached here rather than in the constructor. The handlers read the listener
     * fields when events fire, so fields changed after show still take effect.
     */
    public void show() {
        Dialog d = configureDialog();
        d.setOnCancelListener(this::onCancel);
        d.setOnDismissListener(this::onDismiss);
        d.show();
    }

    /**
     * Same as show(); subclasses override this one to add steps after showing.
     */
    public void show2() {
        show();
    }

    /**
     * Runs for every dismissal, including button taps and cancels, since a platform cancel also
     * dismisses.
     */
    private void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Reached on a back press or another platform cancel, which Android allows only when
     * cancelable was true at show.
     */
    private void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {
        cancel();
    }

    /**
     * Stretches the window to MATCH_PARENT in both directions. Unlike show, it attaches no cancel
     * or dismiss listeners.
     */
    public final Dialog configureDialog() {
        dialog.setCancelable(cancelable);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public final MasterDialog setList(ListAdapter adapter, int emptyTextRes, AdapterView.OnItemClickListener listener) {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);

        // -1 means no empty view. Otherwise the layout is inflated and attached into
        // contentContainer, and the returned view becomes the list's empty view, which ListView
        // shows instead of the list while the adapter is empty.
        if (emptyTextRes != -1) {
            View emptyView = View.inflate(context, emptyTextRes, contentContainer);
            listView.setEmptyView(emptyView);
        }

        // A null listener leaves any earlier item click listener in place.
        if (listener != null) {
            listView.setOnItemClickListener(listener);
        }
        return this;
    }

    /**
     * Runs cancelListener, then onCancelListener with the wrapped Dialog. It does not close the
     * dialog itself.
     */
    public final void cancel() {
        if (cancelListener != null) {
            cancelListener.onDialogCancel();
        }
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    public final String getInputText() {
        // Returns the current text, an empty string when nothing is typed.
        return inputText.getText().toString();
    }

    public final void hideCancelButton() {
        // Only hides the view; cancelListener and cancelable are left as they were.
        cancelButton.setVisibility(View.GONE);
    }

    public final void hideSecondaryButton() {
        secondaryButton.setVisibility(View.GONE);
    }

}
