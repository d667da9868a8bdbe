/*
 * Binds Action items to recycled list rows: createHolder looks up each row's views once, and
 * bindView fills them from one Action, choosing which icons, texts and section headers appear.
 * Package-level flags steer the binding, and setActions and disableEditing each trigger a rebind
 * through notifyDataSetChanged. Section headers rely on actionsByPlanned, which persists across
 * bindView calls, so the first action bound for each planned value marks where its section starts.
 */
package se.dravavia.tesapp.fragments.relay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.views.adapters.ArrayViewAdapter;

public final class RelayActionAdapter extends ArrayViewAdapter {

	/**
	 * Maps each planned flag to the first action bound with that flag while headers are on, so it
	 * holds at most two entries.
	 */
	private HashMap<Boolean, Action> actionsByPlanned = new HashMap<>();

	boolean showDoneActions;
	boolean hideDoneIcons;

	private boolean readOnly;
	private boolean showSectionHeaders;

	public RelayActionAdapter(Context context) {
		super(context, R.layout.list_item_service);
	}

	@Override
	public void bindView(Object item, Object holder) {
		Action action = (Action) item;
		ActionViewHolder viewHolder = (ActionViewHolder) holder;

		// An invalid action leaves the recycled row as its previous binding left it.
		if (!action.isValid()) return;

		viewHolder.titleView.setText(action.getName());
		viewHolder.doneIcon.setImageResource(action.isDone() ? R.drawable.ic_list_circle_check : R.drawable.ic_list_circle_cross);

		// Planned actions always show the done icon; an unplanned done action hides it unless
		// showDoneActions is set, and every other case shows it.
		if (action.isPlanned()) {
			viewHolder.doneIcon.setVisibility(View.VISIBLE);

		} else if (!showDoneActions && action.isDone()) {
			viewHolder.doneIcon.setVisibility(View.GONE);
		} else {
			viewHolder.doneIcon.setVisibility(View.VISIBLE);
		}

		if (hasException(action)) {
			viewHolder.exceptionView.setVisibility(View.VISIBLE);
			viewHolder.exceptionView.setText(action.getExceptionText());
		} else {
			viewHolder.exceptionView.setVisibility(View.GONE);
		}

		viewHolder.manualView.setVisibility(View.GONE);
		// Manual text appears only without an exception, as a time or a count by selection type;
		// it is reset to GONE first so a recycled row never keeps an earlier value.
		if (!hasException(action) && action.isManualSelection()) {
			viewHolder.manualView.setVisibility(View.VISIBLE);
			if (action.isTimeSelection()) {
				viewHolder.manualView.setText(getContext().getString(R.string.manual_time, action.getTime()));
			} else {
				viewHolder.manualView.setText(getContext().getString(R.string.manual_count, action.getCount()));
			}
		}

		viewHolder.autoJournalIcon.setVisibility(action.isAutoJournal() ? View.VISIBLE : View.GONE);

		if (showSectionHeaders) {
			if (!actionsByPlanned.containsKey(action.isPlanned())) {
				actionsByPlanned.put(action.isPlanned(), action);
			}
			// Only the action equal to the stored first one for its planned value gets the header:
			// with planned A and B and extra C bound in that order, A and C show headers and B
			// does not.
			if (actionsByPlanned.get(action.isPlanned()).equals(action)) {
				viewHolder.headerView.setText(action.isPlanned() ? R.string.planned_actions : R.string.extra_actions);
				viewHolder.headerView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.headerView.setVisibility(View.GONE);
			}
		}

		// Applied last, so hideDoneIcons overrides the done-icon choice above even for planned
		// actions; readOnly only ever hides the edit icon here.
		if (readOnly) viewHolder.editIcon.setVisibility(View.GONE);
		if (hideDoneIcons) viewHolder.doneIcon.setVisibility(View.GONE);
	}

	private static boolean hasException(Action action) {
		// An action counts as having an exception when its exception ID is non-null and non-empty;
		// the exception text is not checked.
		return !TextUtils.isEmpty(action.getExceptionID());
	}

	public void setActions(List<Action> actions, boolean showHeaders) {
		addAll(actions);
		// The header flag is stored before notifyDataSetChanged so the rebind already uses it.
		this.showSectionHeaders = showHeaders;
		notifyDataSetChanged();
	}

	@Override
	public Object createHolder(View view) {
		ActionViewHolder holder = new ActionViewHolder();

		holder.titleView = (TextView) view.findViewById(R.id.text);
		holder.exceptionView = (TextView) view.findViewById(R.id.action_exception);
		holder.manualView = (TextView) view.findViewById(R.id.action_manual);
		holder.doneIcon = (ImageView) view.findViewById(R.id.done);
		holder.autoJournalIcon = (ImageView) view.findViewById(R.id.auto_journal);
		holder.headerView = (TextView) view.findViewById(R.id.action_header);
		holder.editIcon = (ImageView) view.findViewById(R.id.edit_action);

		return holder;
	}

	public void disableEditing() {
		readOnly = true;
		notifyDataSetChanged();
	}

	public static final class ActionViewHolder {
		TextView titleView;
		TextView exceptionView;
		TextView manualView;
		ImageView doneIcon;
		ImageView autoJournalIcon;
		TextView headerView;
		ImageView editIcon;
	}
}
