/*
 * Fills each row of the lock history list. The name line shows the person, or the location when
 * there is no person. Date and time come from the entry's date. The result line combines an event
 * phrase with a success or failure word. On failure an error line is shown: it is chosen first
 * from the lock result code, and from the lock action fail code when the result code has no text.
 * createHolder looks up the row's text views once, and bindView fills them for each item.
 */
package se.dravavia.tesapp.fragments.lock.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.LockHistory;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.StringUtils;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

/**
 * ListView adapter for the lock history model.
 */

public final class LockHistoryAdapter extends ArrayViewAdapter<LockHistory, Object> {

    @Override
    public Object createHolder(View base) {
        // The holder keeps all six views, so bindView does no view lookups.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = base.findViewById(R.id.name);
        viewHolder.resultView = base.findViewById(R.id.lock_result);
        viewHolder.errorCodeView = base.findViewById(R.id.error_code);
        viewHolder.dateView = base.findViewById(R.id.date);
        viewHolder.timeView = base.findViewById(R.id.time);
        viewHolder.lockTypeView = base.findViewById(R.id.lock_type);

        return viewHolder;
    }

    /**
     * Constructs the list view.
     * @param context Owning context of the history item.
     */
    public LockHistoryAdapter(Context context) {
        super(context, R.layout.list_item_lock_history);
        // Kept for the string lookups in bindView.
        this.context = context;
    }

    @Override
    public void bindView(LockHistory item, Object holder) {
        LockHistory history = item;
        ViewHolder viewHolder = (ViewHolder) holder;

        if (history.getPerson() != null) {
            viewHolder.nameView.setText(history.getPerson().getName());
        } else {
            // When there is no person, a null or empty location falls back to the location-missing
            // text instead of a blank name.
            viewHolder.nameView.setText(TextUtils.isEmpty(history.getLocation())
                    ? context.getString(R.string.location_missing)
                    : history.getLocation());
        }

        String lockType = StringUtils.capitalize(history.getLockDesc());
        viewHolder.lockTypeView.setText(lockType);

        // The "d MMM" pattern gives the day number and the short month name, with no year.
        viewHolder.dateView.setText(DateHelper.newDateFormat("d MMM")
                .format(history.getDate()));
        viewHolder.timeView.setText(DateHelper.formatTime(history.getDate()));

        String resultFormat;
        String resultString;
        String errorCode;

        // The event picks a format string that the success or failure word is inserted into. An
        // unknown event gives an empty format, so the result line ends up empty.
        switch (history.getEvent()) {
            case 0:
                resultFormat = context.getString(R.string.lock_event_unlock);
                break;
            case 1:
                resultFormat = context.getString(R.string.lock_event_lock);
                break;
            case 2:
                resultFormat = context.getString(R.string.lock_event_batt_change);
                break;
            default:
                resultFormat = "";
        }

        // Zero means success and any other result means failure. Both branches set the text color
        // and the error line's visibility, so a reused holder never keeps the look of an earlier
        // row.
        if (history.getResult() == 0) {
            resultString = String.format(resultFormat, context.getString(R.string.lock_op_succeeded));
            viewHolder.resultView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.text_light_bg));
            viewHolder.errorCodeView.setVisibility(View.GONE);

        } else {
            // Codes 1 to 12 each have their own text. Any other value leaves errorCode null, so
            // the action fail code below is used.
            switch (history.getLockResultCode()) {
                case 1:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_engage_failed);
                    break;
                case 2:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_disengage_failed);
                    break;
                case 3:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_execute_failed);
                    break;
                case 4:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_lost_pressure);
                    break;
                case 5:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_bad_request);
                    break;
                case 6:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_battery_dead);
                    break;
                case 7:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_missing_cog);
                    break;
                case 8:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_secure_lock_failed);
                    break;
                case 9:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_calibration_failed);
                    break;
                case 10:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_info_lock_open);
                    break;
                case 11:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_door_open);
                    break;
                case 12:
                    errorCode = context.getString(R.string.lock_message_app_locking_status_invalid_parameters);
                    break;
                default:
                    errorCode = null;
            }

            if (errorCode == null) {
                // The fail code is used as an index into LockError's values in declaration order,
                // so it must be within range; an index outside the range throws. Values without
                // their own case get the unknown-status text.
                switch (LockError.values()[history.getLockActionFailCode()]) {
                    case CONNECTION_FAILED:
                        errorCode = context.getString(R.string.lock_action_status_code_connection_failed);
                        break;
                    case TIMED_OUT:
                        errorCode = context.getString(R.string.lock_action_status_code_timed_out);
                        break;
                    case INVALID_KEYS:
                        errorCode = context.getString(R.string.lock_action_status_code_invalid_keys);
                        break;
                    case EXPIRED_KEYS:
                        errorCode = context.getString(R.string.lock_action_status_code_expired_keys);
                        break;
                    default:
                        errorCode = context.getString(R.string.lock_action_status_code_unknown);
                }
            }

            // Example: a failed lock event gives the lock-event format filled with the failure
            // word, and the error line gives the reason text found above.
            resultString = String.format(resultFormat, context.getString(R.string.lock_op_failed));
            viewHolder.errorCodeView.setText(errorCode);
            viewHolder.errorCodeView.setVisibility(View.VISIBLE);
            viewHolder.resultView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.text_warning));
        }
        viewHolder.resultView.setText(resultString);
    }

    /**
     * Provides access to the view's components.
     */
    public static final class ViewHolder {
        TextView nameView;
        TextView resultView;
        TextView errorCodeView;
        TextView dateView;
        TextView timeView;
        TextView lockTypeView;
    }
    private Context context;
}
