/*
 * Lets the user pick a stay date range on a horizontal range calendar and returns it to the
 * caller. It preselects the optional dateStart and dateEnd extras and blocks days before today.
 * The arrival and departure labels refresh on each selection change. Save returns the first and
 * last selected days, converted with Utils.getCalendarInUTC, as Date extras under RESULT_OK. Close
 * finishes without setting a result, and reset clears the selection without leaving.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.OnDaySelectedListener;
import com.applikeysolutions.cosmocalendar.selection.RangeSelectionManager;
import com.applikeysolutions.cosmocalendar.view.CalendarView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StaySearchDateActivity extends AppCompatActivity {

    private static final String TAG = "StaySearchDateActivity";
    /**
     * Shared, static formatter for both labels: two-digit day and month plus four-digit year,
     * separated by " / ".
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd / MM / yyyy", Locale.getDefault());

    private CalendarView calendarView;
    private TextView dateStartTextView, dateEndTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_search_date);

        // initViews installs the range selection manager before initValues toggles days through
        // getSelectionManager. initListeners comes last, once the calendar is configured.
        initViews();

        initValues();

        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RECHERCHE_SEJOUR_DATES);
    }

    private void initViews() {
        dateStartTextView = findViewById(R.id.stay_search_date_date_start);
        dateEndTextView = findViewById(R.id.stay_search_date_date_end);
        calendarView = findViewById(R.id.stay_search_calendar);
        setCalendarView();
    }

    public void setCalendarView() {
        // horizontal orientation
        calendarView.setCalendarOrientation(OrientationHelper.HORIZONTAL);
        // range selection
        calendarView.setSelectionType(2);

        calendarView.setHideBottomBar(true);

        calendarView.setNextMonthIconRes(R.drawable.right_arrow);
        calendarView.setPreviousMonthIconRes(R.drawable.left_arrow);
        calendarView.setCalendarBackgroundColor(ContextCompat.getColor(StaySearchDateActivity.this, android.R.color.transparent));

        calendarView.setWeekDayTitleTextColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.white));
        calendarView.setWeekendDayTextColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.white));
        // Days of neighbouring months and the selection bar's month text are drawn transparent, so
        // only the current month's days show.
        calendarView.setOtherDayTextColor(ContextCompat.getColor(StaySearchDateActivity.this, android.R.color.transparent));
        calendarView.setMonthTextColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.white));
        calendarView.setSelectionBarMonthTextColor(ContextCompat.getColor(StaySearchDateActivity.this, android.R.color.transparent));

        calendarView.setDayTextColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.white));
        calendarView.setDisabledDayTextColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.gray8F8686));

        calendarView.setDayBackgroundColor(ContextCompat.getColor(StaySearchDateActivity.this, android.R.color.transparent));
        calendarView.setDisabledDayBackgroundColor(ContextCompat.getColor(StaySearchDateActivity.this, android.R.color.transparent));
        calendarView.setSelectedDayBackgroundColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.roseCerise));
        calendarView.setSelectedDayBackgroundStartColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.roseCeriseSelectionne));
        calendarView.setSelectedDayBackgroundEndColor(ContextCompat.getColor(StaySearchDateActivity.this, R.color.roseCeriseSelectionne));

        // Updates the labels on every tap. One selected day fills the start label and empties the
        // end one; several fill start from the first day and end from the last.
        calendarView.setSelectionManager(new RangeSelectionManager(new OnDaySelectedListener() {
            @Override
            public void onDaySelected() {
                // The first and last entries of getSelectedDays are taken as arrival and
                // departure. An empty selection leaves the labels unchanged.
                if (calendarView.getSelectedDays().size() > 0) {

                    if (calendarView.getSelectedDays().size() == 1) {
                        Calendar startCalendar = Utils.getCalendarInUTC(calendarView.getSelectedDays().get(0).getCalendar());
                        dateStartTextView.setText(simpleDateFormat.format(startCalendar.getTime()));
                        dateEndTextView.setText(getString(R.string.stay_search_date_date_placeholder));
                        Log.d(TAG, "onDaySelected: arrival date " + startCalendar);
                    } else {
                        Calendar startCalendar = Utils.getCalendarInUTC(calendarView.getSelectedDays().get(0).getCalendar());
                        Calendar endCalendar = Utils.getCalendarInUTC(calendarView.getSelectedDays().get(calendarView.getSelectedDays().size() - 1).getCalendar());
                        dateStartTextView.setText(simpleDateFormat.format(startCalendar.getTime()));
                        dateEndTextView.setText(simpleDateFormat.format(endCalendar.getTime()));
                    }
                } else {
                    Log.d(TAG, "onDaySelected: Nothing selected");
                }
            }
        }));
    }

    private void initValues() {
        Intent intent = getIntent();

        Date dateStart = (Date) intent.getSerializableExtra("dateStart");
        Date dateEnd = (Date) intent.getSerializableExtra("dateEnd");
        // Preselects only when both extras are present; a lone start or end date is ignored.
        if (dateStart != null && dateEnd != null) {
            Day selectedSDay = new Day(dateStart);
            Day selectedEDay = new Day(dateEnd);

            // Clears any selection first so that only the two passed days are toggled on.
            calendarView.clearSelections();
            calendarView.getSelectionManager().toggleDay(selectedSDay);
            calendarView.getSelectionManager().toggleDay(selectedEDay);

            dateStartTextView.setText(simpleDateFormat.format(dateStart));
            dateEndTextView.setText(simpleDateFormat.format(dateEnd));
        }
        // The minimum date is set to now after the preselection.
        calendarView.setMinDate(Calendar.getInstance(), true);

    }

    private void initListeners() {
        findViewById(R.id.stay_search_date_date_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives RESULT_CANCELED and, applying
                // dates only on RESULT_OK, keeps its current range.
                finish();
            }
        });
        findViewById(R.id.stay_search_date_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectDate();
            }
        });
        findViewById(R.id.stay_search_date_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });
    }

    /**
     * Resets labels and selection but stays open. A following Save then returns RESULT_OK with no
     * date extras.
     */
    private void clearSelectDate() {
        dateStartTextView.setText(getString(R.string.stay_search_date_date_placeholder));
        dateEndTextView.setText(getString(R.string.stay_search_date_date_placeholder));
        calendarView.setMinDate(Calendar.getInstance(), true);
        calendarView.clearSelections();
    }

    private void finishCurrentActivity() {
        Calendar startCalendar = null;
        Calendar endCalendar = null;

        // With at least one selected day, the first and last selected dates become start and end.
        // A single day gives the same date for both.
        if (calendarView != null && calendarView.getSelectedDays() != null && !calendarView.getSelectedDays().isEmpty()) {
            startCalendar = Utils.getCalendarInUTC(calendarView.getSelectedDates().get(0));
            endCalendar = Utils.getCalendarInUTC(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));
            Log.d(TAG, "finishCurrentActivity: calendar startDate " + startCalendar.getTime());
            Log.d(TAG, "finishCurrentActivity: calendar endDate " + endCalendar.getTime());
        }

        Intent intent = new Intent();
        // Extras are added only when both calendars exist, so an empty selection returns a bare
        // Intent.
        if (startCalendar != null && endCalendar != null) {
            intent.putExtra("dateStart", startCalendar.getTime());
            intent.putExtra("dateEnd", endCalendar.getTime());
        }
        // Always reports RESULT_OK here. StaySearchActivity reads a missing extras bundle as
        // clearing both dates.
        setResult(RESULT_OK, intent);
        finish();
    }
}
