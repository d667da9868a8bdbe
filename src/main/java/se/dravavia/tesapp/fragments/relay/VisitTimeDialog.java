/*
 * Lets the user change a visit's start and end, each held in its own Calendar. A day spinner sets
 * a calendar's year, month and day, and a time field opens a 24-hour TimePickerDialog for its hour
 * and minute. Save rejects a start later than the end through the toaster; otherwise it reports
 * both times to the OnSaveListener and dismisses. The constructor must build both calendars before
 * the spinners, since getDays reads both to set the range of days offered.
 */
package se.dravavia.tesapp.fragments.relay;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.dialogs2.Toaster;

final public class VisitTimeDialog extends MasterDialog {

    /**
     * Static, and reassigned by each constructor with the current locale (short weekday, then
     * day/month in parentheses); DayItem.toString formats through it, so open dialogs share
     * whichever was set last.
     */
    static SimpleDateFormat DATE_FORMAT;
    private final Visit visit;
    private final Spinner fromDaySpinner;
    private final Spinner toDaySpinner;
    private final TextView fromTimeView;
    private final TextView toTimeView;
    private Calendar endCalendar;
    private Calendar startCalendar;
    private OnSaveListener listener;

    public VisitTimeDialog(Context context, Toaster toaster, Visit visit, OnSaveListener listener) {
        super(context);

        this.listener = listener;
        this.visit = visit;
        DATE_FORMAT = DateHelper.newDateFormatForLocale("EEE (dd/MM)", context.getResources().getConfiguration().locale);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_visit_time, contentContainer, false);

        toTimeView = (TextView) view.findViewById(R.id.to_time);
        fromTimeView = (TextView) view.findViewById(R.id.from_time);

        startCalendar = createCalendar(visit.getStartDate());
        endCalendar = createCalendar(visit.getEndDate());
        fromDaySpinner = (Spinner) view.findViewById(R.id.from_day);
        toDaySpinner = (Spinner) view.findViewById(R.id.to_day);
        setupDaySpinner(fromDaySpinner, startCalendar);
        setupDaySpinner(toDaySpinner, endCalendar);
        setupTimeField(fromTimeView, startCalendar);
        setupTimeField(toTimeView, endCalendar);

        setTitle(R.string.edit_visit_time);
        addContentView(view);
        setCancelButton((DialogCancelListener) null);
        setPrimaryButton(R.string.save, v -> onSaveClicked(toaster, v), false);
    }

    private void onSaveClicked(Toaster toaster, View v) {
        // Equal times pass; on error the dialog stays open so the times can be corrected.
        if (startCalendar.compareTo(endCalendar) > 0) {
            toaster.showError(R.string.lss_end_must_be_after_start);
            return;
        }

        listener.onSave(startCalendar.getTime(), endCalendar.getTime());

        dialog.dismiss();
    }

    private void setupDaySpinner(Spinner daySpinner, final Calendar calendar) {
        final ArrayAdapter<DayItem> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(getDays());
        daySpinner.setAdapter(adapter);

        // getPosition finds the item through DayItem.equals, which matches on calendar day only,
        // so the calendar's own day is selected whatever its time.
        int position = adapter.getPosition(new DayItem(calendar.getTime()));
        daySpinner.setSelection(position);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyDay(adapter.getItem(position), calendar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Ignore
            }
        };

        daySpinner.setOnItemSelectedListener(onItemSelectedListener);
        // Applying the initial item here makes the calendar's date match the spinner without
        // waiting for a selection event.
        applyDay(adapter.getItem(position), calendar);
    }

    /**
     * Copies only year, month and day from the chosen item, keeping the calendar's hour and
     * minute.
     */
    static void applyDay(DayItem item, Calendar calendar) {
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(item.date);
        calendar.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, newDate.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, newDate.get(Calendar.YEAR));
    }

    /**
     * A null date gives the current day with hour and minute at zero, so a visit without a start
     * or end begins editing from midnight today.
     */
    private static Calendar createCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0); // Clear seconds
        if (date != null) {
            calendar.setTime(date);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        return calendar;
    }

    private void setupTimeField(final TextView field, final Calendar calendar) {
        field.setOnClickListener(v -> onTimeFieldClicked(calendar, field, v));
        updateTimeText(field, calendar);
    }

    private void onTimeFieldClicked(Calendar calendar, TextView field, View v) {
        new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> onTimeSet(calendar, field, timePicker, hourOfDay, minute),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void onTimeSet(Calendar calendar, TextView field, TimePicker timePicker, int hours, int mins) {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        updateTimeText(field, calendar);
    }

    private static void updateTimeText(TextView field, Calendar calendar) {
        // Zero-padded 24-hour text, e.g. hour 7 and minute 5 give "07:05".
        field.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    /**
     * Steps one day at a time from two days before the start, keeping the start's time of day,
     * while staying before two days after the end at the end's time. With start D 08:00 and end D
     * 09:00 this gives D-2 through D+2, five items. With start D 09:00 and end D 08:00, the item
     * D+2 09:00 is not before D+2 08:00, so there are four.
     */
    private List<DayItem> getDays() {
        List<DayItem> days = new ArrayList<>();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(startCalendar.getTime());
        currentDate.add(Calendar.DAY_OF_MONTH, -2);
        Calendar toDate = Calendar.getInstance();
        toDate.setTime(endCalendar.getTime());
        toDate.add(Calendar.DAY_OF_MONTH, 2);
        while (currentDate.compareTo(toDate) < 0) {
            days.add(new DayItem(currentDate.getTime()));
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    final class DayItem {
        final Date date;

        public DayItem(Date date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return DATE_FORMAT.format(date);
        }

        @Override
        public int hashCode() {
            return date.hashCode() + 32;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof DayItem) {
                // Two items are equal when they fall on the same day, whatever their times.
                return DateHelper.isSameDay(date, ((DayItem) object).date);
            }
            return false;
        }
    }

    public interface OnSaveListener {
        void onSave(Date startDate, Date endDate);
    }
}
