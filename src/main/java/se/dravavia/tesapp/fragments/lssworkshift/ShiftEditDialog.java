/*
 * Builds the dialog that edits one shift's type, start and end. Each end has a day spinner and a
 * time field, and both write into their own Calendar. The spinner offers every day from two days
 * before the work shift's start to two days after its stop. Picking a day changes only the
 * calendar's date fields, and picking a time changes only its hour and minute. On Save the two
 * calendars are checked so the end is not before the start, and then the listener receives the
 * shift together with the chosen or original type. Remove hands the shift to the listener without
 * checking anything.
 */
package se.dravavia.tesapp.fragments.lssworkshift;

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
import se.dravavia.tesapp.data.models.LssShift;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.realm.LssWorkShift;
import se.dravavia.tesapp.util.DateHelper;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class ShiftEditDialog extends MasterDialog {
    private final LssWorkShift workShift;
    private final TextView fromTimeText;
    private final TextView toTimeText;
    private final Spinner fromDaySpinner;
    private final Spinner toDaySpinner;
    private final TextView typeText;
    /**
     * Static and replaced by each new dialog's constructor. DayItem.toString reads it, so the
     * spinner labels follow the locale of whichever dialog was built last.
     */
    static SimpleDateFormat dateFormat;
    /**
     * Stays false until the user picks a type, and onSave then keeps the shift's own type id and
     * text.
     */
    private boolean typeChanged;
    private Parameter selectedType;
    /**
     * Starts from the shift's times, and the spinners and time pickers change it in place. onSave
     * reads it through getTime().
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private ShiftEditListener listener;

    public interface ShiftEditListener {
        void saveShift(LssShift shift, String typeId, String type,
                                     Date from, Date to);

        void removeShift(LssShift shift);
    }

    public ShiftEditDialog(Context context, LssWorkShift workShift, final Toaster toaster,
                           final LssShift shift, List<Parameter> types, ShiftEditListener listener) {
        super(context);
        this.listener = listener;
        this.workShift = workShift;

        dateFormat = DateHelper
                .newDateFormatForLocale("EEE (dd/MM)", context.getResources().getConfiguration().locale);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_lss_shift, contentContainer, false);
        typeText = (TextView) v.findViewById(R.id.lss_shift_type);
        toTimeText = (TextView) v.findViewById(R.id.to_time);
        fromTimeText = (TextView) v.findViewById(R.id.from_time);

        // A shift without times gets today's date at 00:00. setupDaySpinner then moves that date
        // onto a listed day if needed.
        fromCalendar = createCalendar(shift.getFrom());
        toCalendar = createCalendar(shift.getTo());

        fromDaySpinner = (Spinner) v.findViewById(R.id.from_day);
        toDaySpinner = (Spinner) v.findViewById(R.id.to_day);

        setupDaySpinner(fromDaySpinner, fromCalendar);
        setupDaySpinner(toDaySpinner, toCalendar);

        setupTimePicker(fromTimeText, fromCalendar);
        setupTimePicker(toTimeText, toCalendar);

        typeText.setText(shift.getType());
        typeText.setOnClickListener(view -> pickWorkType(context, types, view));

        setTitle(R.string.lss_edit_shift);
        addContentView(v);

        setCancelButton((DialogCancelListener) null);
        setSecondaryButton(R.string.remove, view -> onRemove(shift, view));
        // Save does not close the dialog by itself. onSave calls dismiss only after the times pass
        // its check.
        setPrimaryButton(R.string.save, view -> onSave(shift, toaster, view), false);
    }

    private void pickWorkType(Context context, List types, View clickedView) {
        DialogHelper.showParameterDialog(context, R.string.choose_work_type, types,
                selected -> onTypeSelected(selected));
    }

    private void onTypeSelected(Parameter selected) {
        typeChanged = true;
        selectedType = selected;
        typeText.setText(selectedType.getText());
    }

    private void onRemove(LssShift shift, View clickedView) {
        listener.removeShift(shift);
    }

    private void onSave(final LssShift shift, final Toaster toaster, View clickedView) {
        String typeId = shift.getTypeId();
        String type = shift.getType();

        if (typeChanged) {
            typeId = selectedType.getId();
            type = selectedType.getText();
        }

        // Equal times are accepted. Only a start strictly after the end shows the error and leaves
        // the dialog open.
        if (fromCalendar.compareTo(toCalendar) > 0) {
            toaster.showError(R.string.lss_end_must_be_after_start);
        } else {
            listener.saveShift(shift, typeId, type, fromCalendar.getTime(), toCalendar.getTime());
            dialog.dismiss();
        }
    }

    private void setupDaySpinner(Spinner daySpinner, final Calendar calendar) {
        final ArrayAdapter<DayItem> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(buildDays());
        daySpinner.setAdapter(adapter);

        DayItem current = new DayItem(calendar.getTime());
        // ArrayAdapter.getPosition compares with equals, and DayItem.equals only compares the
        // calendar day. A calendar at Tuesday 14:30 therefore finds the item for Tuesday 00:00.
        int position = adapter.getPosition(current);
        // A day outside the list (a new shift without times on a work shift that stopped days
        // ago) falls on the nearest listed day.
        if (position < 0) {
            position = current.date.before(adapter.getItem(0).date) ? 0 : adapter.getCount() - 1;
        }
        daySpinner.setSelection(position);

        // onItemSelected may fire again once the spinner is laid out with the preset position.
        // That only rewrites the same date onto the calendar.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyDay(adapter.getItem(position), calendar);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Copies the selected day into the calendar right away. When a clamped position was
        // chosen, the calendar then already matches the spinner before the user touches it.
        applyDay(adapter.getItem(position), calendar);
    }

    /**
     * Copies only day, month and year, so hour and minute are kept. Setting 10 June on a calendar
     * at 22:15 on 8 June gives 10 June 22:15.
     */
    static void applyDay(DayItem item, Calendar calendar) {
        Calendar newDay = Calendar.getInstance();
        newDay.setTime(item.date);

        calendar.set(Calendar.DAY_OF_MONTH, newDay.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, newDay.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, newDay.get(Calendar.YEAR));
    }

    private static Calendar createCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);

        if (date != null) {
            calendar.setTime(date);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }

        return calendar;
    }

    private void setupTimePicker(TextView textView, final Calendar calendar) {
        textView.setOnClickListener(v -> showTimePicker(calendar, textView, v));
        showTime(textView, calendar);
    }

    private void showTimePicker(Calendar calendar, final TextView view, View clickedView) {
        // The last argument selects the 24-hour picker, which matches the "%02d:%02d" text that
        // showTime writes.
        new TimePickerDialog(context, (TimePickerDialog.OnTimeSetListener) (timePicker, hour, minute) -> onTimeSet(calendar, view, timePicker, hour, minute),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void onTimeSet(Calendar calendar, TextView textView, TimePicker timePicker, int hour, int minute) {
        // Only hour and minute change, so the day chosen in the spinner stays.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        showTime(textView, calendar);
    }

    private static void showTime(TextView textView, Calendar calendar) {
        // Pads both fields to two digits: hour 7 and minute 5 show as "07:05".
        textView.setText(
                String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)));
    }

    private List<DayItem> buildDays() {
        List<DayItem> list = new ArrayList<>();

        // The range runs from the start's date and time minus two days, in one-day steps, while it
        // is still before the stop plus two days. For a start on Monday 08:00 and a stop on
        // Tuesday 16:00, it lists Saturday through Thursday, six days. For a start on Monday 20:00
        // and a stop on Tuesday 06:00, Thursday 20:00 is not before Thursday 06:00, so the list
        // ends on Wednesday.
        Calendar start = Calendar.getInstance();
        start.setTime(workShift.getStart());
        start.add(Calendar.DAY_OF_MONTH, -2);

        Calendar stop = Calendar.getInstance();
        stop.setTime(workShift.getStop());
        stop.add(Calendar.DAY_OF_MONTH, 2);

        while (start.compareTo(stop) < 0) {
            list.add(new DayItem(start.getTime()));
            start.add(Calendar.DAY_OF_MONTH, 1);
        }

        return list;
    }

    /**
     * A spinner entry for one calendar day. It keeps the full Date it was built from, but equals
     * only compares which day that Date falls on.
     */
    final class DayItem {
        final Date date;

        public DayItem(Date date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return dateFormat.format(date);
        }

        @Override
        public int hashCode() {
            return date.hashCode() + 32;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DayItem ? DateHelper
                    .isSameDay(date, ((DayItem) o).date) : false;
        }
    }

}
