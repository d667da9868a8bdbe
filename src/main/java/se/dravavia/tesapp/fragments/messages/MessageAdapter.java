/*
 * Shows messages as list rows with sender, subject and a relative sent time. createHolder looks up
 * a row's three text views once, and bindView fills them from a Message, setting subject and
 * sender in bold while the message is unread.
 */
package se.dravavia.tesapp.fragments.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

/**
 * An adapter for displaying messages in a list.
 *
 */
public final class MessageAdapter extends ArrayViewAdapter {
    public MessageAdapter(Context context) {
        super(context, R.layout.list_item_message);
    }

    @Override
    public final Object createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.senderView = (TextView) view.findViewById(R.id.sender);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.receivedView = (TextView) view.findViewById(R.id.received);
        return holder;
    }

    @Override
    public final void bindView(Object item, Object untypedHolder) {
        Message message = (Message) item;
        ViewHolder holder = (ViewHolder) untypedHolder;

        // Both branches set the typeface, so a holder that was bound earlier to an unread message
        // loses the bold when it shows a read one.
        if (!message.isRead()) {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.senderView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
            holder.senderView.setTypeface(Typeface.DEFAULT);
        }

        holder.titleView.setText(message.getSubject());
        holder.senderView.setText(message.getFrom());
        // The localized "now" string is handed to DateHelper.formatRelativeTime together with the
        // sent date.
        holder.receivedView.setText(DateHelper.formatRelativeTime(message.getSentDate(),
                getContext().getString(R.string.now)));
    }

    /**
     * Filled in createHolder and read back in bindView, which casts the untyped holder to this
     * class.
     */
    public final class ViewHolder {
        TextView titleView;
        TextView senderView;
        TextView receivedView;
    }
}
