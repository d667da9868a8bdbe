/*
 * Binds a list of ScheduleItem entries into a RecyclerView timeline with two row kinds: cards for
 * visits and activities, and marker rows for work shift and schedule starts and stops.
 * getItemViewType maps each item's type to 0 or 1, onCreateViewHolder inflates the matching
 * layout, and TimelineViewHolder looks up only the views that layout holds, so all three must
 * agree on the numbering. onBindViewHolder fills a card using the previous item for the day header
 * and travel time, the application settings for the start label, and the owning fragment's
 * presenter for filter mode and selection. Row taps go to entryClickListener, and checkbox taps
 * toggle selection in the presenter.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.personinfo.ScheduleItem;

public final class TimelineAdapter extends RecyclerView.Adapter {
    /**
     * Gives access to the presenter, which supplies the filter mode and visit selection while
     * binding and takes selection toggles; it must be assigned before any Visit row is bound or
     * its checkbox is tapped, or a NullPointerException follows.
     */
    TimelineFragment3<?, ?> fragment;

    private final Context context;
    /**
     * Positions handed to the RecyclerView index straight into this list, and getItemCount reports
     * its size, so it should be replaced or changed together with a notify call on the adapter.
     */
    ArrayList<ScheduleItem> items = new ArrayList<>();
    /**
     * Called with the row's entry on each row tap; it must be set before the first tap, since
     * onItemClick calls it without a null check.
     */
    OnEntryClickListener entryClickListener;
    private Date startDate;
    /**
     * Read once at construction; onBindViewHolder uses it to decide whether a planned start time
     * is shown.
     */
    private ApplicationSettings settings;

    public TimelineAdapter(Context context) {
        this.context = context;
        // Needs the application component to exist already, so the adapter cannot be built before
        // the app has set it up.
        settings = TESApp.getComponent().getApplicationSettings();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The numbers match getItemViewType: 0 for visit and activity cards, 1 for shift and
        // schedule marker rows.
        switch (viewType) {
            case 0:
                layout = R.layout.list_item_timeline;
                break;
            case 1:
                layout = R.layout.list_item_timeline_workshift;
                break;
            default:
                layout = -1;
                break;
        }
        View view = inflater.inflate(layout, parent, false);
        // The view type is passed on so the holder looks up only the view ids that this layout
        // contains.
        return new TimelineViewHolder(view, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimelineViewHolder viewHolder = (TimelineViewHolder) holder;
        ScheduleItem item = items.get(position);
        // Only cards bind here; every other type falls through to the marker-row branch at the
        // end.
        if (item.type == ScheduleItem.ItemType.Visit || item.type == ScheduleItem.ItemType.Activity) {
            viewHolder.entry = item;

            // Holders are recycled, so the day header and checkbox are hidden first and shown
            // again only when this item needs them; otherwise a header from a former position
            // could linger.
            viewHolder.newDay.setVisibility(View.GONE);
            viewHolder.approveCheckbox.setVisibility(View.GONE);

            if (position > 0) {
                ScheduleItem previousItem = getItem(position - 1);
                // A day header is shown only where the calendar day changes from the previous row,
                // so all items of one day share a single header.
                if (!DateHelper.isSameDay(previousItem.startTime, item.startTime)) {
                    bindDateLabel(item, viewHolder);
                }

                viewHolder.travelTime.setVisibility(View.VISIBLE);

                // Travel time is counted from the end of the previous entry
                Date previousEnd = DateHelper.addMinutes(previousItem.startTime, previousItem.duration);
                // A start at or before the epoch yields zero travel time. Otherwise it is the gap
                // from the previous item's end to this start: a previous start of 09:00 lasting 45
                // minutes ends at 09:45, so a 10:15 start gives 30, shown as "30 min".
                int travelTime = item.startTime.compareTo(new Date(0)) <= 0 ? 0 : DateHelper.minutesBetween(previousEnd, item.startTime);
                viewHolder.travelTime.setText(formatDuration(travelTime));

                bindTravelIcon(item, viewHolder);
            } else {
                // The first row always gets a day header, because there is no previous item to
                // compare with.
                bindDateLabel(item, viewHolder);
                // When startDate is set, the first row's travel time is measured from it; without
                // it the travel field is hidden, since there is nothing to measure from.
                if (startDate != null) {
                    viewHolder.travelTime.setVisibility(View.VISIBLE);
                    int travelTime = DateHelper.minutesBetween(startDate, item.startTime);
                    viewHolder.travelTime.setText(formatDuration(travelTime));

                    bindTravelIcon(item, viewHolder);
                } else {
                    viewHolder.travelTime.setVisibility(View.GONE);
                }
            }

            String startLabel;
            if (item.started && (!settings.getShowVisitTime() || settings.getShowVisitTime())) {
                startLabel = String.format(context.getString(R.string.timeline_started), item.timeText);
            } else if (settings.getShowVisitTime()) {
                startLabel = String.format(context.getString(R.string.timeline_start), item.timeText);
            } else {
                viewHolder.startText.setVisibility(View.VISIBLE);
                startLabel = String.format("", "");
            }
            // The label text is resolved from a string resource with the item's time text filled
            // in, for either the started or the planned wording.
            viewHolder.startText.setText(startLabel);
            viewHolder.title.setText(item.title);

            // Only visits show a department, and only when a name is present; activities always
            // hide the field.
            if (item.type == ScheduleItem.ItemType.Visit) {
                if (!TextUtils.isEmpty(item.departmentName)) {
                    viewHolder.department.setVisibility(View.VISIBLE);
                    viewHolder.department.setText(item.departmentName);
                } else {
                    viewHolder.department.setVisibility(View.GONE);
                }
            } else {
                viewHolder.department.setVisibility(View.GONE);
            }

            // Done items show their duration even when it is zero, so a finished zero-length entry
            // reads "0".
            if (item.duration > 0 || item.done) {
                viewHolder.duration.setVisibility(View.VISIBLE);
                viewHolder.durationUnit.setVisibility(View.VISIBLE);

                // Durations over two hours read as hours and minutes, one to two hours read as
                // total minutes, and shorter ones as minutes: 150 gives "2:30", 120 gives "2", 75
                // gives "75" and 45 gives "45".
                int hours = item.duration / 60;
                int minutes = item.duration % 60;

                String text;
                if (hours > 1) {
                    text = String.valueOf(hours);
                    if (minutes > 0) {
                        text += String.format(":%02d", minutes);
                    }
                } else if (hours == 1) {
                    text = String.valueOf(hours * 60 + minutes);
                } else {
                    text = String.valueOf(minutes);
                }

                Spanned durationText;
                // A started item that is not done shows its duration in italics, marking it as
                // still running.
                if (item.started && !item.done) {
                    text = "<i>" + text + "</i>";
                    durationText = Html.fromHtml(text);
                } else {
                    durationText = Html.fromHtml(text);
                }

                viewHolder.duration.setText(durationText);
                // The unit follows the same cut as the number above: more than one whole hour uses
                // the hour abbreviation, everything else uses minutes.
                viewHolder.durationUnit.setText(item.duration / 60 > 1 ? R.string.abbr_hour : R.string.abbr_minutes);
            } else {
                viewHolder.duration.setVisibility(View.INVISIBLE);
                viewHolder.durationUnit.setVisibility(View.INVISIBLE);
            }

            if (item.type == ScheduleItem.ItemType.Visit) {

                int filterMode = fragment.presenter.getFilterMode();
                // In SELECT and SIGN modes a done visit that is neither approved nor attested
                // shows a checkbox in place of its status icon, checked according to the
                // presenter's current selection for the visit id.
                if (filterMode == TimelineFilter.FilterMode.SELECT || filterMode == TimelineFilter.FilterMode.SIGN) {
                    if (item.done && !item.approved && !item.attested) {
                        viewHolder.statusIcon.setVisibility(View.GONE);
                        viewHolder.approveCheckbox.setVisibility(View.VISIBLE);
                        viewHolder.approveCheckbox.setChecked(fragment.presenter.isVisitSelected(viewHolder.entry.id));
                    } else {
                        viewHolder.approveCheckbox.setVisibility(View.GONE);
                        bindStatusIcon(item, viewHolder);
                    }
                } else {
                    viewHolder.approveCheckbox.setVisibility(View.GONE);
                    bindStatusIcon(item, viewHolder);
                }

            } else {
                bindStatusIcon(item, viewHolder);
            }

            // The divider is shown only when a person exists and bind returns true.
            if (item.person == null || !item.person.bind(context, viewHolder.keyInfo)) {
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.keyInfo.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            // Done items are drawn at half opacity and all others at full, and both cases are set
            // so that recycled holders are reset.
            if(item.done) {
                viewHolder.background.setAlpha(0.5f);
            } else {
                viewHolder.background.setAlpha(1f);
            }

            if (item.hasCoWorker) {
                viewHolder.doubleStaffingIcon.setVisibility(View.VISIBLE);
                // With a co-worker, the main visit shows one icon and the other visit shows the
                // alternate one.
                viewHolder.doubleStaffingIcon.setImageResource(item.mainVisit ? R.drawable.ic_coop : R.drawable.ic_coop_alt);
            } else {
                viewHolder.doubleStaffingIcon.setVisibility(View.GONE);
            }

            // Subtitle and exception reason are reset first, so the branches below only need to
            // hide or show them.
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.exceptionReason.setVisibility(View.GONE);

            if (item.type == ScheduleItem.ItemType.Activity) {

                if(TextUtils.isEmpty(item.description)) {
                    viewHolder.subtitle.setVisibility(View.GONE);
                }

                viewHolder.subtitle.setText(item.description);

                // Activities use white text for both colors on the activity selector background.
                applyColors(
                        Color.WHITE,
                        Color.WHITE,
                        viewHolder,
                        ContextCompat.getDrawable(context, R.drawable.selector_timeline_activity)
                );
            } else {

                if (TextUtils.isEmpty(item.description)) {
                    viewHolder.subtitle.setVisibility(View.GONE);
                } else {
                    viewHolder.subtitle.setText(item.description);
                }

                if(item.hasException) {
                    viewHolder.exceptionReason.setVisibility(View.VISIBLE);
                }

                // Visits use the timeline theme colors on a white rounded background.
                applyColors(
                        ContextCompat.getColor(context, R.color.timeline_primary),
                        ContextCompat.getColor(context, R.color.timeline_secondary),
                        viewHolder,
                        ContextCompat.getDrawable(context, R.drawable.rounded_corner_white_bg_pressed)
                );
            }
        } else {
            // Marker rows default to italic start text, and only a work shift start switches to
            // bold.
            viewHolder.startText.setTypeface(null, Typeface.ITALIC);
            // Start markers show the start graphic and hide the stop one; stop markers do the
            // opposite. Each label combines the day name with the time text.
            if (item.type == ScheduleItem.ItemType.WorkShiftStart || item.type == ScheduleItem.ItemType.ScheduleStart) {
                viewHolder.timelineStart.setVisibility(View.VISIBLE);
                viewHolder.timelineStop.setVisibility(View.GONE);
                if(item.type == ScheduleItem.ItemType.WorkShiftStart) {
                    viewHolder.startText.setTypeface(null, Typeface.BOLD);
                    viewHolder.startText.setText(context.getString(R.string.workshift_start, formatTimeLabel(item.timeText, item.startTime)));
                } else {
                    viewHolder.startText.setText(context.getString(R.string.schedule_start, formatTimeLabel(item.timeText, item.startTime)));
                }
            } else {
                viewHolder.timelineStart.setVisibility(View.GONE);
                viewHolder.timelineStop.setVisibility(View.VISIBLE);
                if (item.type == ScheduleItem.ItemType.WorkShiftStop) {
                    viewHolder.startText.setText(context.getString(R.string.workshift_stop, formatTimeLabel(item.timeText, item.startTime)));
                } else {
                    viewHolder.startText.setText(context.getString(R.string.schedule_stop, formatTimeLabel(item.timeText, item.startTime)));
                }
            }
            // Marker rows have no entry assigned to their holder, so turning clickability off
            // keeps taps on them from reaching the click listener.
            viewHolder.itemView.setClickable(false);
        }
    }

    /**
     * Prefixes the time text with the day name of the start date, separated by one space.
     */
    private String formatTimeLabel(String timeText, Date startTime) {
        return DateHelper.formatDayName(startTime, context) + " " + timeText;
    }

    private void bindDateLabel(ScheduleItem item, TimelineViewHolder viewHolder) {
        viewHolder.newDay.setVisibility(View.VISIBLE);
        viewHolder.newDay.setText(DateHelper.formatDayName(item.startTime, context));
    }

    @Override
    public final int getItemViewType(int position) {
        // Visits and activities map to the card layout 0 and the four marker types to layout 1;
        // any other type returns -1, which onCreateViewHolder has no layout for.
        switch (getItem(position).type) {
            case Visit:
            case Activity:
                return 0;
            case WorkShiftStart:
            case WorkShiftStop:
            case ScheduleStart:
            case ScheduleStop:
                return 1;
        }

        return -1;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private ScheduleItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Splits minutes into hours and remaining minutes, leaving out a zero minute part when there
     * are hours: 125 gives "2 h 5 min", 120 gives "2 h " with a trailing space, and 0 gives "0
     * min". A negative value under one hour, such as -30, prints "0 min" because of the clamp,
     * while -90 yields an empty string since neither branch runs.
     */
    private String formatDuration(int minutes) {
        int hours = minutes / 60;
        minutes %= 60;
        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours);
            sb.append(" ");
            sb.append(context.getString(R.string.abbr_hour));
            sb.append(" ");
        }
        if (minutes > 0 || hours == 0) {
            sb.append(Math.max(0, minutes));
            sb.append(" ");
            sb.append(context.getString(R.string.abbr_minutes));
        }
        return sb.toString();
    }

    /**
     * Shows a single icon chosen by priority: attested, then approved, cancelled, done, planned
     * and started, so an approved and done item shows the approved icon. Activities get the
     * alternate done and ongoing icons, and an item with none of these flags has its icon hidden.
     */
    private static void bindStatusIcon(ScheduleItem item, TimelineViewHolder viewHolder) {
        viewHolder.statusIcon.setVisibility(View.VISIBLE);
        if (item.attested) {
            viewHolder.statusIcon.setImageResource(R.drawable.ic_list_attested);
        } else if (item.approved) {
            viewHolder.statusIcon.setImageResource(R.drawable.ic_list_approved);
        } else if (item.cancelled) {
            viewHolder.statusIcon.setImageResource(R.drawable.ic_list_skipped);
        } else if (item.done) {
            if (item.type.equals(ScheduleItem.ItemType.Activity)) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_list_done_alt);
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_list_done);
            }
        } else if (item.planned) {
            viewHolder.statusIcon.setImageResource(R.drawable.ic_list_planned);
        } else if (item.started) {
            if (item.type.equals(ScheduleItem.ItemType.Activity)) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_list_ongoing_alt);
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_list_ongoing);
            }
        } else {
            viewHolder.statusIcon.setVisibility(View.GONE);
        }
    }

    private static void bindTravelIcon(ScheduleItem item, TimelineViewHolder viewHolder) {
        // Any travel mode other than car, bike or walk leaves the icon at 0, which clears the left
        // drawable instead of keeping one from a recycled row.
        int icon = 0;
        if (item.travelMode == ScheduleItem.TravelMode.CAR) {
            icon = R.drawable.ic_travel_car;
        } else if (item.travelMode == ScheduleItem.TravelMode.BIKE) {
            icon = R.drawable.ic_travel_bike;
        } else if (item.travelMode == ScheduleItem.TravelMode.WALK) {
            icon = R.drawable.ic_travel_walk;
        }

        viewHolder.travelTime.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * The primary color goes to duration, unit and title, the secondary to start text and
     * subtitle, and the drawable becomes the card background.
     */
    private static void applyColors(int primaryColor, int secondaryColor, TimelineViewHolder viewHolder, Drawable backgroundDrawable) {
        viewHolder.duration.setTextColor(primaryColor);
        viewHolder.durationUnit.setTextColor(primaryColor);
        viewHolder.startText.setTextColor(secondaryColor);
        viewHolder.title.setTextColor(primaryColor);
        viewHolder.subtitle.setTextColor(secondaryColor);
        viewHolder.background.setBackground(backgroundDrawable);

    }

    public interface OnEntryClickListener {
        void onEntryClick(ScheduleItem item);
    }

    /**
     * Inner class so its click handlers can reach the adapter's listener and fragment. Holders of
     * type 1 fill only startText, timelineStart and timelineStop, leaving all other view fields
     * null, so marker-row binding must touch only those three.
     */
    final class TimelineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set during binding of cards only; holders for marker rows keep it null.
         */
        ScheduleItem entry;

        TextView newDay;
        TextView startText;
        TextView title;
        TextView department;
        TextView travelTime;
        TextView subtitle;
        TextView duration;
        TextView durationUnit;
        ImageView statusIcon;
        CheckBox approveCheckbox;
        ImageView doubleStaffingIcon;
        TextView keyNumber;
        TextView gateKey;
        ImageView lockIcon;
        ImageView lockGateIcon;
        View keyInfo;
        View timelineStart;
        View timelineStop;
        View background;
        View divider;
        TextView exceptionReason;

        public TimelineViewHolder(View itemView, int type) {
            super(itemView);
            // Registered for both row kinds; marker rows are made unclickable when bound.
            itemView.setOnClickListener(this::onItemClick);
            switch (type) {
                case 0:
                    startText = itemView.findViewById(R.id.start_text);
                    title = itemView.findViewById(R.id.title);
                    newDay = itemView.findViewById(R.id.new_day);
                    department = itemView.findViewById(R.id.department);
                    background = itemView.findViewById(R.id.background);
                    travelTime = itemView.findViewById(R.id.travel_time);
                    subtitle = itemView.findViewById(R.id.subtitle);
                    duration = itemView.findViewById(R.id.duration);
                    durationUnit = itemView.findViewById(R.id.duration_descriptor);
                    statusIcon = itemView.findViewById(R.id.status_icon);
                    approveCheckbox = itemView.findViewById(R.id.approve_checkbox);
                    // The checkbox changes only the presenter's selection here; its checked state
                    // is read back from the presenter the next time the row is bound.
                    approveCheckbox.setOnClickListener(this::onApproveClick);
                    doubleStaffingIcon = itemView.findViewById(R.id.double_staffing);
                    keyNumber = itemView.findViewById(R.id.key_nbr);
                    gateKey = itemView.findViewById(R.id.gate_key);
                    lockIcon = itemView.findViewById(R.id.lock_icon);
                    lockGateIcon = itemView.findViewById(R.id.lock_gate_icon);
                    keyInfo = itemView.findViewById(R.id.key_info);
                    divider = itemView.findViewById(R.id.divider);
                    exceptionReason = itemView.findViewById(R.id.exception_reason);
                    break;
                case 1:
                    startText = itemView.findViewById(R.id.start_text);
                    timelineStart = itemView.findViewById(R.id.timeline_start);
                    timelineStop = itemView.findViewById(R.id.timeline_stop);
                    break;
            }
        }

        private void onItemClick(View view) {
            entryClickListener.onEntryClick(entry);
        }

        private void onApproveClick(View view) {
                fragment.presenter.toggleSelection(entry.id);
        }
    }
}
