/*
 * Lists departments by name in a dialog and reports the chosen one, or a cancel, to a
 * DepartmentListener. The names array is built in the same order as the departments list, so a
 * clicked position maps straight back to its department.
 */
package se.dravavia.tesapp.fragments.login;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class DepartmentDialog extends MasterDialog {

    private final List<Department> departments;
    private final DepartmentListener listener;

    public DepartmentDialog(Context context,
                            List<Department> departments,
                            DepartmentListener listener) {
        super(context);
        this.departments = departments;
        this.listener = listener;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                getDepartmentNames());

        setTitle(R.string.login_choose_department)
                .setList(adapter, -1, this::onItemClick)
                .setCancelButton(listener::onCancel);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, then passes on the department at the clicked position; that index is
        // valid because the adapter holds one name per department, in the same order.
        dialog.dismiss();
        listener.onDepartmentSelected(departments.get(position));
    }

    private String[] getDepartmentNames() {
        // An empty department list yields an empty array, so the dialog shows no items and only
        // cancel can be chosen.
        String[] names = new String[departments.size()];
        for (int i = 0; i < departments.size(); i++) {
            names[i] = departments.get(i).getName();
        }
        return names;
    }

    public interface DepartmentListener {
        void onDepartmentSelected(Department department);
        void onCancel();
    }
}
