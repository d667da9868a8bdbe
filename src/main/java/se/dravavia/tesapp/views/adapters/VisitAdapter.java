/*
 * Lists schedule visits with the visit name, the person's name and the start time, using the
 * holder pattern of ArrayViewAdapter.
 */
package se.dravavia.tesapp.views.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.data.models.ScheduleVisit;

/**
 * Raw base type: bindItem and createHolder work on Object and cast to ScheduleVisit and
 * VisitHolder.
 */
public final class VisitAdapter extends ArrayViewAdapter {

    public VisitAdapter(Context context, List<ScheduleVisit> list) {
        super(context, R.layout.list_item_visit_selection, list);
    }

    @Override
    protected final void bindItem(Object item, Object holder) {
        ScheduleVisit scheduleVisit = ( ScheduleVisit ) item;
        VisitHolder visitHolder = ( VisitHolder ) holder;

        visitHolder.titleView.setText(scheduleVisit.getVisitName());
        // Each visit must have a person, since its name is read without a null check.
        visitHolder.personNameView.setText(scheduleVisit.getPerson().getName());
        visitHolder.timeView.setText(DateHelper.formatTime(scheduleVisit.getStartDateTime()));
    }

    @Override
    protected final Object createHolder(View view) {
        VisitHolder visitHolder = new VisitHolder();

        // Looked up once per inflated row; recycled rows reuse these references.
        visitHolder.titleView = ( TextView ) view.findViewById(R.id.title);
        visitHolder.timeView = ( TextView ) view.findViewById(R.id.time);
        visitHolder.personNameView = ( TextView ) view.findViewById(R.id.person_name);

        return visitHolder;
    }

    public static final class VisitHolder {
        TextView titleView;
        TextView timeView;
        TextView personNameView;
    }

}
