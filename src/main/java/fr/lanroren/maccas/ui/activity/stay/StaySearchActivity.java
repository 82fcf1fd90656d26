/*
 * Runs the stay-search screen: a criteria area (destination, date range, number of persons) above
 * two pager tabs built from the same StaySearchFragment class. Tapping a criterion opens a picker
 * activity for a result. onActivityResult copies that result into staysFilter and saves it to
 * shared preferences. Android delivers that result before onResume, whose initValues reloads the
 * saved filter and redraws the labels, so the stored filter is what the screen shows. Delete
 * buttons clear a criterion the same way. The search button opens StayListActivity or a
 * StaySearchDialogFragment, and fragment scroll callbacks collapse or expand the criteria area.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.fragment.StaySearchDialogFragment;
import fr.lanroren.maccas.ui.fragment.StaySearchFragment;
import fr.lanroren.maccas.util.DateCalendar;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StaySearchActivity extends AppCompatActivity implements View.OnClickListener, StaySearchFragment.OnStaySearchRecyclerViewScrolled {

    private static final String TAG = "StaySearchActivity";

    /**
     * Request codes that tell onActivityResult which picker answered. Each must be distinct
     * because the checks there run one after another on the same code.
     */
    private static final int REQUEST_STAY_SEARCH_DESTINATION = 1;
    private static final int REQUEST_STAY_SEARCH_DATE = 2;
    private static final int REQUEST_STAY_SEARCH_NUMBER_OF_PERSONS = 3;

    private TextView staySearchDestination;
    private TextView staySearchDate;
    private TextView staySearchNumberOfPersons;

    /**
     * Two-digit day and full month name in the default locale, used for labels such as start and
     * end separated by " - " and closed by ".".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    /**
     * Current filter, or null until one is loaded from preferences or created lazily by a click, a
     * result or getDefaultDate. Every writer saves it back to shared preferences.
     */
    private StaysFilter staysFilter;
    private String destination;
    private String centerId;
    private String centerName;
    private Date dateStart;
    private Date dateEnd;
    /**
     * Default party size, used for the label when no saved filter exists and to build
     * {numberOfPersons, 0, 0} when the filter has no persons array.
     */
    private Integer numberOfPersons = 2;
    private View staySearchDestinationDelete;
    private View staySearchDateDelete;
    private View staySearchCriteria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_search);
        setSupportActionBar(findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.app_bar_title_activity)).setText(getString(R.string.title_activity_stay_search));

        // Both tabs are the same fragment class, told apart only by the "tab" argument string.
        // Each is added with its title so adapter position i matches tab title i.
        StayFragmentPagerAdapter stayFragmentPagerAdapter = new StayFragmentPagerAdapter(getSupportFragmentManager());

        Bundle bundleForRecentSearches = new Bundle();
        bundleForRecentSearches.putString("tab", "recentSearches");
        StaySearchFragment recentSearchesFragment = new StaySearchFragment();
        recentSearchesFragment.setArguments(bundleForRecentSearches);
        stayFragmentPagerAdapter.addFragment(recentSearchesFragment, getString(R.string.stay_search_recent_searches));

        Bundle bundleForChangeOfAir = new Bundle();
        bundleForChangeOfAir.putString("tab", "changeOfAir");
        StaySearchFragment changeOfAir = new StaySearchFragment();
        changeOfAir.setArguments(bundleForChangeOfAir);
        stayFragmentPagerAdapter.addFragment(changeOfAir, getString(R.string.stay_search_change_of_air));

        ViewPager staySearchViewPager = findViewById(R.id.stay_search_view_pager);
        staySearchViewPager.setAdapter(stayFragmentPagerAdapter);

        TabLayout staySearchTabLayout = findViewById(R.id.stay_search_tab_layout);
        staySearchTabLayout.setupWithViewPager(staySearchViewPager);

        // initViews must run before initListeners: initListeners attaches this activity to the
        // delete views that initViews stores in fields, and would throw on null otherwise. Labels
        // are filled in onResume, not here.
        initViews();

        initListeners();
    }


    /**
     * Dispatches every criterion tap by view id. Picker taps start an activity for a result,
     * delete taps clear and persist a criterion, and the search button decides between dialog and
     * list.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stay_search_date_foreground: {
                Intent intent = new Intent(this, StaySearchDateActivity.class);
                // Current dates, possibly null, go to the picker. StaySearchDateActivity
                // preselects them only when both are non-null.
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                startActivityForResult(intent, REQUEST_STAY_SEARCH_DATE);
                break;
            }
            case R.id.stay_search_date_delete: {
                if (staysFilter == null) {
                    staysFilter = new StaysFilter();
                }
                // Clears both dates; the chained assignment leaves both fields null before they
                // are written to the filter.
                dateEnd = null;
                dateStart = dateEnd;

                staysFilter.setDateStart(dateStart);
                staysFilter.setDateEnd(dateEnd);
                StaysFilter.setToSharedPreferences(staysFilter, getApplicationContext());
                // Reloads from preferences and redraws. With dateStart now null, the date label
                // empties and its delete icon is hidden.
                initValues();
                break;
            }
            case R.id.stay_search_destination_foreground: {
                Intent intent = new Intent(this, StaySearchDestinationActivity.class);
                startActivityForResult(intent, REQUEST_STAY_SEARCH_DESTINATION);
                break;
            }
            case R.id.stay_search_destination_delete: {
                if (staysFilter == null) {
                    staysFilter = new StaysFilter();
                }
                centerId = null;
                centerName = null;
                // destination, centerId and centerName all end up null, so the whole destination
                // criterion is cleared together.
                destination = centerId;

                staysFilter.setDestination(destination);
                staysFilter.setCenterId(centerId);
                staysFilter.setCenterName(centerName);
                StaysFilter.setToSharedPreferences(staysFilter, getApplicationContext());
                initValues();
                break;
            }
            case R.id.stay_search_number_of_persons_foreground: {
                Intent intent = new Intent(this, StaySearchNumberOfPersonsActivity.class);
                if (staysFilter != null) {
                    // The persons array is sent only when a filter exists, so a fresh screen opens
                    // the persons picker without it.
                    intent.putExtra("numberOfPersons", staysFilter.getNumberOfPersonsArray());
                }
                startActivityForResult(intent, REQUEST_STAY_SEARCH_NUMBER_OF_PERSONS);
                break;
            }
            case R.id.stay_search_button: {
                // The dialog opens only when there is no destination and the date range is
                // incomplete. For example, destination null with dateStart set but dateEnd null
                // shows the dialog. A destination with no dates, or two dates with no destination,
                // goes straight to the list.
                if (destination == null && (dateStart == null || dateEnd == null)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("destination", destination);
                    bundle.putSerializable("dateStart", dateStart);
                    bundle.putSerializable("dateEnd", dateEnd);

                    StaySearchDialogFragment staySearchDialogFragment = new StaySearchDialogFragment();
                    staySearchDialogFragment.setArguments(bundle);

                    // Shown with a null tag; the bundle carries the current, partly null,
                    // criteria.
                    staySearchDialogFragment.show(getFragmentManager(), null);
                } else {
                    Intent intent = new Intent(this, StayListActivity.class);
                    intent.putExtra("destination", destination);
                    intent.putExtra("centerId", centerId);
                    intent.putExtra("centerName", centerName);
                    intent.putExtra("dateStart", dateStart);
                    intent.putExtra("dateEnd", dateEnd);
                    // The persons array is omitted when no filter exists, so the list screen then
                    // gets no party size.
                    if (staysFilter != null) {
                        intent.putExtra("numberOfPersons", staysFilter.getNumberOfPersonsArray());
                    }
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Creates the filter first so the setters below work even when nothing had been saved yet.
        // This also happens for cancelled results.
        if (staysFilter == null) {
            staysFilter = new StaysFilter();
        }

        if (requestCode == REQUEST_STAY_SEARCH_DESTINATION && resultCode == RESULT_OK) {
            destination = data.getExtras().getString("destination");
            centerId = data.getExtras().getString("centerId");
            centerName = data.getExtras().getString("centerName");

            // The fields always take the returned values, but the filter is updated only for a
            // non-null destination. A null result leaves the saved destination as it was for the
            // next reload.
            if (destination != null) {
                Log.d(TAG, "onActivityResult: destination " + destination);
                Log.d(TAG, "onActivityResult: centerId " + centerId);
                Log.d(TAG, "onActivityResult: centerName " + centerName);

                staysFilter.setDestination(destination);
                staysFilter.setCenterId(centerId);
                staysFilter.setCenterName(centerName);
            }
        }

        if (requestCode == REQUEST_STAY_SEARCH_DATE && resultCode == RESULT_OK) {
            // The date picker returns RESULT_OK with an extra-less Intent when nothing is
            // selected, and getExtras is then null. That case clears both saved dates.
            if (data.getExtras() != null) {
                dateStart = (Date) data.getExtras().getSerializable("dateStart");
                dateEnd = (Date) data.getExtras().getSerializable("dateEnd");

                Log.d(TAG, "onActivityResult: dateStart " + dateStart);
                Log.d(TAG, "onActivityResult: dateEnd " + dateEnd);

                staysFilter.setDateStart(dateStart);
                staysFilter.setDateEnd(dateEnd);
            } else {
                staysFilter.setDateStart(null);
                staysFilter.setDateEnd(null);
            }
        }

        if (requestCode == REQUEST_STAY_SEARCH_NUMBER_OF_PERSONS && resultCode == RESULT_OK) {
            int[] numberOfPersons = data.getExtras().getIntArray("numberOfPersons");
            Log.d(TAG, "onActivityResult: numberOfPersons " + numberOfPersons);
            staysFilter.setNumberOfPersonsArray(numberOfPersons);
        }

        // Runs after any result, including cancelled ones. A missing or empty persons array
        // becomes {numberOfPersons, 0, 0}, for example {2, 0, 0} with the default, and the label
        // is updated at once.
        if (staysFilter.getNumberOfPersonsArray() == null || staysFilter.getNumberOfPersonsArray().length == 0) {
            staysFilter.setNumberOfPersonsArray(new int[]{numberOfPersons, 0, 0});
            staySearchNumberOfPersons.setText(getResources().getQuantityString(R.plurals.stay_search_number_of_persons, numberOfPersons, numberOfPersons));
        }

        // Persists after every result, so the initValues call in the following onResume reads
        // these values back.
        StaysFilter.setToSharedPreferences(staysFilter, getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen through FireBaseUtils each time it becomes visible.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RECHERCHE_SEJOUR);
        // Redraws from the saved filter on every resume, including the first after onCreate and
        // each return from a picker.
        initValues();
    }

    private void initViews() {
        staySearchDestination = findViewById(R.id.stay_search_destination);
        staySearchDate = findViewById(R.id.stay_search_date);
        staySearchNumberOfPersons = findViewById(R.id.stay_search_number_of_persons);
        staySearchCriteria = findViewById(R.id.content_stay_search_criteria);
        staySearchDestinationDelete = findViewById(R.id.stay_search_destination_delete);
        staySearchDateDelete = findViewById(R.id.stay_search_date_delete);
    }

    private void initListeners() {
        findViewById(R.id.stay_search_destination_foreground).setOnClickListener(this);
        staySearchDestinationDelete.setOnClickListener(this);
        findViewById(R.id.stay_search_date_foreground).setOnClickListener(this);
        staySearchDateDelete.setOnClickListener(this);
        findViewById(R.id.stay_search_number_of_persons_foreground).setOnClickListener(this);
        findViewById(R.id.stay_search_button).setOnClickListener(this);
    }

    private void initValues() {

        // Replaces staysFilter with the stored copy. When none is stored, the fields keep their
        // current values, such as the default of 2 persons.
        staysFilter = StaysFilter.getFromSharedPreferences(getApplicationContext());

        if (staysFilter != null) {
            destination = staysFilter.getDestination();
            centerId = staysFilter.getCenterId();
            centerName = staysFilter.getCenterName();
            dateStart = staysFilter.getDateStart();
            dateEnd = staysFilter.getDateEnd();
            numberOfPersons = staysFilter.getNumberOfPersons();
        }

        if (destination != null) {
            staySearchDestination.setText(destination);
            staySearchDestinationDelete.setVisibility(View.VISIBLE);
        } else {
            staySearchDestination.setText(null);
            staySearchDestinationDelete.setVisibility(View.GONE);
        }

        // A stored start date before today, as judged by StaysFilter.isDateStartBeforeToday, is
        // replaced by a fresh default range, which getDefaultDate also saves.
        if (dateStart != null && StaysFilter.isDateStartBeforeToday(dateStart)) {
            String defaultDate = getDefaultDate();
            staySearchDate.setText(defaultDate);
        } else if (dateStart != null) {
            // Formats the start and end into one label, relying on dateEnd being set whenever
            // dateStart is.
            String dateText = simpleDateFormat.format(dateStart) + " - " + simpleDateFormat.format(dateEnd) + ".";
            staySearchDate.setText(dateText);
            staySearchDateDelete.setVisibility(View.VISIBLE);
        } else {
            staySearchDate.setText(null);
            staySearchDateDelete.setVisibility(View.GONE);
        }
        Log.d(TAG, "initValues: " + dateStart);
        Log.d(TAG, "initValues: " + dateEnd);

        // getQuantityString picks the plural form from numberOfPersons and also inserts the number
        // into the text.
        staySearchNumberOfPersons.setText(getResources().getQuantityString(R.plurals.stay_search_number_of_persons, numberOfPersons, numberOfPersons));
    }

    /**
     * Builds the default range: start from DateCalendar.getDefaultCalendar(), end seven days
     * later. Calendar.add normalises overflow, so a start on the 28th of a 31-day month ends on
     * the 4th of the next. It saves the filter, syncs dateStart and dateEnd, and returns the label
     * text.
     */
    private String getDefaultDate() {
        Calendar defaultCalendar = DateCalendar.getDefaultCalendar();

        if (staysFilter == null) {
            staysFilter = new StaysFilter();
        }

        staysFilter.setDateStart(defaultCalendar.getTime());
        defaultCalendar.add(Calendar.DAY_OF_MONTH, 7);
        staysFilter.setDateEnd(defaultCalendar.getTime());
        StaysFilter.setToSharedPreferences(staysFilter, getApplicationContext());

        dateStart = staysFilter.getDateStart();
        dateEnd = staysFilter.getDateEnd();

        return simpleDateFormat.format(staysFilter.getDateStart()) + " - " + simpleDateFormat.format(staysFilter.getDateEnd()) + ".";
    }

    /**
     * Scrolling up collapses the criteria area; scrolling down expands it again.
     */
    @Override
    public void onStaySearchRecyclerViewScrolledToUp() {
        hideSearchArea(true);
    }

    @Override
    public void onStaySearchRecyclerViewScrolledToDown() {
        hideSearchArea(false);
    }

    private void hideSearchArea(boolean hide) {
        // Expanded height is a fixed 300dp converted to pixels. Collapsed is 0.
        float px300dp = Utils.convertDpToPixel(300);
        // Height 0 counts as collapsed, and the animation starts only when the current state
        // differs from the requested one. For example, hide=true with a non-zero height animates
        // 300dp to 0, while hide=true with height 0 does nothing.
        if ((staySearchCriteria.getHeight() == 0) != hide) {
            getToggleAnimation(staySearchCriteria, (hide ? (int) px300dp : 0),
                    (!hide ? ((int) px300dp) : 0)).start();
        }
    }

    /**
     * Builds but does not start a 500 ms animator that writes each animated int into the view's
     * height. The cast needs the view's parent to be a LinearLayout, or it throws
     * ClassCastException.
     */
    private ValueAnimator getToggleAnimation(final View view, int from, int to) {
        ValueAnimator animation = ValueAnimator.ofInt(from, to);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animation.setDuration(500);
        return animation;
    }

    /**
     * Adapter over parallel lists: fragments[i] has title titles[i]. addFragment keeps them the
     * same length.
     */
    class StayFragmentPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public StayFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in onCreate rather than building a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Both adds happen in onCreate before setAdapter, so the pager sees the full count from
         * the start.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
