/*
 * List adapter that shows each relative's name and description with a call button, and reports
 * taps on it through CallClickListener. createHolder looks up the row views once, and bindView
 * fills them for each item, choosing button visibility from the number of phones.
 */
package se.dravavia.tesapp.fragments.person;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;
import se.dravavia.tesapp.views.personinfo.RelativeItem;

public final class RelativesAdapter extends ArrayViewAdapter<RelativeItem, RelativesAdapter.ViewHolder> {

    private CallClickListener callListener;

    public RelativesAdapter(Context context, CallClickListener callListener) {
        super(context, R.layout.list_item_person_info_relatives);
        this.callListener = callListener;
    }

    @Override
    public ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.subtitleView = view.findViewById(R.id.subtitle);
        holder.titleView = view.findViewById(R.id.title);
        holder.callButton = view.findViewById(R.id.call_button);
        holder.spacer = view.findViewById(R.id.spacer);
        holder.callMoreContainer = view.findViewById(R.id.call_relatives_more_container);
        // The spacer is hidden for every row.
        holder.spacer.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void bindView(RelativeItem relativeItem, final ViewHolder holder) {
        holder.subtitleView.setText(relativeItem.name);
        holder.titleView.setText(relativeItem.description);
        // Zero phones hide the call button but keep its space; one phone hides the more container;
        // two or more show it.
        boolean hasPhones = relativeItem.phones.size() != 0;
        if (hasPhones) {
            holder.callButton.setVisibility(View.VISIBLE);
            boolean hasSinglePhone = relativeItem.phones.size() == 1;

            if (hasSinglePhone) {
                holder.callMoreContainer.setVisibility(View.INVISIBLE);
            } else {
                holder.callMoreContainer.setVisibility(View.VISIBLE);
            }
        } else {
            holder.callButton.setVisibility(View.INVISIBLE);
        }

        // Set on every bind so a reused row calls for its current item; an invisible button gets
        // no clicks.
        holder.callButton.setOnClickListener(view -> onCallClicked(relativeItem, view));

    }

    private void onCallClicked(RelativeItem relativeItem, View v) {
        callListener.onCallClick(relativeItem);
    }

    /**
     * Implemented in PersonInfoFragment by the presenter's callRelative method reference.
     */
    public interface CallClickListener {
        void onCallClick(RelativeItem relative);
    }

    /**
     * Holds the row views found in createHolder so bindView needs no lookups.
     */
    public final class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        View callButton;
        View spacer;
        View callMoreContainer;
    }
}
