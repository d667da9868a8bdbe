/*
 * Shows a mixed list of alarms, presences and header strings in a RecyclerView, choosing the row
 * layout from the runtime class of each item. getItemViewType maps each element to one of three
 * codes. onCreateViewHolder inflates the matching layout and holder for that code.
 * onBindViewHolder casts the element at the same position back and fills the holder. Row and
 * button clicks read the holder's current adapter position and pass the matching Alarm or Presence
 * to the listener. items must be set before use, because getItemCount dereferences it.
 */
package se.dravavia.tesapp.fragments.alarmlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.util.DateHelper;

public final class AlarmListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any element that is neither an Alarm nor a Presence is bound as a header and cast to String,
     * so such elements must be Strings.
     */
    List<Object> items;
    /**
     * Dereferenced on every acknowledge click without a null check.
     */
    AlarmListListener listener;

    /**
     * The codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private final int TYPE_ALARM = 0;
    private final int TYPE_PRESENCE = 1;
    private final int TYPE_HEADER = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType outside the three codes; onBindViewHolder returns early on a
        // null holder.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_ALARM:
                View viewAlarm = mInflater.inflate(R.layout.list_item_ongoing_alarm, parent, false);
                // The parent's context is kept in the holder so string resources can be resolved
                // at bind time.
                viewHolder = new AlarmViewHolder(viewAlarm, parent.getContext());
                break;
            case TYPE_PRESENCE:
                View viewPresence = mInflater.inflate(R.layout.list_item_presence, parent, false);
                viewHolder = new PresenceViewHolder(viewPresence, parent.getContext());
                break;
            case TYPE_HEADER:
                View viewHeader = mInflater.inflate(R.layout.list_item_header, parent, false);
                viewHolder = new HeaderViewHolder(viewHeader);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // RecyclerView set the holder's type from getItemViewType for this same position, so the
        // casts of items.get(position) below match that type.
        switch (holder.getItemViewType()) {
            case TYPE_ALARM:
                AlarmViewHolder alarmHolder = (AlarmViewHolder) holder;
                Alarm alarm = (Alarm) items.get(position);
                alarmHolder.alarmTypeView.setText(alarm.getTypeDescription());
                // For example, a name of "Ward 3" and a code of 42 give "Ward 3 (42)".
                alarmHolder.personNameView.setText(String.format("%s (%s)",
                        alarm.getPersonNameOrCode(), alarm.getCode()));
                alarmHolder.timeView.setText(DateHelper.formatRelativeTime(alarm.getTimeReceived(),
                        alarmHolder.context.getString(R.string.now)));
                // The lambda captures the holder rather than position, so the item is looked up
                // when the click happens, not when the row is bound.
                alarmHolder.itemView.setOnClickListener(view -> onAlarmAcknowledgeClicked(alarmHolder, view));
                break;

            case TYPE_PRESENCE:
                PresenceViewHolder presenceHolder = (PresenceViewHolder) holder;
                Presence presence = (Presence) items.get(position);
                presenceHolder.personNameView.setText(presence.getPresence());
                presenceHolder.timeView.setText(DateHelper.formatRelativeTime(presence.getPresenceTime(),
                        presenceHolder.context.getString(R.string.now)));
                // A disabled button does not deliver clicks, so the paused branch sets no
                // listener.
                presenceHolder.acknowledgeButton.setEnabled(!presence.isPause());

                if (presence.isPause()) {
                    presenceHolder.acknowledgeButton.setText(R.string.player_paused);
                } else {
                    presenceHolder.acknowledgeButton.setText(R.string.finish_presence);
                    presenceHolder.acknowledgeButton.setOnClickListener(view -> onPresenceAcknowledgeClicked(presenceHolder, view));
                }

                break;

            case TYPE_HEADER:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                String title = (String) items.get(position);
                headerHolder.titleView.setText(title);
                break;

        }

    }

    private void onPresenceAcknowledgeClicked(PresenceViewHolder holder, View view) {
        // NO_POSITION means the holder has no current adapter position, for example after its item
        // was removed, so no item is looked up.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.acknowledgePresence((Presence) items.get(position));
    }

    private void onAlarmAcknowledgeClicked(AlarmViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        listener.acknowledgeAlarm((Alarm) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any class other than Alarm or Presence falls through to the header type.
        if (items.get(position) instanceof Alarm) return TYPE_ALARM;
        if (items.get(position) instanceof Presence) return TYPE_PRESENCE;
        return TYPE_HEADER;
    }

    /**
     * The inflated header layout root is used as the TextView itself, so that root must be a
     * TextView or the cast fails.
     */
    static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView;
        }
    }

    static final class PresenceViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView personNameView;
        Button acknowledgeButton;
        Context context;

        public PresenceViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.personNameView = (TextView) itemView.findViewById(R.id.person_name);
            this.acknowledgeButton = (Button) itemView.findViewById(R.id.acknowledge_button);
        }
    }

    static final class AlarmViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView alarmTypeView;
        TextView personNameView;
        /**
         * Declares its own itemView, assigned the same view that was passed to super.
         */
        View itemView;
        Context context;

        public AlarmViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.alarmTypeView = (TextView) itemView.findViewById(R.id.alarm_type);
            this.personNameView = (TextView) itemView.findViewById(R.id.person_name);
            this.itemView = itemView;
        }
    }

    /**
     * Implemented by whoever sets listener; it receives the item of the row that was acknowledged.
     */
    public interface AlarmListListener {
        void acknowledgePresence(Presence presence);
        void acknowledgeAlarm(Alarm alarm);
    }
}
