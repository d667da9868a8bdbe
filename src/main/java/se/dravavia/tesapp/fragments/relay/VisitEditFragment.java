/*
 * Edits one visit through a presenter. initViews binds the name, action list, title bar, time row,
 * exception field and the save and approve buttons to presenter calls. The presenter answers
 * through the DetailView methods here, which fill in text and rows and open dialogs with the
 * listeners passed in. onViewCreated starts the flow by asking the presenter to load the visit
 * named by the visit_id argument. On detach the fragment tells the presenter whether to apply its
 * backup, depending on whether save or approve was pressed.
 */
package se.dravavia.tesapp.fragments.relay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.fragments.base.PersonFragment;
import se.dravavia.tesapp.fragments.lssworkshift.ShiftSignDialog;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.VisitContract;
import se.dravavia.tesapp.messages.DetailView;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.ViewUtils;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class VisitEditFragment extends PersonFragment<VisitContract, DetailView> implements DetailView {

    private Button saveButton;

    private Button approveButton;
    private Button addButton;
    private TextView visitNameView;
    private TextView timeStartedView;
    private TextView timeStoppedView;
    private TextView exceptionNameView;
    private TitleBar titleBar;
    private ListView actionList;
    private RelayActionAdapter actionAdapter;
    private View startStopTimeView;
    private ShiftSignDialog approveDialog;

    /**
     * Set when the user saves or approves the visit; reported to the presenter on detach.
     */
    private boolean saveRequested;

    @Override
    public int getLayoutId() {
        return R.layout.edit_fragment_visit;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View contentView) {
        visitNameView = (TextView) contentView.findViewById(R.id.visit_name);
        visitNameView.setOnClickListener(this::onVisitNameClicked);

        actionList = (ListView) contentView.findViewById(R.id.list);
        actionAdapter = new RelayActionAdapter(getActivity());
        actionList.setAdapter(actionAdapter);
        actionList.setOnItemClickListener(new ActionItemClickListener());

        addButton = (Button) contentView.findViewById(R.id.add);
        addButton.setOnClickListener(this::onAddClicked);

        titleBar = (TitleBar) contentView.findViewById(R.id.titlebar);
        titleBar.setOnClickListener(this::onTitleClicked);

        timeStartedView = (TextView) contentView.findViewById(R.id.time_started);
        timeStoppedView = (TextView) contentView.findViewById(R.id.time_stopped);
        startStopTimeView = contentView.findViewById(R.id.start_stop_time);
        startStopTimeView.setOnClickListener(this::onStartStopTimeClicked);

        exceptionNameView = (TextView) contentView.findViewById(R.id.exception_name);
        exceptionNameView.setOnClickListener(this::onExceptionClicked);

        saveButton = (Button) contentView.findViewById(R.id.save_visit);
        saveButton.setOnClickListener(this::onSaveClicked);

        approveButton = (Button) contentView.findViewById(R.id.approve_visit);
        approveButton.setOnClickListener(this::onApproveClicked);
    }

    private void onVisitNameClicked(View v) {
        presenter.editName();
    }

    private void onAddClicked(View v){
        presenter.navigateToServiceSelectionForVisit();
    }

    private void onTitleClicked(View v){
        presenter.openPerson();
    }

    private void onStartStopTimeClicked(View v){
        presenter.editVisitTime();
    }

    /**
     * The flag is set before the presenter call, so it stays true even if the save does not go
     * through; onDetach reads it.
     */
    private void onSaveClicked(View v){
        saveRequested = true;
        presenter.saveVisit();
    }

    private void onApproveClicked(View v){
        saveRequested = true;
        presenter.requestApproval();
    }

    /**
     * Reached only from the exception dialog built in onExceptionClicked, as is onCanceledClicked.
     */
    private void onMissedClicked(View v) {
        presenter.chooseMissedException();
    }

    private void onCanceledClicked(View v) {
        presenter.chooseCanceledException();
    }

    @Override
    public void setName(String name) {
        titleBar.setTitle(name);
    }

    @Override
    public void showVisitName(String title) {
        visitNameView.setText(title);
        // The edit icon on the right is shown whether or not a name is set; bold marks a set name,
        // normal weight an empty or null one.
        visitNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_item_edit, 0);
        if (!TextUtils.isEmpty(title)) {
            visitNameView.setTypeface(null, Typeface.BOLD);
        } else {
            visitNameView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void showSignDialog(ShiftSignDialog.SignListener signListener) {
        // The reference is kept so dismissSignDialog can dismiss the dialog. Opening another sign dialog
        // overwrites the reference without dismissing the earlier one.
        approveDialog = new ShiftSignDialog(getActivity(), signListener);
        approveDialog.show2();
    }

    @Override
    public void dismissSignDialog() {
        // The null check makes repeated calls harmless, such as a dismissal here followed by the
        // one in onDestroyView.
        if (approveDialog != null) {
            approveDialog.dialog.dismiss();
            approveDialog = null;
        }
    }

    @Override
    public void showEditActionDialog(Action action, EditActionDialog.EditActionListener editActionListener, boolean withNote, boolean canBeDeleted) {
        // The host activity must be a BaseActivity because the dialog takes one, or this cast
        // throws; showEditTimeDialog has the same requirement.
        new EditActionDialog((BaseActivity) getActivity(), action, editActionListener, withNote, canBeDeleted).show2();
    }

    @Override
    public void showApprovingVisits() {
        showErrorMessage(R.string.approving_visits);
    }

    @Override
    public void showWrongCredentials() {
        // Under external login the credential checked is a username, so the warning names an
        // invalid username instead of an invalid password.
        showWarning(TESApp.getComponent().getApplicationSettings().isExternalLogin() ? R.string.inactivity_invalid_username : R.string.inactivity_invalid_password);
    }

    @Override
    public void showEditTimeDialog(Action action, EditTimeDialog.ValueListener valueListener) {
        new EditTimeDialog((BaseActivity) getActivity(), action, valueListener).show2();
    }

    @Override
    public void showApproveButton() {
        approveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExceptionField() {
        exceptionNameView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExceptionReason(String message) {
        exceptionNameView.setText(message);
    }

    @Override
    public void showMissingPassword() {
        showWarning(R.string.missing_password);
    }

    @Override
    public void refreshActions() {
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeAction(Action action) {
        actionAdapter.remove(action);
        actionAdapter.notifyDataSetChanged();
        // The list's height is recomputed from its rows after each change to them, here and in
        // showActions.
        ViewUtils.setListViewHeightBasedOnChildren(actionList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with arguments; a missing visit_id key passes null to
        // loadVisit, and missing arguments make this line throw.
        presenter.loadVisit(args.getString("visit_id"));
    }

    @Override
    public void showActions(List<Action> actions, boolean showHeaders) {
        // clear empties the adapter before the new actions are set.
        actionAdapter.clear();
        actionAdapter.setActions(actions, showHeaders);
        ViewUtils.setListViewHeightBasedOnChildren(actionList);
    }

    @Override
    public void showStopTime(Date date) {
        String text = DateHelper.formatDateOrTime(date);
        timeStoppedView.setText(text);
    }

    @Override
    public void showStartTime(Date date) {
        String text = DateHelper.formatDateOrTime(date);
        timeStartedView.setText(text);
    }

    @Override
    public void showVisitTimeDialog(final Visit visit) {
        // The toaster shows the end-before-start error.
        VisitTimeDialog dialog = new VisitTimeDialog(getActivity(), toaster, visit,
                this::saveVisitTime);
        dialog.show2();
    }

    private void saveVisitTime(Date startDate, Date endDate) {
        // Only called by VisitTimeDialog, after its check that the start is not later than the end
        // has passed.
        presenter.setVisitTime(startDate, endDate);
    }

    @Override
    public void onDestroyView() {
        // Dismissing the sign dialog first keeps it from staying on screen after the fragment's
        // views are gone.
        dismissSignDialog();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Leaving without pressing save or approve passes true, so backing out untouched calls
        // applyBackup(true); pressing save and then leaving calls applyBackup(false).
        presenter.applyBackup(!saveRequested);
    }

    private void onExceptionClicked(View v) {
        // Three-button choice: cancel closes with no listener, the secondary button leads to
        // chooseCanceledException and the primary to chooseMissedException on the presenter.
        new MasterDialog(getActivity())
                .setTitle(R.string.visit_exception)
                .setMessage(R.string.visit_exception_reason)
                .setCancelButton((MasterDialog.DialogCancelListener) null)
                .setSecondaryButton(R.string.canceled, this::onCanceledClicked)
                .setPrimaryButton(R.string.missed, this::onMissedClicked, true).show2();
    }

    @Override
    public String getScreenName() {
        return "Visit";
    }

    final class ActionItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's item must be an Action or this cast throws; the count passed along
            // is the adapter's item count at the moment of the tap.
            Action action = (Action) actionAdapter.getItem(position);
            presenter.showActionPicker(action, actionAdapter.getCount());
        }
    }
}
