/*
 * Shows one alarm and walks the user through its steps (accept, presence, reason, action,
 * acknowledge), while AlarmPresenter decides what happens. The presenter calls the ScheduleView
 * methods here to show the steps that apply, move the current step, show messages and show or hide
 * buttons. User taps on the step button, the floating buttons and the menu go back to the
 * presenter, and network-dependent requests first pass checkConnection. The alarm id and the
 * endActivity flag travel through the fragment arguments set in newInstance and are read in
 * onPresenterAttached. While resumed, the fragment is registered as a message view so that scanned
 * RFID tags reach the presenter.
 */
package se.dravavia.tesapp.fragments.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.fragments.alarmlist.OngoingAlarmAdapter;
import se.dravavia.tesapp.fragments.base.CameraFragment;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.managers.alarm.RevokeTimerManager;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.mvp.presenters.AlarmPresenter;
import se.dravavia.tesapp.messages.ScheduleView;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.util.VibratorHelper;
import se.dravavia.tesapp.views.dialogs.ServiceSelectionDialog;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.personinfo.ServiceGroup;

/**
 * Acts as both the presenter's view and a message receiver. Many methods here only change widgets,
 * so the presenter must call them after initViews has bound the fields.
 */
public class AlarmFragment extends CameraFragment<AlarmPresenter, ScheduleView>
    implements ScheduleView, MessageView {

  /**
   * Used only by cancelRevokeTimer and is never assigned in this class. AlarmFragmentBinder sets
   * it through package access.
   */
  protected RevokeTimerManager alarmManager;
  /**
   * checkConnection asks this manager whether the network is up before a request is sent.
   */
  public WakeLockManager presenceManager;

  /**
   * Flipped on each float list tap. The animation listener reads it at start and end to decide
   * whether the container is shown or hidden.
   */
  boolean floatExpanded;
  View floatContainer;
  FloatingActionButton floatListButton;
  /**
   * Step labels start as set by the layout. The show*Step methods make them visible, and that
   * visibility then decides which check marks showAlarmState turns on.
   */
  TextView acceptText, presenceText, reasonText, actionText, acknowledgeText;
  private ImageView acceptCheck, reasonCheck, actionCheck, presenceCheck, acknowledgeCheck;

  /**
   * Stays null until onCreateOptionsMenu runs, so showPatientSchedule checks it before changing
   * its visibility.
   */
  private MenuItem alarmMenuItem;

  /**
   * Stays null until showPatientSchedule, and each call replaces it with a new adapter over the
   * latest list.
   */
  private OngoingAlarmAdapter scheduleAdapter;

  private TextView nameText;
  private TextView typeText;
  private TextView roomText;
  private TextView socialSecurityText;
  private TextView positiveText;
  private FloatingActionButton assistanceButton;
  private FloatingActionButton forwardButton;
  private FloatingActionButton sendBackButton;

  private View personInfo;
  private View infoIcon;

  /**
   * Copied from the arguments in onPresenterAttached. closeScreen reads it to decide whether the
   * host activity is also finished.
   */
  private boolean endActivity;

  private static String streamUrlFormat = "http://USERNAME:PASSWORD@%s/goform/stream?cmd=get&amp;channel=0";

  /**
   * Stays null until the first showAlarmState. A Java switch on a null enum throws
   * NullPointerException, so updateTextStyles, setForwarding(false) and onActionClicked need a
   * state to be shown first.
   */
  private AlarmState alarmState;

  /**
   * The arguments are read back in onPresenterAttached(). When endActivity is true, closeScreen also
   * finishes the host activity.
   */
  public static AlarmFragment newInstance(String alarmId, boolean endActivity) {

    // These keys must match the ones read in onPresenterAttached.
    Bundle args = new Bundle();
    args.putString("alarm_id", alarmId);
    args.putBoolean("end_activity", endActivity);

    AlarmFragment fragment = new AlarmFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the schedule menu item never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public final int getLayoutId() {
    return R.layout.fragment_alarm;
  }

  @Override
  public final void injectDependencies(FragmentComponent applicationComponent) {
    applicationComponent.inject(this);
  }

  @Override
  public final void initViews(View root) {

    acceptText = root.findViewById(R.id.accept_text);
    presenceText = root.findViewById(R.id.presence_text);
    reasonText = root.findViewById(R.id.reason_text);
    actionText = root.findViewById(R.id.action_text);
    acknowledgeText = root.findViewById(R.id.acknowledge_text);

    acceptCheck= root.findViewById(R.id.accept_check);
    actionCheck= root.findViewById(R.id.action_check);
    reasonCheck= root.findViewById(R.id.reason_check);
    presenceCheck= root.findViewById(R.id.presence_check);
    acknowledgeCheck = root.findViewById(R.id.acknowledge_check);

    typeText = root.findViewById(R.id.type);
    roomText = root.findViewById(R.id.room);
    socialSecurityText = root.findViewById(R.id.social_security_nbr);

    // Draws the id text in italics so it stands apart from the name above it.
    socialSecurityText.setTypeface(null, Typeface.ITALIC);

    infoIcon = root.findViewById(R.id.info_icon);

    floatContainer = root.findViewById(R.id.float_container);

    personInfo = root.findViewById(R.id.person_info);
    nameText = root.findViewById(R.id.name);
    positiveText = root.findViewById(R.id.positive);
    // This single button always performs the current step. onActionClicked picks the presenter
    // call from alarmState.
    positiveText.setOnClickListener(this::onActionClicked);

    assistanceButton = root.findViewById(R.id.assistance);
    assistanceButton.setOnClickListener(this::onAssistanceClicked);

    sendBackButton = root.findViewById(R.id.send_back);
    sendBackButton.setOnClickListener(this::onSendBackClicked);

    forwardButton = root.findViewById(R.id.forward);
    forwardButton.setOnClickListener(this::onForwardClicked);

    floatListButton = root.findViewById(R.id.float_list);
    floatListButton.setOnClickListener(this::onFloatListClicked);

    // The float list button starts hidden and only shows once setFloatListButtonVisible(true) is called.
    setFloatListButtonVisible(false);
    ((DrawerActivity)getActivity()).showBackIcon();
  }

  private void onAssistanceClicked(View view) {
    // Assistance, send-back, forward and accept are gated on the network. Presence, reason, action
    // and acknowledge go to the presenter without this check.
    if (checkConnection()) {
      presenter.requestAssistance();
    }
  }

  private void onSendBackClicked(View view) {
    if (checkConnection()) {
      presenter.sendBack();
    }
  }

  private void onForwardClicked(View view) {
    if (checkConnection()) {
      presenter.forward();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.alarm_fragment_menu, menu);
    alarmMenuItem = menu.findItem(R.id.menu_item_alarm);
    // The menu may be built before or after the schedule arrives. This line covers the case where
    // the schedule came first, and showPatientSchedule covers the case where it comes later.
    alarmMenuItem.setVisible(scheduleAdapter != null && !scheduleAdapter.isEmpty());
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.menu_item_alarm) {

      // Shows the schedule as a list with no item listener. The OK handler is a no-op.
      new MasterDialog(getActivity())
          .setTitle(R.string.alarm_schedule_dialog)
              .setPrimaryButton(R.string.ok, v -> ignoreClick(v), true)
          .setList(scheduleAdapter, -1, null)
          .show();
    }
    // Returns the superclass result even when the alarm item was handled here.
    return super.onOptionsItemSelected(item);
  }

  // No action on click.
  private static void ignoreClick(View v) {
  }

  /**
   * Returns false and shows a warning when offline, so callers just skip their request.
   */
  private boolean checkConnection() {
    if (presenceManager.isNetworkConnected()) {
      return true;
    } else {
      showWarning(R.string.server_no_connection);
      return false;
    }
  }

  @Override
  public final String getScreenName() {
    return "Alarm";
  }

  @Override
  public final void onPresenterAttached() {
    // getArguments is only filled when the fragment comes from newInstance. Built any other way,
    // this line would fail on a null bundle.
    presenter.setAlarmId(getArguments().getString("alarm_id"));
    endActivity = getArguments().getBoolean("end_activity");
  }

  /**
   * Puts all five labels back to normal, then bolds the one for alarmState and relabels the step
   * button. Example: in PRESENCE, the presence label turns bold black, the other four use the
   * secondary text color, and the button reads alarm_presence.
   */
  private void updateTextStyles() {

    resetStyle(acceptText);
    resetStyle(presenceText);
    resetStyle(reasonText);
    resetStyle(actionText);
    resetStyle(acknowledgeText);

    switch (alarmState) {
      case ACCEPT:
        highlight(acceptText);
        positiveText.setText(R.string.alarm_accept);
        break;
      case PRESENCE:
        highlight(presenceText);
        positiveText.setText(R.string.alarm_presence);
        break;
      case REASON:
        positiveText.setText(R.string.reason);
        highlight(reasonText);
        break;
      case ACTION:
        highlight(actionText);
        positiveText.setText(R.string.action);
        break;
      case ACKNOWLEDGE:
        highlight(acknowledgeText);
        positiveText.setText(R.string.acknowledge);
        break;
    }
  }

  private static void highlight(TextView view) {
    view.setTypeface(null, Typeface.BOLD);
    view.setTextColor(Color.BLACK);
  }

  /**
   * Needs an attached activity to resolve the color, so it must not run after the fragment is
   * detached.
   */
  private void resetStyle(TextView view) {
    view.setTypeface(null, Typeface.NORMAL);
    view.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_secondary_light_bg));
  }

  private static boolean isVisible(TextView textView) {
    return textView.getVisibility() == View.VISIBLE;
  }

  @Override
  public final void showAddress(String address) {
    roomText.setText(address);
    roomText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void setForwarding(boolean enabled) {
    // While forwarding, the step button is disabled and shows the forward text. Passing false
    // rebuilds its label from alarmState through updateTextStyles.
    positiveText.setEnabled(!enabled);

    if (enabled) {
      positiveText.setText(R.string.forward_alarm);
    } else {
      updateTextStyles();
    }
  }

  @Override
  public final void enablePersonInfo() {
    personInfo.setOnClickListener(this::onPersonInfoClicked);
  }

  private void onPersonInfoClicked(View v) {
    presenter.openPerson();
  }

  @Override
  public final void disablePersonInfo() {
    // Hides the info icon with INVISIBLE, not GONE, so the header layout keeps its spacing.
    personInfo.setClickable(false);
    infoIcon.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void showNameAndId(String name, String id) {
    nameText.setText(name);
    socialSecurityText.setText(id);
  }

  @Override
  public final void showAlarmType(String type) {
    typeText.setText(type);
  }

  @Override
  public final void showAlarmState(AlarmState state) {

    // Stored before the switch and the style update, which both read the field.
    alarmState = state;
    // Falls through so that every earlier visible step gets checked.
    switch (alarmState) {
      // Example: with all four earlier steps visible, ACKNOWLEDGE ticks action, reason, presence
      // and accept. A step whose label is hidden gets no tick, and ACCEPT matches no case, so it
      // ticks nothing.
      case ACKNOWLEDGE:
        if (isVisible(actionText)) {
          actionCheck.setVisibility(View.VISIBLE);
        }
      case ACTION:
        if (isVisible(reasonText)) {
          reasonCheck.setVisibility(View.VISIBLE);
        }
      case REASON:
        if (isVisible(presenceText)) {
          presenceCheck.setVisibility(View.VISIBLE);
        }
      case PRESENCE:
        if (isVisible(acceptText)) {
          acceptCheck.setVisibility(View.VISIBLE);
        }
    }

    // Styles run after the ticks so that the current step's label is highlighted and the button
    // text matches the new state.
    updateTextStyles();
  }

  @Override
  public final void closeScreen() {
    // Close self
    view.removeMessageView(this);
    // Unregisters first so a late tag scan does not reach a fragment being removed. It then pops
    // this fragment, and finishes the whole activity only when it was opened with endActivity
    // true.
    getFragmentManager().popBackStack();

    if (endActivity) {
      getActivity().finish();
    }
  }

  @Override
  public final void showMustChooseReason() {
    showHint(R.string.must_choose_reason);
  }

  @Override
  public final void showPresenceStep() {
    presenceText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void showAcceptStep() {
    acceptText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void showReasonStep() {
    reasonText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void showActionStep() {
    actionText.setVisibility(View.VISIBLE);
  }

  @Override
  public final void showWrongTag() {
    showWarning(R.string.rfid_person_wrong_tag);
  }

  @Override
  public final ProgressDialog createProgressDialog() {
    String message = getResources().getString(R.string.waiting_for_call);
    // Indeterminate and cancelable, with an empty title. The keep-screen-on flag keeps the display
    // awake while the call is awaited.
    ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", message, true, true);
    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    return progressDialog;
  }

  @Override
  public final void showSendingRequest() {
    view.showLoading(R.string.sending_alarm_request, false, null);
  }

  @Override
  public final void showAlarmTakenBy(String text) {
    view.hideLoading();
    // An empty or null name means nobody took the alarm, so the response time is treated as
    // expired. Otherwise the taker's name is put into the message.
    if (TextUtils.isEmpty(text)) {
      showErrorMessage(R.string.response_time_expired);
    } else {
      showColoredMessage(getString(R.string.assigned_to_someone_else, text));
    }
  }

  @Override
  public final void hideLoading() {
    view.hideLoading();
  }

  @Override
  public final void showCallNotReceived() {
    view.showDialog(R.string.warning, R.string.call_not_received);
  }

  @Override
  public final void showServiceSelection(List<ServiceGroup> services) {

    ServiceSelectionDialog selectionDialog = new ServiceSelectionDialog((BaseActivity) getActivity(), services, new ServiceSelectionDialog.ServiceCallback() {
      @Override
      public void onConfirm(List<Service> selected) {
        // An empty selection only shows a hint and does not reach the presenter.
        if (selected.size() == 0) {
          showHint(R.string.no_actions_selected_alarm);
        } else {
          presenter.confirmServices(selected);
        }
      }

      @Override
      public void onCancel() {
        // Nothing to do on cancel.
      }
    });
    selectionDialog.show();
  }

  @Override
  public final void showPresenceStarted() {
    showErrorMessage(R.string.presence_started);
    // Presence start uses a double pulse, while finishing uses a short 100 ms buzz and a scanned
    // presence uses 600 ms, so each event can be told apart by feel.
    VibratorHelper.vibratePattern(getActivity(), VibratorHelper.PULSE_DOUBLE);
  }

  @Override
  public final void showAlarmFinished() {
    showErrorMessage(R.string.alarm_finished);
    VibratorHelper.vibrateFor(getActivity(), 100L);
  }

  @Override
  public final void showMedicalAlarmType() {
    typeText.setText(R.string.medical_alarm);
  }

  @Override
  public final void showAcknowledgeWithRfid() {
    showWarning(R.string.acknowledge_with_rfid);
  }

  @Override
  public final void showAssistanceRequestFailed() {
    showWarning(R.string.assistance_request_failed);
  }

  @Override
  public final void setForwardButtonVisible(boolean visible) {
    // GONE, not INVISIBLE, so the remaining floating buttons close the gap.
    forwardButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void setSendBackButtonVisible(boolean visible) {
    sendBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void setFloatListButtonVisible(boolean visible) {
    floatListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void showColleaguesNotAvailable() {
    showWarning(R.string.colleagues_not_available);
  }

  @Override
  public final void cancelRevokeTimer(String alarmId) {
    alarmManager.cancelRevokeTimer(getActivity(), alarmId);
  }

  @Override
  public final void showPatientSchedule(List<PatientScheduleDto> dayTimes) {
    // The menu item is updated right away only if the menu already exists. Otherwise
    // onCreateOptionsMenu picks up the new adapter.
    scheduleAdapter = new OngoingAlarmAdapter(getActivity(), dayTimes);
    if (alarmMenuItem != null) {
      alarmMenuItem.setVisible(!scheduleAdapter.isEmpty());
    }
  }

  @Override
  public final void showPresenceScanned(String name) {
    String message = getString(R.string.presence_scanned, name);
    showColoredMessage(message);
    VibratorHelper.vibrateFor(getActivity(), 600L);
  }

  @Override
  public void onResume() {
    super.onResume();
    ((BaseActivity)getActivity()).clearLockFlags();
    ((AlarmActivity)getActivity()).updateFragment((Fragment) this);
    ((BaseActivity)getActivity()).clearLockFlags();
    // This pairs with the unregister in onDestroyView and closeScreen. A paused fragment
    // stays registered, since a scanned tag arrives while the activity is paused.
    view.addMessageView(this);
    ((BeaconAlarmActivity) getActivity()).setAltIcons(true);
  }

  /**
   * Undoes the alternate icons set in onResume, so the activity shows its normal icons while this
   * fragment is not in front.
   */
  @Override
  public void onPause() {
    super.onPause();
    ((BeaconAlarmActivity) getActivity()).setAltIcons(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Matches the registration in onResume, so a destroyed view stops receiving scans.
    view.removeMessageView(this);
  }

  @Override
  public final void onYubicoScanned(String error) {

  }

  @Override
  public final void onRfidScanned(String message) {
    // The raw tag text goes to the presenter unchanged, which decides whether it matches (see
    // showWrongTag).
    presenter.onTagScanned(message);
  }

  @Override
  public final void showCantStartMorePresence() {
    String message = getString(R.string.cant_start_more_presence);
    showInfoMessage(message);
  }

  @Override
  public final void showColleagues(List<ColleagueInfo> colleagueInfos) {
    // With no colleagues, a warning is shown and no dialog opens.
    if (colleagueInfos.isEmpty()) {
      showWarning(R.string.no_colleagues);
    } else {
      MasterDialog colleaguesDialog = new MasterDialog(getActivity());
      // Names are added in the same order as colleagueInfos, so a list position also indexes the
      // matching colleague.
      List<String> names = new ArrayList<>();
      for (ColleagueInfo info : colleagueInfos) {
        names.add(info.getName());
      }
      ArrayAdapter<String> colleagueAdapter =
          new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
              android.R.id.text1, names);
      colleaguesDialog.setTitle(R.string.forward_alarm_title)
          .setCancelButton(null)
          .setList(colleagueAdapter, -1, (parent, view, position, id) ->
              onColleagueChosen(colleagueInfos, colleaguesDialog, parent, view, position, id))
          .show();
    }
  }

  private void onColleagueChosen(List<ColleagueInfo> colleagueInfos, MasterDialog colleaguesDialog, AdapterView<?> adapterView, View view, int position, long id) {
    // Uses the tapped position to pick the colleague from the original list. After that, the step
    // button switches to forwarding and every other action button is hidden, so no second action
    // can start during the forward.
    presenter.forwardTo(colleagueInfos.get(position));
    showMessage(R.string.forward_alarm);
    colleaguesDialog.dialog.dismiss();
    setForwarding(true);
    setSendBackButtonVisible(false);
    setForwardButtonVisible(false);
    assistanceButton.setVisibility(View.GONE);
    setFloatListButtonVisible(false);
  }

  @Override
  public final void showConfirmation(int resId) {
    showMessage(resId);
  }

  @Override
  public final void setName(String name) {
    nameText.setText(name);
  }

  private void onRoomClicked(View v) {
    presenter.refreshCamera();
  }

  @Override
  public final void showCameraIcon() {

    // Puts the camera icon at the start of the room text and makes the room tappable to refresh
    // the camera.
    roomText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_videocam, 0, 0, 0);
    roomText.setOnClickListener(this::onRoomClicked);
  }

  private void onFloatListClicked(View v) {
    // Toggled before the animation starts so the listener callbacks see the new state.
    floatExpanded = !floatExpanded;

    // Example: if spacing_2x is 16 px, expanding rotates the button +90, fades the container to 1
    // and moves it up 16 px. Collapsing rotates it -90, fades it to 0 and moves it back down 16
    // px, so repeated taps return to the start.
    int yOffset = getActivity().getResources().getDimensionPixelOffset(R.dimen.spacing_2x);

    int rotation = -90;
    float alpha = 0;

    if (floatExpanded) {
      rotation = 90;
      alpha = 1;
      yOffset = yOffset * -1;
    }

    floatListButton.animate().rotationBy(rotation);

    // The button is disabled while the animation runs so that taps cannot pile up offsets. The
    // container becomes visible at the start of an expand and GONE only at the end of a collapse,
    // so the fade stays visible.
    floatContainer.animate().alpha(alpha).setListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (floatExpanded) {
          floatContainer.setVisibility(View.VISIBLE);
        }
        floatListButton.setEnabled(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!floatExpanded) {
          floatContainer.setVisibility(View.GONE);
        }
        floatListButton.setEnabled(true);
      }
    });

    // Calls the same ViewPropertyAnimator again, so the slide runs together with the fade and
    // under the same listener.
    floatContainer.animate()
        .setDuration(300)
        .translationYBy(yOffset);
  }

  private void onActionClicked(View v) {

    // Only ACCEPT is gated on the network here. The other steps go straight to the presenter.
    switch (alarmState) {
      case ACCEPT:
        if(checkConnection()) {
          presenter.accept();
        }
        break;
      case PRESENCE:
        presenter.startPresence();
        break;
      case REASON:
        presenter.reason();
        break;
      case ACTION:
        presenter.action();
        break;
      case ACKNOWLEDGE:
        presenter.acknowledge();
        break;
    }
  }
}
