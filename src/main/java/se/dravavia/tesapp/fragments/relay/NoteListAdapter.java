/*
 * Feeds an expandable list from ListGroup objects. Each group row shows the group's item as a
 * Note: its relative received time, its personnel, its text, and an arrow that points down when
 * the group is expanded and right when it is collapsed. Each child row shows the text of one child
 * Note. Positions index straight into the list passed to the constructor, and the ids reported are
 * those positions.
 */
package se.dravavia.tesapp.fragments.relay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Note;
import se.dravavia.tesapp.util.DateHelper;

public final class NoteListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * count or view request.
     */
    private ArrayList<ListGroup> groups;
    private LayoutInflater inflater;

    public NoteListAdapter(Context context, ArrayList<ListGroup> list) {
        this.context = context;
        groups = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list counts as zero children. A group built by ListGroup's constructor
        // holds its own item as its first child, so it reports at least one.
        return groups.get(groupPosition).children != null ? groups.get(groupPosition).children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition).item;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they stay stable only while the list order does.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart in every group, so they are unique only within a group; for example,
        // the first child of each group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as given; only a null convertView inflates a new layout.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_message, parent, false);
        }

        TextView headerText = (TextView) view.findViewById(R.id.received);
        TextView personnelText = (TextView) view.findViewById(R.id.sender);
        TextView noteText = (TextView) view.findViewById(R.id.title);
        ImageView listSign = (ImageView) view.findViewById(R.id.imageView);

        // Group items are cast to Note, so every ListGroup item given to this adapter must be a
        // Note or this line throws ClassCastException.
        Note note = (Note) getGroup(groupPosition);
        // The localized "now" string is passed to the formatter together with the note's time.
        headerText.setText(DateHelper.formatRelativeTime(note.getTime(), context.getString(R.string.now)));

        personnelText.setText(note.getPersonnel());
        noteText.setText(note.getText());

        if (isExpanded) {
            listSign.setImageResource(R.drawable.ic_list_arrow_down);
        } else {
            listSign.setImageResource(R.drawable.ic_list_arrow_right);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are cast to Note as well. Because each group lists its own item as a child, the
        // first child row repeats the group note's text.
        Note note = (Note) getChild(groupPosition, childPosition);
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_note, parent, false);
        }

        TextView noteText = (TextView) view.findViewById(R.id.note);
        noteText.setText(note.getText());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
