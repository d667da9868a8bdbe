/*
 * Drives the lock search dialog. setPerson chooses the locks to scan for, either one person's or
 * the department's. refreshLocks clears the list and starts a scan whose callback, publishLocks,
 * turns nearby locks into one entry per person. lock and unlock stop the scan, find the device and
 * hand it to LockAssistant. On completion they start or reopen a visit, or navigate to a lock
 * upgrade, then close the dialog unless the device is type 8. attachView must run before
 * setPerson, lock, unlock, refresh or close, because these use view without a null check.
 */
package se.dravavia.tesapp.fragments.lockscan;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.callbacks.NotificationPresenter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.managers.lock.LockDevice;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.messages.AreaListView;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.views.personinfo.LockEntry;

public final class LockSearchPresenterImpl implements NotificationPresenter {
  private final LockScanner lockManager;
  private LockAssistant navigator;
  private VisitStarter lockController;
  private DataManager dataManager;

  private AreaListView view;
  /**
   * setPerson sets this, and every scan is started with this list.
   */
  private List<LockInfo> locks;
  /**
   * Stays null when no person id is given, in which case buildItems keeps entries for every person
   * on a lock.
   */
  private Person person;

  @Override public void attachView(BaseView baseView) {
    this.view = (AreaListView) baseView;
  }

  public LockSearchPresenterImpl(LockScanner lockManager, LockAssistant navigator,
                                 VisitStarter lockController, DataManager dataManager) {
    this.lockManager = lockManager;
    this.navigator = navigator;
    this.lockController = lockController;
    this.dataManager = dataManager;
  }

  /**
   * Clears the view and stops any scan. After that the completion callbacks do nothing, because
   * they check view first.
   */
  @Override public void start() {
    view = null;
    lockManager.stopScanning();
  }

  @Override public void stop() {

  }

  @Override public void detachView2() {

  }

  @Override public void unlock(LockEntry entry) {
    view.hideSearchProgress();

    // The scan is stopped before the device lookup. A null device leads to the out-of-range
    // warning and no lock action.
    lockManager.stopScanning();

    final LockDevice device = lockManager.findDevice(entry.lock);
    if (device == null) {
      view.showOutOfRange();
      return;
    }
    navigator.unlock(
        entry.person,
        device,
        entry.lock,
        () -> onUnlocked(entry));
  }

  private void onUnlocked(LockEntry entry) {
    // This runs as a callback after the unlock action completes, so the view is checked first.
    if (view != null) {
      // Installation type 1 is a person's lock, device type 8 a CareLock Med
      if (entry.lock.getInstallationType() == 1
          && entry.lock.getDeviceType() != 8) {
        lockController.startVisit(entry.person.getID(), true, false, entry.lock.getDeviceAddress());
      } else {
        lockController.visitActions.navigateToLockUpgrade(entry.lock);
      }
      // For device type 8 the dialog stays open. For every other type, closeScreen dismisses it.
      if (entry.lock.getDeviceType() != 8) {
        view.closeScreen();
      }
    }
  }

  @Override public void lock(LockEntry entry) {
    view.hideSearchProgress();

    lockManager.stopScanning();

    final LockDevice device = lockManager.findDevice(entry.lock);
    if (device == null) {
      view.showOutOfRange();
      return;
    }
    navigator.lock(entry.person, device, entry.lock,
        () -> onLocked(entry));
  }

  private void onLocked(LockEntry entry) {
    if (view != null) {
      if (entry.lock.getInstallationType() == 1
          && entry.lock.getDeviceType() != 8) {
        String personId = entry.person.getID();
        String deviceAddress = entry.lock.getDeviceAddress();
        // The lock is reported into a visit only if one is already ongoing for this person;
        // otherwise nothing happens beyond closing the screen.
        Visit ongoingVisit = lockController.dataManager.getOngoingVisit(personId);
        if (ongoingVisit != null) {
          lockController.openVisit(ongoingVisit.getID(), true, deviceAddress);
        }
      }
      if (entry.lock.getDeviceType() != 8) {
        view.closeScreen();
      }
    }
  }

  @Override public void refresh() {
    refreshLocks();
  }

  @Override public void close() {
    view.closeScreen();
  }

  /**
   * With a person id, the view is switched into search mode before the first refresh, and
   * getPerson's result is used without a check.
   */
  @Override public void setPerson(String personId) {
    if (personId != null) {
      Person p = dataManager.getPerson(personId);
      locks = p.getLocks();
      person = p;
      view.enterSearchMode();
    } else {
      locks = dataManager.getLocksForDepartment();
    }

    refreshLocks();
  }

  private void refreshLocks() {
    view.showSearchProgress();

    lockManager.stopScanning();

    // An empty list makes showLocks remove every row before the new scan reports.
    view.showLocks(new LinkedList<>());
    lockManager.startScanForLocks(this::publishLocks, locks);
  }

  private void publishLocks() {
    // Every scan callback republishes the scanner's whole nearbyLocks list, and showLocks adds or
    // removes rows to match it.
    view.showLocks(buildItems(lockManager.nearbyLocks));
  }

  /**
   * A lock with installation type 1 shared by persons P and Q gives two entries when no person is
   * set, but only P's entry when person is P. Any other lock gives one entry with a null person.
   */
  private List<LockEntry> buildItems(List<LockInfo> lockInfos) {
    List<LockEntry> entries = new LinkedList<>();
    for (LockInfo lock : lockInfos) {
      if (lock.getInstallationType() == 1) {
        for (Person p : lock.getPersons()) {
          if (person == null || p.equals(person)) {
            entries.add(new LockEntry(p, lock));
          }
        }
      } else {
        entries.add(new LockEntry(null, lock));
      }
    }
    return entries;
  }
}
