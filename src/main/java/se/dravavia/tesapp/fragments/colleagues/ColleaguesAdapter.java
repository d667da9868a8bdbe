/*
 * Renders colleague rows mixed with department header rows. Feature flags decide whether each
 * colleague row shows a presence line, an unseen-message badge with a chat icon, and a schedule
 * icon. setData supplies the rows together with per-sender unseen counts, which are matched to
 * colleagues by personnel code. Taps on the call, chat and schedule icons go to the
 * ColleagueListener that the fragment assigns.
 */
package se.dravavia.tesapp.fragments.colleagues;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.util.DateHelper;

public final class ColleaguesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private final boolean presenceEnabled;
    /**
     * Unlike the other two flags, this one is non-final and package-visible. onBindViewHolder
     * reads it on every bind.
     */
    boolean chatEnabled;
    private final boolean scheduleEnabled;

    private List<ColleagueItem> rows;
    private List<ChatMessageUnseen> unseenMessages;

    /**
     * ColleaguesFragment assigns itself here right after creating the adapter; every icon tap is
     * routed through it.
     */
    ColleagueListener listener;

    public interface ColleagueListener {
        void onPhoneCall(String phoneNumber);

        void onChatClicked(ColleagueInfo colleague);

        void onScheduleClicked(String colleagueId);
    }

    public ColleaguesAdapter(Context context, boolean chatEnabled, boolean presenceEnabled, boolean scheduleEnabled) {
        this.context = context;
        this.presenceEnabled = presenceEnabled;
        this.chatEnabled = chatEnabled;
        this.scheduleEnabled = scheduleEnabled;
    }

    /**
     * Setting rows to null makes getItemCount return 0, so the list empties until setData runs.
     */
    public void clear() {
        rows = null;
        notifyDataSetChanged();
    }

    public void setData(List<ColleagueItem> rows, List<ChatMessageUnseen> messages) {
        this.rows = rows;
        this.unseenMessages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a department header and 1 is a colleague row; onCreateViewHolder uses the
        // same two values.
        return rows.get(position).isHeader ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View header = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_colleague, parent, false);
            holder = new HeaderViewHolder(header);
        } else {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_colleagues, parent, false);
            holder = new ColleagueViewHolder(headerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ColleagueItem row = rows.get(position);

        ColleagueInfo colleague = row.colleagueInfo;

        // Headers also need a valid colleague, because their title comes from its department name.
        // An invalid row still keeps its position; only its view is hidden, and the next bind of
        // that holder makes it visible again.
        if (colleague == null || !colleague.isValid()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);

        if (row.isHeader) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            // An empty or null department name falls back to the "other" string.
            String departmentTitle = TextUtils.isEmpty(colleague.getDepartmentName()) ? context.getString(R.string.other) : colleague.getDepartmentName();

            h.title.setText(departmentTitle);
        } else {

            ColleagueViewHolder viewHolder = (ColleagueViewHolder) holder;
            viewHolder.name.setText(colleague.getName());

            if (presenceEnabled) {
                String text = "";
                String presenceName = colleague.getPresence();

                // Only states 0 and 3 get a blue dot with a time-stamped text; state 0 appends the
                // time after a space and state 3 after " - ". Every other state shows a green dot
                // and the unknown-presence text.
                switch (colleague.getState()) {
                    case 0:
                        viewHolder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_blue, 0, 0, 0);
                        text = context.getString(R.string.started_presence_at, presenceName) + " "
                                + DateHelper.formatDateOrTime(colleague.getPresenceTime());
                        break;
                    case 3:
                        text = context.getString(R.string.accepted_alarm_for, presenceName);
                        viewHolder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_blue, 0, 0, 0);
                        text += " - " + DateHelper.formatDateOrTime(colleague.getPresenceTime());
                        break;
                    default:
                        viewHolder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_green, 0, 0, 0);
                        text = context.getString(R.string.presence_unknown);
                        break;
                }
                viewHolder.subtitle.setText(text);
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(colleague.getPhone())) {
                viewHolder.callIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.callIcon.setVisibility(View.GONE);
            }

            if (chatEnabled) {
                int unseenCount = getUnseenCount(colleague);

                // The badge shows only a positive count; for example, a count of 3 displays "3".
                // The GONE branches here and below reset recycled rows.
                if (unseenCount > 0) {
                    viewHolder.patchCount.setText(String.valueOf(unseenCount));
                    viewHolder.patchCount.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.patchCount.setVisibility(View.GONE);
                }
            }
            if (!chatEnabled) {
                viewHolder.patchCount.setVisibility(View.GONE);
            }

            viewHolder.chatIcon.setVisibility(chatEnabled ? View.VISIBLE : View.GONE);
            viewHolder.scheduleIcon.setVisibility(scheduleEnabled ? View.VISIBLE : View.GONE);

            // The listeners are set again on every bind so each lambda captures the colleague now
            // shown in this holder, not the one from an earlier use of the holder.
            viewHolder.callIcon.setOnClickListener(v -> onPhoneClicked(colleague, v));

            viewHolder.chatIcon.setOnClickListener(v -> onChatClicked(colleague, v));

            viewHolder.scheduleIcon.setOnClickListener(v -> onScheduleClicked(colleague, v));
        }
    }

    private void onPhoneClicked(ColleagueInfo colleague,
                                View v) {
        listener.onPhoneCall(colleague.getPhone());
    }

    private void onChatClicked(ColleagueInfo colleague,
                               View v) {
        listener.onChatClicked(colleague);
    }

    private void onScheduleClicked(ColleagueInfo colleague,
                                   View v) {
        // The schedule callback receives the personnel code, the same key that getUnseenCount
        // matches sender ids against.
        listener.onScheduleClicked(colleague.getPersonnelCode());
    }

    /**
     * Returns the count from the first entry whose sender id equals the colleague's personnel
     * code. For example, with entries (A, 2) and (B, 5), colleague B gets 5. A null list or no
     * match gives 0.
     */
    private int getUnseenCount(ColleagueInfo colleague) {
        if (unseenMessages == null) {
            return 0;
        }
        for (ChatMessageUnseen message : unseenMessages) {
            if (message.getFromPersonnelId().equals(colleague.getPersonnelCode())) {
                return message.getCount();
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    public static final class ColleagueViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemWrapper;
        TextView name;
        TextView subtitle;
        TextView patchCount;
        ImageView chatIcon;
        ImageView callIcon;
        ImageView scheduleIcon;

        public ColleagueViewHolder(View itemView) {
            super(itemView);

            itemWrapper = (RelativeLayout) itemView.findViewById(R.id.item_wrapper);
            name = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            patchCount = (TextView) itemView.findViewById(R.id.patch_count);
            chatIcon = (ImageView) itemView.findViewById(R.id.chat_icon);
            callIcon = (ImageView) itemView.findViewById(R.id.call_icon);
            scheduleIcon = (ImageView) itemView.findViewById(R.id.schedule_icon);
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
