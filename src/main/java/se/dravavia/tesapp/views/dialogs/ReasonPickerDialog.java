/*
 * Lets the user pick one reason from a list and returns its code and text through ReasonCallback.
 * Tapping a row clears the selected flag on every item, flags the tapped one and remembers its id
 * and text; Done hands those remembered values to onConfirm, and Cancel goes to onCancel.
 */
package se.dravavia.tesapp.views.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.alarm.ReasonListAdapter;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.personinfo.ParameterItem;

public final class ReasonPickerDialog extends MasterDialog {

    private String selectedCode;
    private String selectedText;

    public ReasonPickerDialog(Context context, List<ParameterItem> reasons, ReasonCallback callback) {
        super(context);

        final ReasonListAdapter adapter = new ReasonListAdapter(context, reasons);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setList(adapter, -1, (parent, view, position, id) -> onReasonSelected(reasons, adapter, parent, view, position, id));

        setPrimaryButton(R.string.done, view -> onDoneClicked(callback, view), true);
        setCancelButton(R.string.cancel, callback::onCancel);

        setTitle(R.string.choose_reason);
    }

    private void onReasonSelected(List<ParameterItem> reasons, ReasonListAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Clearing every flag first keeps at most one item marked selected, so the adapter redraws
        // a single checked row after notifyDataSetChanged.
        for (ParameterItem reason : reasons) reason.selected = false;

        ParameterItem selected = (ParameterItem) adapter.getItem(position);
        selected.selected = true;
        selectedCode = selected.id;
        selectedText = selected.text;

        adapter.notifyDataSetChanged();
    }

    private void onDoneClicked(ReasonCallback callback, View view) {
        // If Done is pressed before any row is tapped, both values are still null and are passed
        // as null.
        callback.onConfirm(selectedCode, selectedText);
    }

    public interface ReasonCallback {
        void onConfirm(String reasonCode, String reasonText);
        void onCancel();
    }

}
