/*
 * Shows a person's locks as rows with lock, unlock and gate buttons, and enables the buttons only
 * on rows whose LockInfo is in the nearby list held in locks. Button taps go to the
 * LockListPresenter: the lock button to unselectLock and both unlock buttons to selectLock. When
 * the scanner reports a change, the fragment replaces locks and calls notifyDataSetChanged, so
 * each visible row is bound again and its enabled state recomputed.
 */
package se.dravavia.tesapp.fragments.locklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.callbacks.LockListPresenter;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class LockListAdapter extends ArrayViewAdapter {
    private LockListPresenter presenter;
    /**
     * Nearby locks as last set by the fragment. It starts empty, so every row is dimmed until the
     * first scan result, and it is package-private so the fragment can replace the whole list.
     */
    List<LockInfo> locks;

    public LockListAdapter(Context context, LockListPresenter presenter) {
        super(context, R.layout.list_item_lock);
        this.presenter = presenter;
        locks = new LinkedList<>();
    }

    @Override
    public Object createHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.unlockRegularButton = (ImageButton)view.findViewById(R.id.unlock_regular);
        viewHolder.unlockGateButton = (ImageButton)view.findViewById(R.id.unlock_gate);
        viewHolder.lockButton = (ImageButton)view.findViewById(R.id.lock);
        viewHolder.nameView = (TextView)view.findViewById(R.id.lock_name);
        viewHolder.typeView = (TextView)view.findViewById(R.id.lock_type);
        viewHolder.buttonsLayout = view.findViewById(R.id.lock_buttons);
        return viewHolder;
    }

    @Override
    public void bindView(Object object, Object holder) {
        LockInfo lockInfo = (LockInfo)object;
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.nameView.setText(lockInfo.getDescription());
        viewHolder.typeView.setText(lockInfo.getDeviceName());

        // Listeners are set again on each bind so a recycled row acts on the lock it now shows.
        viewHolder.lockButton.setOnClickListener(v -> onLockClicked(lockInfo, v));
        viewHolder.unlockRegularButton.setOnClickListener(
            v -> onUnlockRegularClicked(lockInfo, v));
        viewHolder.unlockGateButton.setOnClickListener(v -> onUnlockGateClicked(lockInfo, v));

        // contains goes by LockInfo.equals. A nearby lock gets alpha 1 and clickable buttons, any
        // other lock alpha 0.3 and buttons that ignore taps, and both branches set every button so
        // no earlier state survives recycling.
        if (locks.contains(lockInfo)) {
            setButtonsEnabled(viewHolder, 1f, true);
        } else {
            setButtonsEnabled(viewHolder, 0.3f, false);
        }
        // A gate lock shows only the gate unlock button, a personal gear lock only the regular
        // unlock button, and any other lock both lock and regular unlock. A lock that is both gate
        // and personal gear takes the gate layout, because that check comes first.
        if (lockInfo.isGateLock()) {
            viewHolder.unlockRegularButton.setVisibility(View.GONE);
            viewHolder.lockButton.setVisibility(View.GONE);
            viewHolder.unlockGateButton.setVisibility(View.VISIBLE);
        } else if (lockInfo.isPersonalGearLock()) {
            viewHolder.unlockRegularButton.setVisibility(View.VISIBLE);
            viewHolder.lockButton.setVisibility(View.GONE);
            viewHolder.unlockGateButton.setVisibility(View.GONE);
        } else {
            viewHolder.unlockRegularButton.setVisibility(View.VISIBLE);
            viewHolder.lockButton.setVisibility(View.VISIBLE);
            viewHolder.unlockGateButton.setVisibility(View.GONE);
        }
    }

    private void onLockClicked(LockInfo lockInfo, View view) {
        presenter.unselectLock(lockInfo);
    }

    private void onUnlockRegularClicked(LockInfo lockInfo, View view) {
        presenter.selectLock(lockInfo);
    }

    private void onUnlockGateClicked(LockInfo lockInfo, View view) {
        presenter.selectLock(lockInfo);
    }

    /**
     * All three buttons are set, including hidden ones, so a button made visible by a later bind
     * already has the right state.
     */
    private static void setButtonsEnabled(ViewHolder viewHolder, float alpha, boolean enabled) {
        viewHolder.lockButton.setAlpha(alpha);
        viewHolder.unlockRegularButton.setAlpha(alpha);
        viewHolder.unlockGateButton.setAlpha(alpha);

        viewHolder.lockButton.setClickable(enabled);
        viewHolder.unlockRegularButton.setClickable(enabled);
        viewHolder.unlockGateButton.setClickable(enabled);
    }

    public static final class ViewHolder {
        ImageButton unlockRegularButton;
        ImageButton unlockGateButton;
        ImageButton lockButton;
        TextView nameView;
        TextView typeView;
        View buttonsLayout;
    }
}
