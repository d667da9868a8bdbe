/*
 * A dialog that registers itself as a MessageView with the base class's view while resumed, and
 * rewrites its message with each scanned id. Registration happens in each onResume and is removed
 * only in onDetach.
 */
package se.dravavia.tesapp.fragments.settings;

import android.os.Bundle;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.fragments.base.BaseDialogFragment;
import se.dravavia.tesapp.fragments.base.FragmentsContract;
import se.dravavia.tesapp.fragments.base.MessageView;

/**
 * A dialog that shows the id of a scanned tag or Yubico key. Received in {@link MessageView}
 */
public final class TagReaderFragment extends BaseDialogFragment<FragmentsContract> implements MessageView {

    @Override
    public void onDetach() {
        // Unregisters so that later scans are no longer routed to this fragment.
        view.removeMessageView(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.addMessageView((MessageView) this);
    }

    @Override
    public void setupDialog(Bundle savedInstanceState) {
        dialog.setTitle(R.string.scan_tag);
        dialog.setMessage(R.string.put_phn_against_tag)
                .setCancelButton(null);

    }

    @Override
    public void onRfidScanned(String message) {
        // The scanned value, filled into the tag_scanned format, replaces the instructions, and
        // each later scan overwrites it.
        dialog.setMessage(String.format(getString(R.string.tag_scanned), message));
    }

    @Override
    public void onYubicoScanned(String message) {
        dialog.setMessage(String.format(getString(R.string.yubico_scanned), message));
    }

    @Override
    public String getScreenName() {
        return "Tag Reader";
    }
}
