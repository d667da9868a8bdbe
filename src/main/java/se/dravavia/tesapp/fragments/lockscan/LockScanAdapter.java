/*
 * Turns scanned lock entries into list rows. Each row shows either the lock's person or the lock's
 * location, plus a description line, and a set of gate, lock and unlock buttons chosen by lock
 * kind and filter mode. Button presses are forwarded to a LockActionListener. LockSearchFragment
 * changes the items list and the searching flag directly, then calls notifyDataSetChanged, and
 * bindView reads both every time it draws a row. While searching, a row whose entry is no longer
 * in items has its buttons dimmed and disabled.
 */
package se.dravavia.tesapp.fragments.lockscan;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;
import se.dravavia.tesapp.views.personinfo.LockEntry;

public final class LockScanAdapter extends ArrayViewAdapter<LockEntry, LockScanAdapter.ViewHolder> {
  /**
   * The gate and unlock buttons both call onUnlock, and the lock button calls onLock.
   */
  public interface LockActionListener {
    void onUnlock(LockEntry lockEntry);
    void onLock(LockEntry lockEntry);
  }

  private Context context;
  private LockActionListener listener;
  /**
   * Only LockSearchFragment.enterSearchMode sets this. Once it is true, bindView checks each row
   * against items.
   */
  boolean searching;
  /**
   * This is the list passed to the constructor. LockSearchFragment.showLocks edits it in place and
   * then calls notifyDataSetChanged.
   */
  List<LockEntry> items;
  /**
   * Holds one of the LockSearchFragment.FilterMode values. It only narrows the buttons of ordinary
   * locks, not gate or personal gear locks.
   */
  final int filterMode;

  public LockScanAdapter(Context context, int filterMode, LockActionListener listener, List<LockEntry> entries) {
    super(context, R.layout.list_item_lock_scanned, entries);
    this.context = context;
    this.listener = listener;
    searching = false;
    items = entries;
    this.filterMode = filterMode;
  }

  @Override public void bindView(LockEntry item, ViewHolder holder) {
    LockInfo lock = item.lock;
    // Installation type 1: the lock belongs to a person
    if (lock.getInstallationType() == 1) {
      Person p = item.person;
      holder.nameView.setText(p.getName());
      holder.nameView.setVisibility(View.VISIBLE);
      // The address may be replaced below when the lock has its own description or is device type
      // 8.
      holder.descriptionView.setText(p.getAddress());
    } else {
      holder.nameView.setText(TextUtils.isEmpty(lock.getLocation()) ? context.getString(R.string.location_missing) : lock.getLocation());
      holder.descriptionView.setText("");
    }
    // Device type 8 is shown as "CareLock Med"
    if (!TextUtils.isEmpty(lock.getDescription()) || lock.getDeviceType() == 8) {
      String description = lock.getDescription() == null ? "" : lock.getDescription();
      if (lock.getDeviceType() == 8) {
        if (description.length() > 0) {
          description += " - ";
        }
        description += "CareLock Med";
      }
      holder.descriptionView.setText(description);
    }
    // Gate locks show only the gate button, and personal gear locks show only unlock. Other locks
    // show both lock and unlock unless the filter is GATE (which hides unlock) or PERSONAL (which
    // hides lock).
    if (lock.isGateLock()) {
      holder.gateView.setVisibility(View.VISIBLE);
      holder.lockView.setVisibility(View.GONE);
      holder.unlockView.setVisibility(View.GONE);
    } else if (lock.isPersonalGearLock()) {
      holder.gateView.setVisibility(View.GONE);
      holder.lockView.setVisibility(View.GONE);
      holder.unlockView.setVisibility(View.VISIBLE);
    } else {
      holder.gateView.setVisibility(View.GONE);
      holder.lockView.setVisibility(View.VISIBLE);
      holder.unlockView.setVisibility(View.VISIBLE);
      if (filterMode == LockSearchFragment.FilterMode.GATE) {
        holder.unlockView.setVisibility(View.GONE);
      } else if (filterMode == LockSearchFragment.FilterMode.PERSONAL) {
        holder.lockView.setVisibility(View.GONE);
      }
    }

    // The listeners are set on every bind, so a press always reports the entry the row is showing
    // now.
    holder.gateView.setOnClickListener(v -> onGateClicked(item, v));
    holder.lockView.setOnClickListener(v -> onLockClicked(item, v));
    holder.unlockView.setOnClickListener(v -> onUnlockClicked(item, v));

    if (searching && !items.contains(item)) {
      applyState(holder,0.3f, false);
    } else {
      applyState(holder, 1.0f, true);
    }
  }

  private void onGateClicked(LockEntry item, View v) {
    listener.onUnlock(item);
  }

  private void onLockClicked(LockEntry item, View v) {
    listener.onLock(item);
  }

  private void onUnlockClicked(LockEntry item, View v) {
    listener.onUnlock(item);
  }

  /**
   * Only the three buttons change; the name and description text keep full alpha. Both states are
   * set explicitly, so a row that was dimmed before is fully restored.
   */
  private static void applyState(ViewHolder holder, float alpha, boolean clickable) {
    holder.lockView.setAlpha(alpha);
    holder.unlockView.setAlpha(alpha);
    holder.gateView.setAlpha(alpha);

    holder.lockView.setClickable(clickable);
    holder.unlockView.setClickable(clickable);
    holder.gateView.setClickable(clickable);
  }

  /**
   * Looks up the five child views once per inflated row, so bindView does not search the layout
   * again.
   */
  @Override public ViewHolder createHolder(View view) {
    ViewHolder holder = new ViewHolder();
    holder.nameView = view.findViewById(R.id.name);
    holder.descriptionView = view.findViewById(R.id.description);
    holder.gateView = view.findViewById(R.id.unlock_gate);
    holder.lockView = view.findViewById(R.id.lock);
    holder.unlockView = view.findViewById(R.id.unlock);
    return holder;
  }

  public static final class ViewHolder {
    TextView nameView;
    TextView descriptionView;
    View gateView;
    ImageView unlockView;
    ImageView lockView;
  }
}
