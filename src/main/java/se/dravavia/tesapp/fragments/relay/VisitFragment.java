/*
 * Renders one visit screen and passes every user action to the presenter. It keeps no visit data
 * of its own beyond its views, its adapter and the lock dialog. initViews finds the views and
 * builds the action list adapter, and every show, hide and refresh method relies on that having
 * run. onViewCreated hands the intent-derived arguments to the presenter through restoreArguments,
 * onResume registers this fragment for messages and asks for notes, and onDestroyView closes the
 * lock dialog and unregisters. Buttons that appear only in some visit states get their listeners
 * in the matching show method, so what a tap does depends on which show method ran last.
 */
package se.dravavia.tesapp.fragments.relay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.fragments.base.PersonFragment;
import se.dravavia.tesapp.fragments.persons.EditActionDialog;
import se.dravavia.tesapp.fragments.persons.EditTimeDialog;
import se.dravavia.tesapp.callbacks.VisitCallbacks;
import se.dravavia.tesapp.messages.VisitView;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.util.ViewUtils;
import se.dravavia.tesapp.views.TitleBar;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * A fragment for creating and displaying visit data.
 */
public final class VisitFragment
        extends PersonFragment<VisitCallbacks, VisitView>
        implements VisitView, MessageView {
    // Views
    private ListView actionsList;

    /**
     * Created once in initViews and then reused: showActions refills it and removeAction edits it
     * in place, so methods that use it without a null check must run after initViews.
     */
    private RelayActionAdapter adapter;
    /**
     * Only set by showFindingLock. dismissFindingLock checks it for null before dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Layout root kept from initViews. Views that only some visits use (coop, next visit, grouped
     * persons, descriptions) are looked up from it when needed instead of being cached.
     */
    private View rootView;

    /**
     * Start time, colon and stop time together form the time range; showStartTime shows the first
     * two and hides the stop time.
     */
    private TextView timeStarted;
    private TextView timeStopped;
    private TextView actionsHeader;
    private TextView timeColon;
    private TextView visitName;
    private TextView exceptionReason;

    /**
     * Container for the start/stop, deviations, relay and notes buttons; showing any of those also
     * makes this bar visible, and hideButtonBar hides it as a whole.
     */
    private View buttonBar;
    private View addNote;
    private View recordRelay;
    private View visitExceptionPanel;

    private ImageView relayButton;
    private ImageView deviationsButton;
    private ImageView notesButton;
    private ImageView undoButton;

    private Button editVisitButton;
    private Button startVisitButton;
    private Button addButton;

    /**
     * Its click listener, set in initViews, calls presenter.openPerson; showGroupedPersons removes
     * it.
     */
    private TitleBar titleBar;

    /**
     * Shows the coop panel. mainVisit picks ic_coop, otherwise ic_coop_alt is used. The
     * call button's listener is set again on every call.
     */
    @Override
    public void showCoWorker(String personnel, boolean mainVisit) {
        View coop = rootView.findViewById(R.id.coop);
        coop.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) rootView.findViewById(R.id.coop_icon);

        int resource = R.drawable.ic_coop_alt;

        if (mainVisit) {
            resource = R.drawable.ic_coop;
        }

        icon.setImageResource(resource);
        final TextView coopName = (TextView) rootView.findViewById(R.id.coop_name);
        coopName.setText(personnel);
        rootView.findViewById(R.id.call_button).setOnClickListener(this::onCallClick);
    }

    /**
     * Calls the co-worker.
     * @param v The call button
     */
    private void onCallClick(View v) {
        presenter.onCallCoWorker();
    }

    @Override
    public void showNextVisit(Date day, String personnel, String visitName) {
        rootView.findViewById(R.id.next_visit).setVisibility(View.VISIBLE);
        // Both formats use a fixed US locale and the default time zone, so a visit at 14:05 on 3
        // March shows "14:05" and "3/3", with no leading zeros in day or month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("d/M", Locale.US);
        final TextView nextVisitStart = (TextView) rootView.findViewById(R.id.next_visit_start);
        nextVisitStart.setText(dateFormat.format(day));
        // Only a start time is given, so the stop time view is hidden.
        rootView.findViewById(R.id.next_visit_stop).setVisibility(View.GONE);
        final TextView nextVisitDate = (TextView) rootView.findViewById(R.id.next_visit_date);
        nextVisitDate.setText(dayFormat.format(day));
        final TextView nextVisitName = (TextView) rootView.findViewById(R.id.next_visit_name);
        nextVisitName.setText(visitName);
        final TextView nextVisitPerson = (TextView) rootView.findViewById(R.id.next_visit_person);
        nextVisitPerson.setText(personnel);
    }

    @Override
    public void showDescription(String message) {
        rootView.findViewById(R.id.visit_desc).setVisibility(View.VISIBLE);
        TextView textView = (TextView) rootView.findViewById(R.id.visit_desc_text);
        textView.setText(message);
    }

    @Override
    public void showGroupedPersons(RealmResults<Person> personList, boolean saved, List<Person> presetList) {
        final View groupedVisit = rootView.findViewById(R.id.grouped_visit);
        groupedVisit.setVisibility(View.VISIBLE);
        Button addPerson = (Button) groupedVisit.findViewById(R.id.add_person);
        // Adding persons is offered only while the visit is unsaved; with at least one person
        // listed the button gets the bottom-rounded background, and with zero it gets the fully
        // rounded large one.
        if (!saved) {
            addPerson.setOnClickListener(this::onAddPersonClick);
            if (personList.size() > 0) {
                addPerson.setBackgroundResource(R.drawable.rounded_corner_bottom_blue_bg);
            } else {
                addPerson.setBackgroundResource(R.drawable.rounded_corner_blue_bg_big);
            }
        } else {
            addPerson.setVisibility(View.GONE);
        }

        ListView personsList = (ListView) groupedVisit.findViewById(R.id.persons_list);

        // The click lambda captures this local adapter, so a tap resolves the Person from the
        // persons list just shown, not from the actions adapter field.
        PersonListAdapter adapter = new PersonListAdapter(getActivity(), personList, presetList);

        personsList.setAdapter(adapter);
        personsList.setOnItemClickListener(
                (a, v, pos, id) -> onPersonClick(adapter, a, v, pos, id));
        // With the listener cleared, title taps no longer reach presenter.openPerson while the
        // grouped persons list is shown.
        titleBar.setOnClickListener(null);
        // Runs after the adapter is attached, so the height is set from the newly bound rows.
        ViewUtils.setListViewHeightBasedOnChildren(personsList);
    }

    /**
     * Add person.
     * @param v The add button
     */
    private void onAddPersonClick(View v) {
        presenter.onNavigateClicked();
    }

    private void onPersonClick(PersonListAdapter adapter,
                                         AdapterView<?> parent,
                                         View view,
                                         int position,
                                         long id) {

            presenter.onPersonClicked((Person) adapter.getItem(position));
    }

    @Override
    public void showAddActionButton() {
        // The listener is attached here and not in initViews, so the add button has no listener
        // until this method has run.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddActionClick);
    }

    /**
     * Add action.
     * @param v The add button
     */
    private void onAddActionClick(View v) {
        presenter.onDetailsClicked();
    }

    @Override
    public void showCannotRename() {
        showWarning(R.string.cant_change_planned);
    }

    @Override
    public void showVisitName(String text, boolean editable) {
        visitName.setText(text);
        // The edit icon appears at the right end only when editable; a null or empty name is drawn
        // in normal weight, any other text in bold.
        if(editable) {
            visitName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_item_edit, 0);
        } else {
            visitName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(text)) {
            visitName.setTypeface(null, Typeface.BOLD);
        } else {
            visitName.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void hideButtonBar() {
        // The bar is removed from layout, while the start button is only made invisible and keeps
        // its space.
        buttonBar.setVisibility(View.GONE);
        startVisitButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The same button serves as both start and stop. This method and showStartButton swap its
     * background and listener, and whichever runs last decides what a tap does.
     */
    @Override
    public void showStopButton() {
        buttonBar.setVisibility(View.VISIBLE);
        startVisitButton.setVisibility(View.VISIBLE);
        startVisitButton.setBackgroundResource(R.drawable.selector_stop_visit);
        startVisitButton.setOnClickListener(this::onStopClick);
    }

    /**
     * Stop button.
     * @param v Button pressed
     */
    private void onStopClick(View v) {
        presenter.onStopVisitRequested();
    }

    @Override
    public void showStartButton() {
        buttonBar.setVisibility(View.VISIBLE);
        startVisitButton.setVisibility(View.VISIBLE);
        startVisitButton.setBackgroundResource(R.drawable.selector_start_visit);
        startVisitButton.setOnClickListener(this::onStartClick);
    }

    /**
     * Start button.
     * @param v the start button
     */
    private void onStartClick(View v) {
        // A start tap goes to presenter.onUnlockClicked, not to a direct start call.
        presenter.onUnlockClicked();
    }

    @Override
    public void hideDeviationsButton() {
        // INVISIBLE keeps the button's slot in the bar, unlike hideRelayButton, which uses GONE.
        deviationsButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDeviationsButton() {
        buttonBar.setVisibility(View.VISIBLE);
        deviationsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUndoButton() {
        // Does not touch the button bar; the undo listener is attached once in initViews.
        undoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOngoing() {
        titleBar.setOngoing(true);
    }

    /**
     * Also clears the ongoing state that showOngoing sets.
     */
    @Override
    public void setPlannedColor(boolean planned) {
        // Planned visits use the active blue color and all others the patient info background.
        int color = planned ? R.color.button_blue_color_active : R.color.patient_info_bg;
        titleBar.setDefaultColor(color);
        titleBar.setOngoing(false);
    }

    @Override
    public void showStopTime(Date date) {
        String formattedTime = DateHelper.formatDateOrTime(date);
        timeStopped.setText(formattedTime);
        timeStopped.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the start time and hides the stop time. Call showStopTime afterwards to show the
     * stop time again.
     */
    @Override
    public void showStartTime(Date date) {
        timeStopped.setVisibility(View.GONE);
        String formattedTime = DateHelper.formatDateOrTime(date);
        timeStarted.setText(formattedTime);
        timeStarted.setVisibility(View.VISIBLE);
        timeColon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showActions(List<Action> list, boolean showHeaders) {
        // Clearing first leaves the list holding only the new actions, with no rows from an
        // earlier call.
        adapter.clear();
        adapter.setActions(list, showHeaders);
        // The height is recomputed after each content change, here as in removeAction and
        // initViews.
        ViewUtils.setListViewHeightBasedOnChildren(actionsList);
    }

    @Override
    public void showVisitStarted() {
        VibratorHelper.vibrateFor(getActivity(), 100);
        showErrorMessage(R.string.visit_started);
    }

    @Override
    public void showExceptionChoice() {
        // Each choice goes to the presenter: canceled to onCanceledExceptionClicked, and missed,
        // the primary button, to onMissedExceptionClicked.
        MasterDialog exceptionDialog = new MasterDialog(getActivity()).setTitle(R.string.visit_exception);
        exceptionDialog.setMessage(R.string.visit_exception_reason);
        exceptionDialog.setCancelButton(null);
        exceptionDialog.setSecondaryButton(R.string.canceled, this::onCanceledClick);
        exceptionDialog.setPrimaryButton(R.string.missed, this::onMissedClick, true);
        exceptionDialog.show();
    }

    /**
     * Button canceled.
     * @param v This button
     */
    private void onCanceledClick(View v) {
        presenter.onCanceledExceptionClicked();
    }

    /**
     * Button missed.
     * @param v The button
     */
    private void onMissedClick(View v) {
        presenter.onMissedExceptionClicked();
    }

    @Override
    public void closeScreen() {
        // Closing goes through the activity's back handling, so the activity decides whether this
        // pops the fragment or finishes.
        getActivity().onBackPressed();
    }

    @Override
    public void showVisitEnded() {
        VibratorHelper.vibratePattern(getActivity(), VibratorHelper.PULSE_SHORT);
        showMessage(R.string.visit_done);
    }

    @Override
    public void showMustChoosePerson() {
        showWarning(R.string.must_choose_person);
    }

    @Override
    public void showWrongTag() {
        showWarning(R.string.rfid_person_wrong_tag);
    }

    @Override
    public void showRelayButton() {
        buttonBar.setVisibility(View.VISIBLE);
        relayButton.setVisibility(View.VISIBLE);
        // The relay listener is set only here, so the relay button has none before the first call.
        relayButton.setOnClickListener(this::onRelayClick);
    }

    /**
     * Relay visit.
     * @param v The relay button
     */
    private void onRelayClick(View v) {
        // A relay tap starts the presenter's relay subscription instead of acting on a relay
        // directly.
        presenter.subscribeToRelays();
    }

    @Override
    public void showRecordRelayButton() {
        recordRelay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddActionButton() {
        addButton.setVisibility(View.GONE);
    }

    @Override
    public void showNoActionsSelected() {
        showWarning(R.string.no_actions_selected);
    }

    @Override
    public void hideRelayButton() {
        relayButton.setVisibility(View.GONE);
    }

    @Override
    public void removeAction(Action action) {
        // The adapter is told to refresh and the height is recomputed, so the removed row's space
        // is released.
        adapter.remove(action);
        adapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnChildren(actionsList);
    }

    @Override
    public void showEditActionDialog(Action action,
                                      EditActionDialog.EditActionListener callback,
                                      boolean editable, boolean removable) {
        // Both edit dialogs take a BaseActivity, so the hosting activity must be one or the cast
        // throws ClassCastException.
        new EditActionDialog((BaseActivity)getActivity(), action, callback, editable, removable).show();
    }

    @Override
    public void showEditTimeDialog(Action action, EditTimeDialog.ValueListener callback) {
        new EditTimeDialog((BaseActivity) getActivity(), action, callback).show();
    }

    @Override
    public void refreshActions() {
        // Redraws rows after actions changed in place without replacing the list; the list height
        // is not recomputed here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNotesButton() {
        buttonBar.setVisibility(View.VISIBLE);
        notesButton.setVisibility(View.VISIBLE);
        notesButton.setOnClickListener(this::onNotesClick);
    }

    /**
     * Show notes.
     * @param v The note button
     */
    private void onNotesClick(View v) {
        presenter.onShowNotes();
    }

    @Override
    public void showNotesDialog(List<Note> noteList) {
        // Each note becomes its own group in an expandable list, giving one expandable entry per
        // note; an empty list gives a dialog with no entries and only the close button.
        ArrayList<ListGroup> list = new ArrayList<>();
        for (Note note : noteList) {
            list.add(new ListGroup(note));
        }

        NoteListAdapter adapter = new NoteListAdapter(getActivity(), list);

        ExpandableListView noteListView = new ExpandableListView(getActivity());
        // No expand or collapse arrow is drawn next to the groups.
        noteListView.setGroupIndicator(null);
        noteListView.setAdapter(adapter);

        MasterDialog notesDialog = new MasterDialog(getActivity());
        notesDialog.setTitle(R.string.notes_title);
        notesDialog.addContentView(noteListView);
        notesDialog.setCancelButton(R.string.close);
        notesDialog.show();
    }

    @Override
    public void showAddNoteDialog(AddNoteDialog.NoteSender callback) {
        new AddNoteDialog((BaseActivity)getActivity(), callback).show();
    }

    @Override
    public void hideAddNoteButton() {
        addNote.setVisibility(View.GONE);
    }

    @Override
    public void hideRecordRelayButton() {
        recordRelay.setVisibility(View.GONE);
    }

    @Override
    public void hideVisitName() {
        visitName.setVisibility(View.GONE);
    }

    @Override
    public void showExceptionReason(String title) {
        exceptionReason.setText(title);
        visitExceptionPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTimeRange(Date date, Date time) {
        // Order matters: showStartTime hides the stop time, so calling it second would leave only
        // the start time visible.
        showStartTime(date);
        showStopTime(time);
    }

    @Override
    public void showAddNoteButton() {
        addNote.setVisibility(View.VISIBLE);
    }

    @Override
    public void showActionsReadOnly() {
        // Unlike disableActionEditing, this accepts a missing adapter. The header appears only
        // when at least one action is listed, so zero actions leave it hidden.
        if (adapter != null) {
            adapter.disableEditing();
            if (adapter.getCount() > 0) {
                actionsHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void disableActionEditing() {
        // No null check here, so this is valid only after initViews has created the adapter.
        adapter.disableEditing();
    }

    @Override
    public void hideActionDoneIcons() {
        // The flag is set directly on the adapter and takes effect on the redraw that follows.
        adapter.hideDoneIcons = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAllDoneIcons() {
        adapter.showDoneActions = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog cannot be cancelled with back or by tapping outside. It closes through its cancel
     * button, which also tells the presenter, or through dismissFindingLock.
     */
    @Override
    public void showFindingLock() {
        // Each call replaces the field with a new dialog, so dismissFindingLock can close only the
        // most recent one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.finding_lock));
        progressDialog.setCancelable(false);
        progressDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getActivity().getString(R.string.cancel),
                this::onCancelLockClick);
        progressDialog.show();
    }

    /**
     * Cancel button for lock.
     * @param d The dialog
     * @param i Button pressed
     */
    private void onCancelLockClick(DialogInterface d, int i) {
        // Pressing this button also closes the dialog, as with any AlertDialog button, and the
        // presenter is then asked to refresh locks.
        presenter.onRefreshLocks();
    }

    @Override
    public void dismissFindingLock() {
        // The dialog exists only once showFindingLock has run. Checking isShowing avoids
        // dismissing a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLockMissing() {
        MasterDialog lockMissingDialog = new MasterDialog(getActivity());
        lockMissingDialog.setMessage(R.string.lock_missing);
        lockMissingDialog.setCancelButton(null);
        lockMissingDialog.show();
    }

    @Override
    public void showMissingPhoneNumber() {
        showErrorMessage(R.string.missing_phone_number);
    }

    @Override
    public void hideEditVisitButton() {
        editVisitButton.setVisibility(View.GONE);
    }

    @Override
    public void showEditVisitButton() {
        editVisitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVisitNote(String note) {
        rootView.findViewById(R.id.temp_desc).setVisibility(View.VISIBLE);
        TextView textView = (TextView) rootView.findViewById(R.id.visit_temp_desc_text);
        textView.setText(note);
    }

    @Override
    public void showConfirmDialog(int message) {
        // message is a string resource id. Yes asks the presenter to start the visit again, and no
        // asks it to disable the lock.
        MasterDialog visitDialog = new MasterDialog(getActivity());
        visitDialog.setTitle(R.string.visit);
        visitDialog.setMessage(message);
        visitDialog.setPrimaryButton(R.string.yes, this::onYesClick, true);
        visitDialog.setSecondaryButton(R.string.no, this::onNoClick);
        visitDialog.show();
    }

    /**
     * Yes.
     * @param v The yes button
     */
    private void onYesClick(View v) {
        presenter.onVisitStartedAgain();
    }

    /**
     * No.
     * @param v The no button
     */
    private void onNoClick(View v) {
        presenter.onDisableLock();
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View view) {
        // Listeners for the edit, title, visit name, record relay, add note, undo and deviations
        // views are attached here once for each created view.
        rootView = view;
        editVisitButton = (Button) rootView.findViewById(R.id.edit_visit_button);
        editVisitButton.setOnClickListener(this::onEditVisitClick);
        actionsList = (ListView) rootView.findViewById(R.id.list);
        adapter = new RelayActionAdapter(getActivity());
        actionsList.setAdapter(adapter);
        // Action taps go to the inner listener, which reads the adapter field at tap time.
        actionsList.setOnItemClickListener(new ActionItemClickListener());
        ViewUtils.setListViewHeightBasedOnChildren(actionsList);


        titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setOnClickListener(this::onTitleClick);

        timeStarted = (TextView) rootView.findViewById(R.id.time_started);
        timeStopped = (TextView) rootView.findViewById(R.id.time_stopped);
        timeColon = (TextView) rootView.findViewById(R.id.time_colon);

        visitName = (TextView) rootView.findViewById(R.id.visit_name);
        visitName.setOnClickListener(this::onVisitNameClick);

        relayButton = (ImageView) rootView.findViewById(R.id.relay);
        notesButton = (ImageView) rootView.findViewById(R.id.notes);
        recordRelay = rootView.findViewById(R.id.record_relay);
        recordRelay.setOnClickListener(this::onRecordRelayClick);
        addNote = rootView.findViewById(R.id.add_note);
        addNote.setOnClickListener(this::onAddNoteClick);

        undoButton = (ImageView) rootView.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(this::onUndoClick);

        deviationsButton = (ImageView) rootView.findViewById(R.id.deviations);
        deviationsButton.setOnClickListener(this::onDeviationsClick);

        actionsHeader = (TextView) rootView.findViewById(R.id.actions_header);
        addButton = (Button) rootView.findViewById(R.id.add);

        buttonBar = rootView.findViewById(R.id.button_bar);
        startVisitButton = (Button) rootView.findViewById(R.id.start_visit);
        visitExceptionPanel = rootView.findViewById(R.id.visit_exception);
        exceptionReason = (TextView) rootView.findViewById(R.id.exception_reason);
    }

    /**
     * Edit visit.
     * @param v The edit button
     */
    private void onEditVisitClick(View v) {
        presenter.onBackupVisit();
    }

    /**
     * Title click.
     * @param v The title
     */
    private void onTitleClick(View v) {
        presenter.openPerson();
    }

    /**
     * Visit name clicked.
     * @param v The placeholder view
     */
    private void onVisitNameClick(View v) {
        presenter.onStartVisitClicked();
    }

    /**
     * Record relay clicked.
     * @param v The button
     */
    private void onRecordRelayClick(View v) {
        presenter.onRelayCheck();
    }

    /**
     * Add note clicked.
     * @param v The button
     */
    private void onAddNoteClick(View v) {
        presenter.onAddNote();
    }

    /**
     * Undo clicked.
     * @param v The button
     */
    private void onUndoClick(View v) {
        presenter.onUndoOrDelete();
    }

    /**
     * Show deviations.
     * @param v The button
     */
    private void onDeviationsClick(View v) {
        presenter.onAddPersonClicked();
    }

    @Override
    public void setName(String name) {
        titleBar.setTitle(name);
    }

    @Override
    public void onDestroyView() {
        // The lock dialog is closed before the view is torn down, so it does not stay on screen
        // without its fragment; removeMessageView undoes the registration made in onResume.
        dismissFindingLock();
        super.onDestroyView();
        view.removeMessageView(this);
    }

    /**
     * Passes the arguments to the presenter.
     * @param view layout
     * @param savedInstanceState state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the presenter receives visit data each time the view is
        // rebuilt; restoreArguments decides which values are still present.
        restoreArguments(getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered on each resume and removed only in onDestroyView, and
        // checkNotes runs each time the screen returns to the foreground.
        view.addMessageView((MessageView) this);
        presenter.checkNotes();
    }

    /**
     * Yubico scans are ignored on this screen.
     */
    @Override
    public void onYubicoScanned(String message) {
    }

    @Override
    public String getScreenName() {
        return "Visit";
    }

    public static VisitFragment newInstance(Intent intent) {
        VisitFragment fragment = new VisitFragment();

        Bundle arguments = createArguments(intent);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onRfidScanned(String message) {
        // An RFID scan is passed unchanged to presenter.onPhoneCheck.
        presenter.onPhoneCheck(message);
    }

    /**
     * Provides the arguments bundle.
     * @param intent Intent
     * @return Arguments
     */
    public static Bundle createArguments(Intent intent) {
        // Missing extras become null for the strings and false for the booleans, so an intent
        // carrying only visit_id gives auto_start_stop=false, lock_address=null and
        // lock_action_perf=false.
        Bundle arguments = new Bundle();

        arguments.putString("visit_id", intent.getStringExtra("visit_id"));
        arguments.putBoolean("auto_start_stop", intent.getBooleanExtra("auto_start_stop", false));
        arguments.putString("lock_address", intent.getStringExtra("lock_address"));
        arguments.putBoolean("lock_action_perf", intent.getBooleanExtra("lock_action_perf", false));

        return arguments;
    }

    /**
     * Exposed method to reset arguments.
     * @param arguments Args
     */
    public void restoreArguments(Bundle arguments) {
        // Only visit_id survives this call. The other three keys are removed, so a second call
        // with the same bundle passes the same visit id with both flags false and a null lock
        // address, the Bundle defaults for absent keys.
        presenter.setVisitData(
            arguments.getString("visit_id"),
            arguments.getBoolean("auto_start_stop"),
            arguments.getString("lock_address"),
            arguments.getBoolean("lock_action_perf"));
        arguments.remove("auto_start_stop");
        arguments.remove("lock_address");
        arguments.remove("lock_action_perf");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_visit;
    }

    /**
     * An inner class, so it reads the fragment's adapter and presenter fields when the tap
     * happens.
     */
    final class ActionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(
                AdapterView<?> parent,
                View view, int position, long id) {

            // position indexes the adapter field directly, and the presenter also receives the
            // current row count.
            Action action = (Action) adapter.getItem(position);
            presenter.onActionCount(action, adapter.getCount());
        }
    }
}
