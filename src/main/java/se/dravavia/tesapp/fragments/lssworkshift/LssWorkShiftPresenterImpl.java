/*
 * Runs the screen for a single LSS work shift, which moves from unstarted to ongoing to stopped to
 * done. Start and stop come either from buttons (no verification) or from RFID scans of the
 * shift's own person (RFID verification), with advanceShift stepping one state per accepted scan.
 * refreshView maps the current state onto the view after each change. Sub-shifts can be added,
 * edited and removed while the shift is not done; saveShift can trim, split or delete other
 * sub-shifts around the saved one. finishShift marks the shift done and queues an
 * end-of-assistance action when no sub-shifts overlap.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.ShiftPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.domain.LssWorkShiftManager;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.fragments.base.PersonPresenter;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.LssShiftView;
import se.dravavia.tesapp.tesrest.actionhandler.actions.EndAssistanceAction;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.EndAssistanceSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.WorkTimeDto;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.Preconditions2;
import se.dravavia.tesapp.util.RfidUtils;

/**
 * Presenter for one LSS work shift. Every method reads workShift, which only loadWorkShift
 * assigns, so that call must come before any other.
 */
public final class LssWorkShiftPresenterImpl extends PersonPresenter<LssShiftView> implements
		ShiftPresenter {

	private LssWorkShiftManager interactor;

	private SessionUserPrefs loginManager;

	private LssWorkShift workShift;

	public LssWorkShiftPresenterImpl(LssWorkShiftManager interactor, Navigator manager, DataManager dataManager, SessionUserPrefs loginManager) {
		super(manager, dataManager);

		this.interactor = interactor;
		this.loginManager = loginManager;
	}

	/**
	 * Each accepted scan moves one step: unstarted to started, started to stopped; a scan after
	 * stopping only reports that the shift is already stopped.
	 */
	private void advanceShift() {
		if (workShift.getStart() == null) {
			recordStart(VerificationMethod.RFID);
		} else if (workShift.getStop() == null) {
			recordStopChecked(VerificationMethod.RFID);
		} else {
			view.notifyAlreadyStopped();
		}
	}

	/**
	 * Four states: unstarted (stop disabled), ongoing (start disabled, stop enabled), stopped but
	 * not done (times, sub-shifts and edit buttons shown), done (read-only, edit buttons hidden).
	 */
	private void refreshView() {
		if (workShift.getStart() == null) {
			view.disableStop();
		} else if (workShift.getStop() == null) {
			view.showOngoing();
			view.disableStart();
			view.enableStop();
			view.showStartTime(workShift.getStart());
		} else if (!workShift.isDone()) {
			view.hideOngoing();
			view.hideStartStop();
			view.showAddButton();
			showDuration();
			view.showButtons();
			view.showStartTime(workShift.getStart());
			view.showStopTime(workShift.getStop());
		} else {
			view.hideButtons();
			view.hideStartStop();
			view.hideOngoing();
			showDuration();
			view.showStartTime(workShift.getStart());
			view.showStopTime(workShift.getStop());
			view.hideEditButtons();
		}
	}

	private void showDuration() {
		view.showShifts(workShift.getShifts());
	}

	@Override public void startShift() {
		recordStart(VerificationMethod.None);
	}

	private void recordStart(VerificationMethod verification) {
		interactor.startWorkShift(workShift, new Date(), verification);
		view.notifyTimeStarted();
		refreshView();
	}

	private void recordStopChecked(VerificationMethod verification) {
		Date stop = new Date();
		// If the current time is earlier than the recorded start, nothing is stored and the view
		// is told the stop cannot precede the start.
		if (stop.compareTo(workShift.getStart()) < 0) {
			view.notifyCannotStopBeforeStart();
			return;
		}

		interactor.stopWorkShift(workShift, stop, verification);
		view.notifyTimeStopped();
		refreshView();
	}

	@Override public void stopShift() {
		recordStopChecked(VerificationMethod.None);
	}

	/**
	 * Queues the end-of-assistance action only when no sub-shift has an endpoint strictly inside
	 * another and no two sub-shifts have identical times. j starts after i, so each pair is visited
	 * once, and both loops stop at the first overlap.
	 */
	@Override public void finishShift() {
		boolean overlap = false;
		for (int i = 0; i < workShift.getShifts().size() && !overlap; i++) {
			for (int j = i + 1; j < workShift.getShifts().size() && !overlap; j++) {
				LssShift shift = workShift.getShifts().get(i);
				LssShift other = workShift.getShifts().get(j);

				// Both directions are tested so the result does not depend on which sub-shift of
				// the pair comes first.
				if (shift.overlaps(other) || other.overlaps(shift)) {
					overlap = true;
				}
			}
		}

		if (!overlap) {
			// The shift is marked done before the action is queued. From then on editShift no
			// longer opens the editor.
			interactor.dataManager.saveLssWorkShiftDone(workShift, true);
			RemoteActionSender actionSender = interactor.actionSender;
			EndAssistanceAction action = new EndAssistanceAction();
			List<LssShift> shifts = workShift.getShifts();
			// One WorkTimeDto per sub-shift, in list order, copying start, stop and type id.
			List<WorkTimeDto> workTimes = new ArrayList<>(shifts.size());
			for (LssShift shift : shifts) {
				WorkTimeDto dto = new WorkTimeDto();
				dto.Start = shift.getFrom();
				dto.Stop = shift.getTo();
				dto.Type = shift.getTypeId();
				workTimes.add(dto);
			}
			action.setEndAssistanceSentData(new EndAssistanceSentData(workShift.getPerson().getID(),
					workShift.getStart(), workShift.getStartVerification(), workShift.getStop(),
					workShift.getStopVerification(), workShift.isTimeChanged(), workTimes));
			// The action is queued under the department guid of the action sender's session.
			actionSender.serverHandler.addAction(action, actionSender.session.getDepartmentGuid());
			view.onShiftFinished();
		} else {
			view.notifyOverlap();
		}
	}

	@Override public void addShift() {
		lockManager.showParameters(R.string.choose_work_type, interactor.getWorkTypes(), this
				::addWorkTypeShift);
	}

	private void addWorkTypeShift(Parameter parameter) {
		// Only parameters of type WORKTYPELIST are accepted as work types.
		Preconditions2.checkState(parameter.getType().equals("WORKTYPELIST"), "most "
				+ "be work type");

		LssShift shift = new LssShift();
		shift.setTypeId(parameter.getId());
		shift.setType(parameter.getText());

		// Latest shift first
		List<LssShift> shifts = workShift.getShifts().where().sort("from", Sort
				.DESCENDING).findAll();
		// Example: if the latest sub-shift is 08:00 to 10:00, the new one starts and ends at
		// 10:00, a zero-length shift for the user to extend; with no sub-shifts, from and to stay
		// unset.
		if (shifts.size() > 0) {
			LssShift last = shifts.get(0);
			shift.setFrom(last.getTo());
			shift.setTo(last.getTo());
		}

		// A new sub-shift opens the editor with buttons disabled.
		editShift(shift, true);
	}

	@Override public void editShift(LssShift shift, boolean disableButtons) {
		// Once the shift is done the editor never opens, so done shifts cannot be changed through
		// this path.
		if (!workShift.isDone()) {
			view.showEditDialog(workShift, shift, interactor.getWorkTypes(), disableButtons);
		}
	}

	@Override
	public void saveShift(LssShift shift, String id, String name, Date from, Date to, boolean
			editOverlap) {
		// A sub-shift not yet in the list is added first, and the stored instance returned by
		// addLssShift is the one saved.
		if (!workShift.getShifts().contains(shift)) {
			shift = interactor.dataManager.addLssShift(workShift, shift);
		}
		interactor.dataManager.saveLssShift(shift, id, name, from, to);
		if (editOverlap) {
			List<LssShift> splitShifts = new LinkedList<>();
			for (int i = 0; i < workShift.getShifts().size(); i++) {
				LssShift other = workShift.getShifts().get(i);
				if (!other.equals(shift)) {
					// Example: saving 10:00 to 11:00 inside another 09:00 to 12:00 queues a
					// remainder 11:00 to 12:00 and trims the other to 09:00 to 10:00.
					if (DateHelper.isInRangeInclusive(shift.getFrom(), other.getFrom(), other.getTo())) {
						// The saved shift lies inside another one: keep the remainder as a new shift
						if (DateHelper.isInRangeInclusive(shift.getTo(), other.getFrom(), other.getTo())) {
							LssShift remainder = new LssShift();
							remainder.setType(other.getType());
							remainder.setTypeId(other.getTypeId());
							remainder.setFrom(shift.getTo());
							remainder.setTo(other.getTo());
							splitShifts.add(remainder);
						}
						interactor.dataManager.saveLssShiftTo(other, shift.getFrom());
					}
					// Example: saving 08:00 to 09:30 against another 09:00 to 12:00 moves the
					// other's start to 09:30; a zero-length saved shift never moves another's
					// start.
					if (shift.getFrom().getTime() != shift.getTo().getTime()
							&& DateHelper.isInRangeInclusive(shift.getTo(), other.getFrom(), other.getTo())) {
						interactor.dataManager.saveLssShiftFrom(other, shift.getTo());
					}
					// The other sub-shift is dropped if its start lies strictly inside the saved
					// one or trimming left it with no positive length; stepping i back makes the
					// element that moves into this index get checked.
					if (DateHelper.isInRangeExclusive(other.getFrom(), shift.getFrom(), shift.getTo())
							|| other.getFrom().getTime() >= other.getTo().getTime()) {
						interactor.dataManager.removeLssShift(other);
						i--;
					}
				}
			}
			// Remainders are added only after the loop, so they are not compared against the saved
			// shift or trimmed themselves.
			for (LssShift remainder : splitShifts) {
				interactor.dataManager.addLssShift(workShift, remainder);
			}
		}
		refreshView();
	}

	@Override public void removeShift(LssShift shift) {
		// The last remaining sub-shift cannot be removed; at least one always stays.
		if (workShift.getShifts().size() > 1) {
			interactor.dataManager.removeLssShift(shift);
			refreshView();
		} else {
			view.notifyDeleteNotPossible();
		}
	}

	@Override public void onTagScanned(String rfid) {
		// Only the tag of the person loaded with the shift is accepted.
		if (RfidUtils.matchesRfid(person, rfid)) {
			advanceShift();
		} else {
			view.notifyWrongTag();
		}
	}

	@Override public boolean isCurrentDepartmentInactive() {
		return isInactiveIn(dataManager.getDepartment(workShift.getDepartment()));
	}

	@Override public void loadWorkShift(String workShiftId, boolean confirm) {
		workShift = interactor.dataManager.getLssWorkShift(workShiftId);
		// The person set here is the one onTagScanned compares scanned tags against.
		setPerson(workShift.getPerson());
		refreshView();

		// With confirm set, the shift advances one step at once, for example starting an unstarted
		// shift.
		if (confirm) {
			advanceShift();
		}
	}

	@Override public void stop() {

	}

	@Override public void detachView2() {

	}
}
