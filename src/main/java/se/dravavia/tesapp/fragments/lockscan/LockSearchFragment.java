/*
 * Shows a dialog that scans for nearby locks and lists them, acting as the AreaListView for a
 * NotificationPresenter. initViews builds the adapter and the dialog. onPresenterAttached then
 * passes the person id to the presenter, which calls back into enterSearchMode, showLocks and the
 * progress methods as results arrive. A row press goes either to a LockSelectionListener given to
 * newInstance or to the presenter's lock and unlock. The listener and filter mode are kept only in
 * fields, while the person id is kept in the arguments bundle.
 */
package se.dravavia.tesapp.fragments.lockscan;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.navigation.FragmentComponent;
import se.dravavia.tesapp.callbacks.NotificationPresenter;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.fragments.base.BaseMvpFragment;
import se.dravavia.tesapp.messages.AreaListView;
import se.dravavia.tesapp.views.personinfo.LockEntry;

public final class LockSearchFragment
    extends BaseMvpFragment<NotificationPresenter, AreaListView>
    implements AreaListView {
  /**
   * Callers implement this to receive the chosen lock instead of acting on it. Unlock and gate
   * presses call onLockSelected, and lock presses call onLockRemoved.
   */
  public interface LockSelectionListener {
    void onLockSelected(LockInfo lockInfo);
    void onLockRemoved(LockInfo lockInfo);
  }

  private LockScanAdapter adapter;
  /**
   * Once this is true, showLocks stops rewriting the title with the found count.
   */
  private boolean searching;
  private LockSelectionListener listener;
  /**
   * The adapter receives this in initViews, so it must be set before then; newInstance does that.
   */
  private int filterMode;

  @Override public void onComponentReady(FragmentComponent component) {
    component.inject(this);
  }

  /**
   * With a selection listener, a press closes the dialog and then reports the lock: closing stops
   * the shared lock scanner, so the listener's own search must start after it. Without one, the
   * presenter performs the lock or unlock itself.
   */
  @Override public void initViews() {
    Activity activity = getActivity();
    LockScanAdapter.LockActionListener listener = new LockScanAdapter.LockActionListener() {
      @Override public void onUnlock(LockEntry entry) {
        if (LockSearchFragment.this.listener != null) {
          dismiss();
          getFragmentManager().executePendingTransactions();
          LockSearchFragment.this.listener.onLockSelected(entry.lock);
        } else {
          presenter.unlock(entry);
        }
      }

      @Override public void onLock(LockEntry entry) {
        if (LockSearchFragment.this.listener != null) {
          dismiss();
          getFragmentManager().executePendingTransactions();
          LockSearchFragment.this.listener.onLockRemoved(entry.lock);
        } else {
          presenter.lock(entry);
        }
      }
    };
    // The adapter starts empty, and showLocks fills its list.
    adapter = new LockScanAdapter(activity, filterMode, listener, new ArrayList<>());
    // The title shows a count of 0 until the first showLocks. The primary button restarts the scan
    // through presenter.refresh.
    dialog.setList(adapter, R.layout.widget_scanning, null).setTitle(R.string.x_found_locks, 0)
        .setPrimaryButton(R.string.search_again, this::onSearchAgain, false)
        .setSecondaryButton(R.string.cancel, v -> presenter.close());

    // Empty footer of half the screen height
    Activity activity1 = getActivity();
    View view = new View(activity1);
    Activity activity2 = getActivity();
    // For example, a display 1920 pixels high gives a 960-pixel footer. The footer is disabled so
    // it cannot be selected.
    DisplayMetrics metrics = new DisplayMetrics();
    activity2.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    view.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            (int) (metrics.heightPixels * 0.5D)));
    view.setEnabled(false);
    dialog.listView.addFooterView(view);
    // These standard window flags let the dialog turn the screen on, keep it on, appear over the
    // lock screen and dismiss a non-secure keyguard.
    dialog.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    dialog.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    dialog.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    dialog.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  }

  private void onSearchAgain(View view) {
    presenter.refresh();
  }

  @Override public void showOutOfRange() {
    showWarning(R.string.lock_out_of_range);
  }

  @Override public void closeScreen() {
    dismiss();
  }

  /**
   * After this the title stays on "search locks", and the adapter dims rows that drop out of its
   * list.
   */
  @Override public void enterSearchMode() {
    searching = true;
    adapter.searching = true;
    adapter.notifyDataSetChanged();
    dialog.setTitle(R.string.search_locks);
  }

  /**
   * Reconciles adapter.items with entries in place, using LockEntry equality. Entries that are
   * gone are removed, and new ones are appended while surviving ones keep their order. For
   * example, items [A, B] and entries [B, C] give [B, C]. An empty entries list clears the rows,
   * which refreshLocks relies on.
   */
  @Override public void showLocks(List<LockEntry> entries) {
    for (Iterator<LockEntry> it = adapter.items.iterator(); it.hasNext(); ) {
      LockEntry entry = it.next();
      if (!entries.contains(entry)) {
        it.remove();
      }
    }
    for (LockEntry entry : entries) {
      if (!adapter.items.contains(entry)) {
        adapter.items.add(entry);
      }
    }
    // Only in search mode with the GATE filter are gate and personal gear locks dropped; in every
    // other case all entries stay.
    if (adapter.searching) {
      for (Iterator<LockEntry> it = adapter.items.iterator(); it.hasNext(); ) {
        LockEntry entry = it.next();
        LockInfo lock = entry.lock;
        final boolean show;
        if (adapter.filterMode == FilterMode.GATE
            && (lock.isGateLock() || lock.isPersonalGearLock())) {
          show = false;
        } else {
          show = true;
        }
        if (!show) {
          it.remove();
        }
      }
    }
    adapter.notifyDataSetChanged();
    // Outside search mode the title shows the adapter's count, for example 3 after three rows are
    // listed.
    if (!searching) {
      dialog.setTitle(R.string.x_found_locks, adapter.getCount());
    }
  }

  @Override public void hideSearchProgress() {
    dialog.loadingView.setVisibility(View.GONE);
  }

  @Override public void showSearchProgress() {
    dialog.loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * With no arguments the presenter gets a null person and scans for the department's locks. The
   * stored person_id may itself be null.
   */
  @Override public void onPresenterAttached() {
    Bundle args = getArguments();
    if (args != null) {
      String personId = args.getString("person_id");
      presenter.setPerson(personId);
    } else {
      presenter.setPerson((String) null);
    }
  }

  @Override public boolean shouldTrackScreen() {
    return false;
  }

  /**
   * No selection listener is given, so presses act through the presenter, and FilterMode.ALL shows
   * every button.
   */
  public static LockSearchFragment newInstance(String personId) {
    return newInstance(personId, null, FilterMode.ALL);
  }

  public static LockSearchFragment newInstance(String personId, LockSelectionListener listener, int filterMode) {
    LockSearchFragment instance = new LockSearchFragment();
    instance.listener = listener;
    instance.filterMode = filterMode;
    Bundle args = new Bundle();
    args.putString("person_id", personId);
    instance.setArguments(args);
    return instance;
  }

  @Override public String getScreenName() {
    // newInstance always sets arguments, so fragments made through it report "Keychain Filtered".
    return this.getArguments() != null ? "Keychain Filtered" : "Keychain Search";
  }

  /**
   * These are plain int constants used as the filter mode value.
   */
  public static final class FilterMode {
    protected FilterMode() {
    }

    public static final int ALL = 1;
    public static final int GATE = 2;
    public static final int PERSONAL = 3;
  }
}
