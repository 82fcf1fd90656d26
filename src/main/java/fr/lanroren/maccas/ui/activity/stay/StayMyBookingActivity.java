/*
 * Shows a summary of one stay before booking it. The stay arrives as a serialized "stay" extra,
 * and the number of persons and the dates come from a filter saved in shared preferences. onCreate
 * must read the stay and find the views before initValues fills them, and it loads the filter
 * before initValues and initListeners read it. The book button checks the filter dates and then
 * either opens a date dialog or starts the booking screen with the stay. The change-criteria
 * button passes the stay to a calendar screen and closes this one, and the progress bar shown on
 * booking is hidden again on resume and on destroy.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.fragment.StaySearchDateDialogFragment;
import fr.lanroren.maccas.ui.fragment.StaySearchDateStartBeforeDialogFragment;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StayMyBookingActivity extends AppCompatActivity {
    private static final String TAG = "StayMyBookingActivity";
    private ProgressBar progressBar;
    private Stay stay;
    private ImageView thumbnail;
    private TextView name;
    private TextView numberOfPersons;
    private TextView arrivalDate;
    private TextView departureDate;
    private Button changeCriteria;
    private Button book;
    private StaysFilter staysFilter;
    /**
     * Request code used by initCalendarDialog's startActivityForResult; onActivityResult here only
     * forwards to the superclass.
     */
    private static final int REQUEST_STAY_SEARCH_DATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_my_booking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView appBarTitle = findViewById(R.id.app_bar_title_activity);
        appBarTitle.setText(getString(R.string.title_activity_stay_my_booking));
        // initValues reads stay without a null check, so the launching intent must carry a Stay
        // under "stay".
        stay = (Stay) getIntent().getSerializableExtra("stay");
        initViews();
        // The filter may be null; initValues, initDateValues and the book button listener guard
        // against it.
        staysFilter = StaysFilter.getFromSharedPreferences(getApplicationContext());
        initValues();
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        progressBar = findViewById(R.id.stayMyBookingProgressBar);
        thumbnail = findViewById(R.id.stay_my_booking_thumbnail);
        name = findViewById(R.id.stay_my_booking_name);
        numberOfPersons = findViewById(R.id.stay_my_booking_number_of_persons);
        arrivalDate = findViewById(R.id.stay_my_booking_arrival_date);
        departureDate = findViewById(R.id.stay_my_booking_departure_date);
        changeCriteria = findViewById(R.id.stay_my_booking_change_criteria);
        book = findViewById(R.id.stay_my_booking_book);
    }

    private void initValues() {
        // Thumbnail
        Uri uri = Uri.parse(String.format("https://media-host.example/media/sejour/%s", stay.getThumbnail()));
        Utils.loadImage(thumbnail.getContext(), thumbnail, uri);
        // Name
        name.setText(stay.getName());
        // Number of persons
        if (staysFilter != null) {
            Resources resources = numberOfPersons.getContext().getResources();
            // The person count does two jobs here: it picks the plural form and it fills the
            // placeholder in that form.
            String text = resources.getQuantityString(R.plurals.zero_number, staysFilter.getNumberOfPersons(), staysFilter.getNumberOfPersons());
            numberOfPersons.setText(text);
        } else {
            // With no saved filter, a literal "0" is shown instead of a plural resource.
            numberOfPersons.setText("0");
        }
        // Date
        initDateValues();
    }

    private void initDateValues() {
        if (staysFilter != null) {
            Date dateStart = staysFilter.getDateStart();
            Date dateEnd = staysFilter.getDateEnd();
            // Pattern: two-digit day, abbreviated month name and two-digit year, written in the
            // device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
            String dateStartString = dateStart != null ? format.format(dateStart) : null;
            String dateEndString = dateEnd != null ? format.format(dateEnd) : null;
            // A missing date sets null text and clears that field; with no filter at all, both
            // fields keep whatever the layout gave them.
            arrivalDate.setText(dateStartString);
            departureDate.setText(dateEndString);
        }
    }

    private void initListeners() {
        changeCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trigger extra carries this class's canonical name alongside the stay.
                // finish() then takes this screen off the back stack, so pressing back from the
                // calendar does not return here.
                Intent realTimeCalendarIntent = new Intent(StayMyBookingActivity.this, StaySearchDateRealTimeCalendarActivity.class);
                realTimeCalendarIntent.putExtra(MaCcasApplication.TRIGGER, StayMyBookingActivity.class.getCanonicalName());
                realTimeCalendarIntent.putExtra("stay", stay);
                startActivity(realTimeCalendarIntent);
                finish();
            }
        });
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved filter the dates are missing and the date dialog shows.
                Date dateStart = staysFilter != null ? staysFilter.getDateStart() : null;
                Date dateEnd = staysFilter != null ? staysFilter.getDateEnd() : null;
                // If either date is missing, the general date dialog is shown and nothing else
                // happens on this click.
                if (dateStart == null || dateEnd == null) {
                    // Show calendar dialog
                    FragmentManager fragmentManager = getFragmentManager();
                    StaySearchDateDialogFragment staySearchDateDialogFragment = new StaySearchDateDialogFragment();
                    staySearchDateDialogFragment.show(fragmentManager, null);
                } else {
                    // A start date before today gets its own dialog. Booking goes ahead only when
                    // both dates exist and the start is not before today.
                    if (StaysFilter.isDateStartBeforeToday(dateStart)) {
                        // Show dialog calendar that allows the user to book stays after today
                        FragmentManager fragmentManager = getFragmentManager();
                        StaySearchDateStartBeforeDialogFragment staySearchDateStartBeforeDialogFragment = new StaySearchDateStartBeforeDialogFragment();
                        staySearchDateStartBeforeDialogFragment.show(fragmentManager, null);
                    } else {

                        // Start the loader
                        showProgressBar(true);
                        // Start the booking activity
                        Intent bookIntent = new Intent(StayMyBookingActivity.this, StayBookActivity.class);
                        bookIntent.putExtra("stay", stay);
                        startActivity(bookIntent);
                    }
                }
            }
        });
    }

    /**
     * Opens the date-selection screen with the current filter dates and waits for a result under
     * REQUEST_STAY_SEARCH_DATE. It reads staysFilter directly, so it needs a saved filter.
     */
    private void initCalendarDialog() {
        Intent calendarIntent = new Intent(this, StaySearchDateActivity.class);
        calendarIntent.putExtra("dateStart", staysFilter.getDateStart());
        calendarIntent.putExtra("dateEnd", staysFilter.getDateEnd());
        startActivityForResult(calendarIntent, REQUEST_STAY_SEARCH_DATE);
    }

    private void showProgressBar(boolean visible) {
        // GONE rather than INVISIBLE, so the bar takes no layout space when hidden.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hide progress
        showProgressBar(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide progress
        showProgressBar(false);
    }
}
