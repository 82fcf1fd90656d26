package fr.lanroren.maccas.ui.activity.stay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.OnDaySelectedListener;
import com.applikeysolutions.cosmocalendar.selection.RangeSelectionManager;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.ralsavan.horizontalnumberpicker.HorizontalNumberPicker;
import com.ralsavan.horizontalnumberpicker.HorizontalNumberPickerListener;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.callback.DateRealTimeCalendarCallback;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Calendar of the days a stay can be booked for a number of participants (babies not counted).
 * The available days are loaded for the stay's period by DateRealTimeCalendarCallback, and again
 * each time the number of participants changes; only those days can be picked. Saving writes the
 * dates and participants into the saved search filter. Started from StayMyBookingActivity (TRIGGER),
 * which finished itself, it reopens that summary when it closes.
 */
public class StaySearchDateRealTimeCalendarActivity extends AppCompatActivity {

    /**
     * Cut to 23 characters, the Log tag length limit on older Android versions.
     */
    private static final String TAG = "StaySearchDateRealTimeC";
    /**
     * Static and shared, used from the UI thread only.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd / MM / yyyy", Locale.getDefault());

    public View calendarViewProgressBar;
    public HorizontalNumberPicker numberOfPersonsOver;
    /**
     * True until a first non-empty list of dates is mapped; that first mapping restores the saved
     * dates. Cleared by DateRealTimeCalendarCallback.
     */
    public boolean firstTimeLoading = true;

    private Stay stay;
    private String trigger;
    private StaysFilter staysFilter;
    private CalendarView calendarView;
    private TextView dateStartTextView, dateEndTextView;
    private DateRealTimeCalendarCallback dateRealTimeCalendarCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_search_date_real_time_calendar);

        // Callers must pass the stay under "stay"; initValues and loadAvailableDates use it
        // without a null check.
        stay = (Stay) getIntent().getSerializableExtra("stay");
        trigger = getIntent().getStringExtra(MaCcasApplication.TRIGGER);
        // Null when no filter was saved; initValues, mapDatesWithCalendar and save each handle
        // that.
        staysFilter = StaysFilter.getFromSharedPreferences(getApplicationContext());

        // Views first, since the other steps use them. Listeners come after the picker's initial
        // value is set, so that value never reaches onHorizontalNumberPickerChanged, and the first
        // load is started explicitly below.
        initViews();
        initValues();
        initListeners();

        loadAvailableDates();
    }

    @Override
    public void onBackPressed() {
        // Back never saves, the same as the close button.
        leave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dateRealTimeCalendarCallback != null) {
            dateRealTimeCalendarCallback.cancel(true);
        }
    }

    private void initViews() {
        calendarViewProgressBar = findViewById(R.id.stay_search_date_real_time_calendar_progress_bar);
        numberOfPersonsOver = findViewById(R.id.stay_search_date_real_time_calendar_number_of_persons_over);
        calendarView = findViewById(R.id.stay_search_date_real_time_calendar_calendar);
        dateStartTextView = findViewById(R.id.stay_search_date_real_time_calendar_date_start);
        dateEndTextView = findViewById(R.id.stay_search_date_real_time_calendar_date_end);

        // Range selection: the first and last selected days are arrival and departure; each tap
        // refreshes the two date texts.
        calendarView.setSelectionManager(new RangeSelectionManager(new OnDaySelectedListener() {
            @Override
            public void onDaySelected() {
                showSelectedDates();
            }
        }));
        // Days before today cannot be picked, even when the server returns them.
        calendarView.setMinDate(Calendar.getInstance(), true);
    }

    private void initValues() {
        ((TextView) findViewById(R.id.stay_search_date_real_time_calendar_stay_name)).setText(stay.getName());

        // At least one participant, so the request never asks for 0.
        numberOfPersonsOver.setMinValue(1);
        // With no saved filter the count starts at 1. Babies are not part of this number.
        numberOfPersonsOver.setValue(staysFilter != null ? staysFilter.getNumberOfPersonsWithoutBabies() : 1);
    }

    private void initListeners() {
        numberOfPersonsOver.setListener(new HorizontalNumberPickerListener() {
            @Override
            public void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value) {
                loadAvailableDates();
            }
        });
        findViewById(R.id.stay_search_date_real_time_calendar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        findViewById(R.id.stay_search_date_real_time_calendar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, so the filter is stored before leave reopens the summary.
                save();
                leave();
            }
        });
    }

    /**
     * Asks for the available days from the stay's start (today at the earliest) to its end, or one
     * year ahead when the stay has no end. A previous request still running is cancelled, and the
     * selection is cleared since it may not be available for the new number of participants.
     */
    private void loadAvailableDates() {
        if (dateRealTimeCalendarCallback != null) {
            dateRealTimeCalendarCallback.cancel(true);
        }
        // Any selection made for the old participant count is dropped, and the texts go back to
        // the placeholder.
        calendarView.clearSelections();
        showSelectedDates();

        Date start = Utils.getStayStartDate(stay.getStartDate());
        Date end = stay.getEndDate();
        // No end date: one year after the start. 10 March gives 10 March the next year, and
        // Calendar turns 29 February into 28 February.
        if (end == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.add(Calendar.YEAR, 1);
            end = calendar.getTime();
        }

        // The field always holds the latest request, the only one that a later cancel reaches.
        dateRealTimeCalendarCallback = new DateRealTimeCalendarCallback(this, stay);
        dateRealTimeCalendarCallback.execute(start, end);
    }

    public void disableAllCalendarDays() {
        calendarView.setEnabledDays(new ArrayList<Date>());
    }

    /**
     * Makes only the given days selectable. On the first load the saved dates are selected again
     * when both are available, and the calendar shows the month of the arrival, or of the first
     * available day.
     */
    public void mapDatesWithCalendar(List<Date> dates) {
        calendarView.setEnabledDays(dates);

        if (firstTimeLoading) {
            // dates must not be empty on the first load, since Collections.min throws on an empty
            // list.
            Date shownDate = Collections.min(dates);

            if (staysFilter != null && staysFilter.getDateStart() != null && staysFilter.getDateEnd() != null) {
                // Membership relies on Day's equals and hashCode.
                Set<Day> availableDays = new HashSet<>();
                for (Date date : dates) {
                    availableDays.add(new Day(date));
                }
                Day startDay = new Day(staysFilter.getDateStart());
                Day endDay = new Day(staysFilter.getDateEnd());
                // Both saved days must be available; otherwise nothing is restored and the month
                // of the first available day is shown.
                if (availableDays.contains(startDay) && availableDays.contains(endDay)) {
                    calendarView.getSelectionManager().toggleDay(startDay);
                    // For a one-day stay the day is toggled once, since a second toggle would undo
                    // the first.
                    if (!endDay.equals(startDay)) {
                        calendarView.getSelectionManager().toggleDay(endDay);
                    }
                    shownDate = staysFilter.getDateStart();
                }
            }

            calendarView.setCurrentMonth(shownDate);
        }
    }

    private void showSelectedDates() {
        List<Day> selectedDays = calendarView.getSelectedDays();
        String placeholder = getString(R.string.stay_search_date_date_placeholder);
        // With one day selected, departure keeps the placeholder until a second day is picked.
        if (selectedDays.isEmpty()) {
            dateStartTextView.setText(placeholder);
            dateEndTextView.setText(placeholder);
        } else {
            dateStartTextView.setText(simpleDateFormat.format(selectedDays.get(0).getCalendar().getTime()));
            dateEndTextView.setText(selectedDays.size() > 1
                    ? simpleDateFormat.format(selectedDays.get(selectedDays.size() - 1).getCalendar().getTime())
                    : placeholder);
        }
    }

    /**
     * Writes the selected dates (in UTC, as StaySearchDateActivity returns them) and the number of
     * participants into the saved filter. A single selected day is both arrival and departure; with
     * no selection the saved dates are kept. The adults/children split is kept when their total is
     * unchanged, otherwise every participant counts as an adult; babies are kept.
     */
    private void save() {
        // No saved filter yet: this save creates it.
        if (staysFilter == null) {
            staysFilter = new StaysFilter();
        }

        List<Calendar> selectedDates = calendarView.getSelectedDates();
        // The last selected day is the departure. A single selected day gives the same date for
        // both.
        if (!selectedDates.isEmpty()) {
            staysFilter.setDateStart(Utils.getCalendarInUTC(selectedDates.get(0)).getTime());
            staysFilter.setDateEnd(Utils.getCalendarInUTC(selectedDates.get(selectedDates.size() - 1)).getTime());
        }

        int participants = numberOfPersonsOver.getValue();
        int[] numberOfPersonsArray = staysFilter.getNumberOfPersonsArray();
        int adultsAndChildren = 0;
        // Missing array entries count as 0. For example, {2, 1, 0} with the picker at 3 is kept;
        // with the picker at 4 it becomes {4, 0, babies}.
        if (numberOfPersonsArray != null && numberOfPersonsArray.length >= 1) {
            adultsAndChildren += numberOfPersonsArray[0];
        }
        if (numberOfPersonsArray != null && numberOfPersonsArray.length >= 2) {
            adultsAndChildren += numberOfPersonsArray[1];
        }
        if (adultsAndChildren != participants) {
            staysFilter.setNumberOfPersonsArray(new int[]{participants, 0, staysFilter.getNumberOfBabies()});
        }

        // Written even when nothing changed.
        StaysFilter.setToSharedPreferences(staysFilter, getApplicationContext());
    }

    /**
     * Back to the booking summary when it started this screen, so the flow goes on from there.
     */
    private void leave() {
        // trigger is null when the summary did not start this screen, and then the screen only
        // finishes.
        if (StayMyBookingActivity.class.getCanonicalName().equals(trigger)) {
            Intent intent = new Intent(this, StayMyBookingActivity.class);
            // The stay goes back under the same "stay" key it came in with.
            intent.putExtra("stay", stay);
            startActivity(intent);
        }
        finish();
    }
}
