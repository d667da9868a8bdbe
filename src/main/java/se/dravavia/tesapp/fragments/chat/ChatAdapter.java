/*
 * Binds a list of chat messages to a RecyclerView with two row layouts: one for messages the
 * current user sent and one for replies. The owning fragment assigns `messages` directly and then
 * calls notifyDataSetChanged. getItemViewType picks the layout by comparing each sender id with
 * the current user's id. onBindViewHolder fills the fields both layouts share, shows a day header
 * when the day changes, and then fills the fields specific to each layout.
 */
package se.dravavia.tesapp.fragments.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.util.DateHelper;

public final class ChatAdapter extends RecyclerView.Adapter {

    /**
     * View-type tags for replies and sent messages; they only need to differ from each other.
     */
    private static final int RESPONSE = 455;
    private static final int SENT = 954;


    /**
     * Null until the fragment assigns a list; while it is null, getItemCount reports 0, so no bind
     * runs.
     */
    List<ChatMessage> messages;

    private final Context context;
    private final String currentUserId;

    public ChatAdapter(Context context, String currentUserId) {
        this.context = context;
        this.currentUserId = currentUserId;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // Calling equals on currentUserId means a message with a null sender id is treated as a
        // reply.
        if (currentUserId.equals(message.getFromPersonnelId())) {
            return SENT;
        } else {
            return RESPONSE;
        }
    }

    /**
     * The formatted day name is used both as the header text and as the key for comparing
     * neighbouring messages.
     */
    private String getDateHeader(int position) {
        ChatMessage message = messages.get(position);
        return DateHelper.formatDayName(message.getTime(), context);
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SENT:
                View sent = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false);
                return new SentViewHolder(sent);

            case RESPONSE:
                View response = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_response, parent, false);
                return new ResponseViewHolder(response);

        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder chatHolder = (ChatViewHolder) holder;
        ChatMessage message = messages.get(position);

        boolean fromMe = message.getFromPersonnelId().equals(currentUserId);

        chatHolder.body.setText(message.getMessageBody());

        // A header appears above the first message and above any message whose day name differs
        // from the one before it. For example, with messages on Mon, Mon and Tue, headers appear
        // at positions 0 and 2. The GONE branch is needed because recycled holders keep their old
        // visibility.
        if (position == 0 || !getDateHeader(position).equals(getDateHeader(position - 1))) {
            chatHolder.dateContainer.setVisibility(View.VISIBLE);
            chatHolder.chatDate.setText(getDateHeader(position));
        } else {
            chatHolder.dateContainer.setVisibility(View.GONE);
        }

        // The casts below are valid because getItemViewType returns the same tag that
        // onCreateViewHolder used to choose the holder class.
        switch (getItemViewType(position)) {
            case RESPONSE:
                ResponseViewHolder holder1 = (ResponseViewHolder) chatHolder;
                holder1.time.setText(DateHelper.formatTime(message.getTime()));
                break;
            case SENT:
                SentViewHolder holder2 = (SentViewHolder) chatHolder;
                holder2.time.setText(DateHelper.formatTime(message.getTime()));
                // Only sent messages have a seen marker, and it is set both ways so recycled rows
                // stay correct.
                holder2.seen.setVisibility(message.isSeen() ? View.VISIBLE : View.GONE);
                break;
        }


    }

    public static final class SentViewHolder extends ChatViewHolder {

        private final TextView time;
        private final View seen;

        public SentViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
            seen = view.findViewById(R.id.seen);
        }
    }

    public static final class ResponseViewHolder extends ChatViewHolder {
        private final TextView time;

        ResponseViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Both row layouts must contain the body, date_container and tv_chat_date ids, because this
     * base constructor looks them up for either holder.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        final TextView body;

        final View dateContainer;
        final TextView chatDate;

        public ChatViewHolder(View itemView) {
            super(itemView);

            body = (TextView) itemView.findViewById(R.id.body);

            dateContainer = itemView.findViewById(R.id.date_container);
            chatDate = (TextView) itemView.findViewById(R.id.tv_chat_date);
        }
    }


}
