/*
 * Shows a person's registered locks as rows with a name, a device name, an optional in-progress
 * label and update and unregister buttons, and passes button taps to the LockPresenter given at
 * construction. ArrayViewAdapter calls createHolder once for each inflated row to cache its child
 * views, then calls bindView for each item with that holder to fill the row.
 */
package se.dravavia.tesapp.fragments.lockinstall;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.callbacks.LockPresenter;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class LockInstallAdapter extends ArrayViewAdapter {
    /**
     * Receives every update and unregister request from the rows; it is the reference the fragment
     * passes in, so requests reach that fragment's presenter.
     */
    private LockPresenter presenter;

    public LockInstallAdapter(Context context, LockPresenter installPresenter) {
        super(context, R.layout.list_item_lock_install);
        this.presenter = installPresenter;
    }


    @Override
    public Object createHolder(View view) {

        // findViewById returns null for an id missing from list_item_lock_install, and bindView
        // would then fail on its first call on that view.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.nameView = (TextView)view.findViewById(R.id.lock_name);
        viewHolder.typeView = (TextView)view.findViewById(R.id.lock_type);
        viewHolder.ongoingView = (TextView)view.findViewById(R.id.ongoing_installation);
        viewHolder.updateButton = (Button)view.findViewById(R.id.update);
        viewHolder.unregisterButton = (Button)view.findViewById(R.id.unregister);

        return viewHolder;
    }

    @Override
    public void bindView(Object object, Object holder) {

        LockInfo lockInfo = (LockInfo)object;
        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.nameView.setText(lockInfo.getDescription());
        viewHolder.typeView.setText(lockInfo.getDeviceName());
        // The label is set visible again whenever a reused row shows a lock with an installation
        // in progress. GONE, unlike INVISIBLE, frees its space, and the else branch stops a
        // recycled row from keeping an earlier lock's label.
        if (lockInfo.getOnGoingInstallation()) {
            viewHolder.ongoingView.setText(R.string.ongoing);
            viewHolder.ongoingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ongoingView.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so a reused row acts on the lock it shows now. The
        // update button goes to requestUpdate and unregister goes to requestUnregister.
        viewHolder.updateButton.setOnClickListener(v -> onUpdateClicked(lockInfo, v));
        viewHolder.unregisterButton.setOnClickListener(v -> onUnregisterClicked(lockInfo, v));
    }


    private void onUpdateClicked(LockInfo lockInfo, View v) {
        presenter.requestUpdate(lockInfo);
    }

    private void onUnregisterClicked(LockInfo lockInfo, View v) {
        presenter.requestUnregister(lockInfo);
    }

    public static final class ViewHolder {
        TextView nameView;
        TextView typeView;
        TextView ongoingView;
        Button updateButton;
        Button unregisterButton;
    }
}
