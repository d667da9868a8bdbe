/*
 * Acts as the view for a ShiftPresenter while one work shift is being edited. It forwards button,
 * title and row clicks to the presenter, and the presenter calls back the LssShiftView methods to
 * show start and stop times, enable or disable the timer buttons, list the shifts and open the
 * edit dialog. initViews has to run before those callbacks, because it is what assigns the view
 * fields and the adapter. onPresenterAttached then reads the fragment arguments and asks the
 * presenter to load the work shift. Scanned tags from the message bus are also passed on to the
 * presenter.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.fragments.base.PersonFragment;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.ShiftPresenter;
import se.dravavia.tesapp.messages.LssShiftView;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.TitleBar;

public final class LssWorkShiftFragment
        extends PersonFragment<ShiftPresenter, LssShiftView> implements LssShiftView, MessageView {

    /**
     * Receives its shift list in showShifts. The fragment sets its editHidden flag in
     * hideEditButtons.
     */
    private LssShiftAdapter adapter;
    private ListView listView;
    private TitleBar titleBar;
    private View startStopTimeContainer;
    private TextView startTimeText;
    private TextView startTimeLabel;
    private TextView stopTimeText;
    private TextView stopTimeLabel;
    private TextView startButton;
    private TextView stopButton;
    private View startStopContainer;
    private View addHeader;
    private Button addButton;
    private View buttonBar;
    private Button finishButton;

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        // Each view is inflated with the list as parent but without attaching it, so it gets list
        // layout params before addHeaderView and addFooterView take it. The header holds the
        // start/stop times and timer buttons, and the footer holds the add button.
        View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_lss_workshift_header, listView, false);
        View footer = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_lss_workshift_footer, listView, false);

        // Adding the header before setAdapter makes it list position 0 and moves every shift one
        // position down, and onItemClick relies on that.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        adapter = new LssShiftAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, v, position, id) -> onItemClick(parent, v, position, id));

        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setOnClickListener(v -> onTitleClick(v));
        startStopTimeContainer = header.findViewById(R.id.start_stop_time_container);
        startTimeText = (TextView) header.findViewById(R.id.start_time);
        startTimeLabel = (TextView) header.findViewById(R.id.start_time_label);
        stopTimeText = (TextView) header.findViewById(R.id.stop_time);
        stopTimeLabel = (TextView) header.findViewById(R.id.stop_time_label);

        startButton = (TextView) header.findViewById(R.id.start);
        stopButton = (TextView) header.findViewById(R.id.stop);
        // This will be altered when time started/stopped
        stopButton.setClickable(false);
        startButton.setOnClickListener(v -> onStartClick(v));
        stopButton.setOnClickListener(v -> onStopClick(v));
        startStopContainer = header.findViewById(R.id.start_stop_container);
        addHeader = header.findViewById(R.id.add_header);

        // footer
        addButton = (Button) footer.findViewById(R.id.add);
        addButton.setOnClickListener(v -> onAddClick(v));

        buttonBar = view.findViewById(R.id.button_bar);
        finishButton = (Button) view.findViewById(R.id.finish_shift);
        finishButton.setOnClickListener(v -> onFinishClick(v));
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 is the header, so row 1 maps to adapter item 0. A click on the header is
        // ignored.
        if (position > 0) {
            LssShift shift = (LssShift) adapter.getItem(position - 1);
            // Passing false marks the shift as an existing one. The dialog then comes back through
            // showEditDialog with isNew false, which lets Remove work.
            presenter.editShift(shift, false);
        }
    }

    private void onTitleClick(View view) {
        presenter.openPerson();
    }

    private void onStartClick(View v) {
        presenter.startShift();
    }

    private void onStopClick(View v) {
        presenter.stopShift();
    }

    private void onAddClick(View v) {
        presenter.addShift();
    }

    private void onFinishClick(View v) {
        presenter.finishShift();
    }

    /**
     * Both argument keys are read back in onPresenterAttached(). "auto_start_stop" is removed there
     * after its first use.
     */
    public static Fragment newInstance(String id, boolean autoStartStop) {
        LssWorkShiftFragment f = new LssWorkShiftFragment();

        Bundle args = new Bundle();
        args.putString("shift_id", id);
        args.putBoolean("auto_start_stop", autoStartStop);

        f.setArguments(args);
        return f;
    }

    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
        fragmentComponent.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        view.addMessageView((MessageView) this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view.removeMessageView(this);
    }

    @Override
    public void setName(String title) {
        titleBar.setTitle(title);
    }

    @Override
    public void showOngoing() {
        titleBar.setOngoing(true);
    }

    @Override
    public void hideOngoing() {
        titleBar.setOngoing(false);
    }

    @Override
    public void showStartTime(Date date) {
        // Makes the shared time container visible. showStopTime does not touch that container, so
        // a stop time is only seen once this method has run.
        startStopTimeContainer.setVisibility(View.VISIBLE);
        startTimeLabel.setVisibility(View.VISIBLE);
        startTimeText.setVisibility(View.VISIBLE);
        // A new format is built on every call from the activity's context, so getActivity() must
        // not be null when the presenter calls this.
        SimpleDateFormat dateFormat = DateHelper.newDateFormatForContext("EEE HH:mm", getActivity());
        startTimeText.setText(dateFormat.format(date));
    }

    @Override
    public void disableStart() {
        startButton.setClickable(false);
        // The four ints are the left, top, right and bottom drawables. Only the top icon is
        // swapped, and 0 means no drawable on that side.
        startButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer_disabled, 0, 0);
    }

    @Override
    public void disableStop() {
        stopButton.setClickable(false);
        stopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_timer_disabled, 0, 0);
    }

    @Override
    public void enableStop() {
        stopButton.setClickable(true);
        // Re-enables the stop button and puts back its selector icon. This is the counterpart of
        // disableStop and the initial setClickable(false) in initViews.
        stopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_stop_timer, 0, 0);
    }

    @Override
    public void showStopTime(Date date) {
        stopTimeText.setVisibility(View.VISIBLE);
        stopTimeLabel.setVisibility(View.VISIBLE);
        SimpleDateFormat dateFormat = DateHelper.newDateFormatForContext("EEE HH:mm", getActivity());
        stopTimeText.setText(dateFormat.format(date));
    }

    @Override
    public void hideStartStop() {
        // Hides only the timer buttons. The start/stop time texts sit in a separate container and
        // stay visible.
        startStopContainer.setVisibility(View.GONE);
    }

    @Override
    public void showButtons() {
        buttonBar.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideButtons() {
        buttonBar.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
    }

    @Override
    public void onShiftFinished() {
        showMessage(R.string.done);
        ((LssActivity) getActivity()).handleBack();
    }

    @Override
    public void showAddButton() {
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showShifts(List<LssShift> shifts) {
        // Shows the "add" header. The list's contents are then replaced in full rather than
        // merged, so shifts missing from the new list disappear.
        addHeader.setVisibility(View.VISIBLE);

        adapter.clear();
        adapter.addAll(shifts);
    }

    @Override
    public void showEditDialog(LssWorkShift workShift, LssShift shift, List<Parameter> types, final boolean isNew) {
        // The anonymous listener captures isNew, so the dialog itself does not need to know
        // whether the shift already exists.
        new ShiftEditDialog(getActivity(), workShift, toaster, shift, types, new ShiftEditDialog.ShiftEditListener() {
            @Override
            public void saveShift(LssShift shift, String typeId, String type,
                                  Date from, Date to) {
                presenter.saveShift(shift, typeId, type, from, to, isNew);
            }

            @Override
            public void removeShift(LssShift shift) {
                // A shift that is new has not been saved yet, so Remove on it does nothing and the
                // presenter is not called.
                if (!isNew) {
                    presenter.removeShift(shift);
                }
            }
        }).show();
    }

    @Override
    public void notifyDeleteNotPossible() {
        showWarning(R.string.workshift_delete_not_possible);
    }

    @Override
    public void notifyTimeStarted() {
        showMessage(R.string.time_started);
    }

    @Override
    public void notifyTimeStopped() {
        showMessage(R.string.time_stopped);
    }

    @Override
    public void notifyAlreadyStopped() {
        showHint(R.string.time_already_stopped);
    }

    @Override
    public void notifyWrongTag() {
        showWarning(R.string.rfid_person_wrong_tag);
    }

    /**
     * adapter is null until initViews has run. editHidden is set to true here and never set back
     * in this class, so after the first call the edit buttons stay hidden on every row bound
     * later.
     */
    @Override
    public void hideEditButtons() {
        if (adapter != null) {
            adapter.editHidden = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyOverlap() {
        showWarning(R.string.shift_overlap);
    }

    @Override
    public void notifyCannotStopBeforeStart() {
        showWarning(R.string.cannot_stop_before_start);
    }

    @Override
    public void onPresenterAttached() {
        Bundle args = getArguments();
        // Reads the same Bundle that newInstance filled. Both getArguments() calls return that
        // Bundle.
        String id = getArguments().getString("shift_id");
        boolean autoStartStop = args.getBoolean("auto_start_stop", false);
        presenter.loadWorkShift(id, autoStartStop);
        // The auto-start flag is removed after the presenter has used it. A later attach that
        // reuses these arguments then loads the shift with autoStartStop false, so the timer is
        // not started or stopped a second time.
        getArguments().remove("auto_start_stop");
    }

    /**
     * Every text message from the bus is handed to the presenter as a scanned tag.
     */
    @Override
    public void onRfidScanned(String s) {
        presenter.onTagScanned(s);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lss_workshift;
    }

    @Override
    public void onYubicoScanned(String s) {

    }

    @Override
    public String getScreenName() {
        return "LSS Work Shift";
    }
}
