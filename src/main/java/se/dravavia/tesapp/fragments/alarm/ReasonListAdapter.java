/*
 * Shows ParameterItems as rows from list_item_reason, each with a text and a checkable mark.
 * createHolder looks up the two row views once, and bindItem then fills them with each item's text
 * and selected flag.
 */
package se.dravavia.tesapp.fragments.alarm;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;
import se.dravavia.tesapp.views.personinfo.ParameterItem;

public final class ReasonListAdapter extends ArrayViewAdapter {

    public ReasonListAdapter(Context context, List<ParameterItem> items) {
        super(context, R.layout.list_item_reason, items);
    }

    @Override
    public final Object createHolder(View convertView) {
        ReasonViewHolder holder = new ReasonViewHolder();
        holder.reasonText = (TextView) convertView.findViewById(R.id.reason_list_text);
        holder.reasonCheck = (CheckedTextView) convertView.findViewById(R.id.reason_dialog_check);
        return holder;
    }

    /**
     * The casts assume ParameterItem items and holders made by createHolder.
     */
    @Override
    public final void bindItem(Object item, Object holder) {
        ParameterItem parameterItem = (ParameterItem) item;
        ReasonViewHolder reasonHolder = (ReasonViewHolder)holder;
        reasonHolder.reasonText.setText(parameterItem.text);
        reasonHolder.reasonCheck.setChecked(parameterItem.selected);
    }

    public static final class ReasonViewHolder {
        TextView reasonText;
        CheckedTextView reasonCheck;
    }
}
