/*
 * Runs a stay search built from the launching intent, or from the last search saved in preferences
 * when the intent carries neither destination nor start date, and shows the results as a
 * two-column list or as map markers. initValues collects the criteria, saves or restores them,
 * builds the request body and starts the call. callApi handles the reply: only after a non-null
 * body does it wire the listeners, build the three filter panels, set the list adapter and request
 * the map, so the map callbacks find the stays already loaded. A null body walks a fallback
 * ladder: a wider period, then a search without destination, then a final no-availability message.
 * Each retry edits the intent and re-enters initValues. Filter choices from the panels and the
 * handicapped toggle go through filterStays into the list adapter's filter.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayBody;
import fr.lanroren.maccas.model.StayEnvironmentResponse;
import fr.lanroren.maccas.model.StayEquipmentResponse;
import fr.lanroren.maccas.model.StayResponse;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.adapter.StayEnvironmentFilterAdapter;
import fr.lanroren.maccas.ui.adapter.StayEquipmentFilterAdapter;
import fr.lanroren.maccas.ui.adapter.StayListAdapter;
import fr.lanroren.maccas.ui.adapter.StayTypeOfAccommodationFilterAdapter;
import fr.lanroren.maccas.ui.components.CustomSupportMapFragment;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;
import fr.lanroren.maccas.util.DateCalendar;
import fr.lanroren.maccas.util.Email;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.StayUtil;
import fr.lanroren.maccas.util.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for the filter toggles, click targets, map readiness and list
 * item actions, so every callback below shares the fields declared here.
 */
public class StayListActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, StayListAdapter.OnStayListListener {

    private static final String TAG = "StayListActivity";


    /**
     * Filter name sent by the handicapped toggle; it goes into filterNames like any name coming
     * from the filter panels.
     */
    private static final String PMR_FILTER_PROPERTY_METIER = "PMR";

    private ImageView displayModeButton;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private FrameLayout frameLayout;

    private ToggleButton stayListFilterEnvironment;
    private ToggleButton stayListFilterTypeOfAccommodation;
    private ToggleButton stayListFilterEquipment;
    private ToggleButton stayListFilterEquipmentHandicappedToggleButton;
    private RecyclerView stayListFilterEnvironmentForeground;
    private RecyclerView stayListFilterTypeOfAccommodationForeground;
    private RecyclerView stayListFilterEquipmentForeground;
    private ConstraintLayout stayListFilterEquipmentHandicappedConstraintLayout;
    private TextView stayListFilterEnvironmentForegroundClose;
    private TextView stayListFilterTypeOfAccommodationForegroundClose;
    private TextView stayListFilterEquipmentForegroundClose;

    private View contentNoAvailabilityFoundFromDestination;
    private View contentNoAvailabilityFoundFromCenter;
    private View contentNoAvailabilityFoundFromRequestedPeriod;

    private TextView noAvailabilityFoundFromDestination;
    private TextView noAvailabilityFoundFromCenter;

    private TextView noResultMatchCriteriaTextView;

    /**
     * The search in flight, kept so releaseObjects can cancel it; each retry through initValues
     * replaces it with a new call.
     */
    private Call call;

    /**
     * Stays from the last successful search; map markers, thumbnail clicks, favorite and email
     * actions all index into or iterate over this list.
     */
    private List<Stay> stays = new ArrayList<>();

    /**
     * False while the list is shown, true while the map is shown.
     */
    private boolean displayModeToggle = false;

    private String destination = null;

    private String centerId = null;

    private String centerName = null;

    private Date dateStart = null;

    private Date dateEnd = null;

    /**
     * Defaults used until the intent or saved preferences supply a count; initValues never resets
     * them, so a count from an earlier call survives when a later intent omits it.
     */
    private Integer numberOfPersonsAdult = 1;

    private Integer numberOfPersonsChild = 0;

    /**
     * First rung of the no-result ladder: set once the user has accepted a search over a period
     * widened by 45 days.
     */
    private boolean hasNotFoundFromDestination;

    /**
     * Second rung: set once the user has accepted a search without destination; with both flags
     * set, a further empty reply shows the requested-period message.
     */
    private boolean hasNotFoundFromCenter;

    /**
     * Names of the active filters in the order they were checked; a name is removed only when its
     * checkbox is unchecked.
     */
    private List<String> filterNames = new ArrayList<>();

    private GoogleMap googleMap;

    private CustomSupportMapFragment customSupportMapFragment;

    private NestedScrollView nestedScrollView;

    /**
     * Both fallback flags start false so the first empty reply offers the widened-period retry;
     * views must be bound in initViews before initValues touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_list);
        setSupportActionBar(findViewById(R.id.toolbar));

        TextView title = findViewById(R.id.app_bar_title_activity);
        title.setText(getString(R.string.title_activity_stay_list));
        hasNotFoundFromDestination = false;
        hasNotFoundFromCenter = false;
        initViews();
        initValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen on every resume, not only on first creation.
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RESULTAT_RECHERCHE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending search so its callback does not show an error dialog; onDestroy
        // calls the same method again.
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseObjects();
    }

    /**
     * The three panel toggles react to any state change and decide by the panel's current
     * visibility, not by isChecked, so opening one panel hides the other two and their close
     * labels. The handicapped row is shown only with the equipment panel.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.stay_list_filter_environment:
                if (stayListFilterEnvironmentForeground.getVisibility() != View.VISIBLE) {
                    stayListFilterEnvironmentForeground.setVisibility(View.VISIBLE);
                    stayListFilterTypeOfAccommodationForeground.setVisibility(View.GONE);
                    stayListFilterEquipmentForeground.setVisibility(View.GONE);
                    stayListFilterEnvironmentForegroundClose.setVisibility(View.VISIBLE);
                    stayListFilterTypeOfAccommodationForegroundClose.setVisibility(View.GONE);
                    stayListFilterEquipmentForegroundClose.setVisibility(View.GONE);
                    stayListFilterEquipmentHandicappedConstraintLayout.setVisibility(View.GONE);
                } else {
                    stayListFilterEnvironmentForeground.setVisibility(View.GONE);
                    stayListFilterEnvironmentForegroundClose.setVisibility(View.GONE);
                }
                // Runs after the visibility change so the list is dimmed while the panel is open
                // and restored once it closes.
                setAlphaRecyclerView(stayListFilterEnvironmentForeground);
                break;
            case R.id.stay_list_filter_type_of_accommodation:
                if (stayListFilterTypeOfAccommodationForeground.getVisibility() != View.VISIBLE) {
                    stayListFilterEnvironmentForeground.setVisibility(View.GONE);
                    stayListFilterTypeOfAccommodationForeground.setVisibility(View.VISIBLE);
                    stayListFilterEquipmentForeground.setVisibility(View.GONE);
                    stayListFilterEnvironmentForegroundClose.setVisibility(View.GONE);
                    stayListFilterTypeOfAccommodationForegroundClose.setVisibility(View.VISIBLE);
                    stayListFilterEquipmentForegroundClose.setVisibility(View.GONE);
                    stayListFilterEquipmentHandicappedConstraintLayout.setVisibility(View.GONE);
                } else {
                    stayListFilterTypeOfAccommodationForeground.setVisibility(View.GONE);
                    stayListFilterTypeOfAccommodationForegroundClose.setVisibility(View.GONE);
                }
                setAlphaRecyclerView(stayListFilterTypeOfAccommodationForeground);
                break;
            case R.id.stay_list_filter_equipment:
                if (stayListFilterEquipmentForeground.getVisibility() != View.VISIBLE) {
                    stayListFilterEnvironmentForeground.setVisibility(View.GONE);
                    stayListFilterTypeOfAccommodationForeground.setVisibility(View.GONE);
                    stayListFilterEquipmentForeground.setVisibility(View.VISIBLE);
                    stayListFilterEnvironmentForegroundClose.setVisibility(View.GONE);
                    stayListFilterTypeOfAccommodationForegroundClose.setVisibility(View.GONE);
                    stayListFilterEquipmentForegroundClose.setVisibility(View.VISIBLE);
                    stayListFilterEquipmentHandicappedConstraintLayout.setVisibility(View.VISIBLE);
                } else {
                    stayListFilterEquipmentForeground.setVisibility(View.GONE);
                    stayListFilterEquipmentForegroundClose.setVisibility(View.GONE);
                    stayListFilterEquipmentHandicappedConstraintLayout.setVisibility(View.GONE);
                }
                setAlphaRecyclerView(stayListFilterEquipmentForeground);
                break;
            case R.id.stay_list_filter_equipment_handicapped_toggle_button:
                // The handicapped toggle filters directly; unchecking the equipment toggle then
                // closes its panel, because that state change reaches the equipment case above.
                filterStays(buttonView.isChecked(), PMR_FILTER_PROPERTY_METIER);
                stayListFilterEquipment.setChecked(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Apart from the display mode switch, these targets either retry the search or flip a
        // panel toggle and let onCheckedChanged do the showing and hiding.
        switch (v.getId()) {
            case R.id.no_availability_found_from_destination:
                // First fallback: the end date moves 45 days later, so a search ending 10 days
                // after its start now ends 55 days after it. It is written back to the intent
                // because initValues reads the dates from there and would otherwise undo the
                // change.
                if (dateEnd != null) {
                    // Widen the requested period by 45 days and search again
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateEnd);
                    cal.add(Calendar.DATE, 45);
                    dateEnd = cal.getTime();
                    getIntent().putExtra("dateEnd", dateEnd);
                }
                // Set before initValues so a further empty reply moves to the next rung of the
                // ladder in callApi.
                hasNotFoundFromDestination = true;
                initValues();
                break;
            // Second fallback: drop the destination and search again. It is removed from the
            // intent because initValues re-reads every criterion from there.
            case R.id.no_availability_found_from_center:
                getIntent().removeExtra("destination");
                hasNotFoundFromCenter = true;
                initValues();
                break;
            // Close labels only change the checked state of a toggle; the resulting
            // onCheckedChanged call does the actual hiding. setChecked with the same value
            // triggers no callback.
            case R.id.stay_list_filter_data_environment_foreground_close:
                if (stayListFilterEnvironmentForeground.getVisibility() != View.VISIBLE) {
                    stayListFilterEnvironment.setChecked(true);
                    stayListFilterTypeOfAccommodation.setChecked(false);
                    stayListFilterEquipment.setChecked(false);
                } else {
                    stayListFilterEnvironment.setChecked(false);
                }
                break;
            case R.id.stay_list_filter_data_type_of_accommodation_foreground_close:
                if (stayListFilterTypeOfAccommodation.getVisibility() != View.VISIBLE) {
                    stayListFilterTypeOfAccommodation.setChecked(true);
                    stayListFilterEnvironment.setChecked(false);
                    stayListFilterEquipment.setChecked(false);
                } else {
                    stayListFilterTypeOfAccommodation.setChecked(false);
                }
                break;
            case R.id.stay_list_filter_data_equipment_foreground_close:
                if (stayListFilterEquipment.getVisibility() != View.VISIBLE) {
                    stayListFilterEquipment.setChecked(true);
                    stayListFilterEnvironment.setChecked(false);
                    stayListFilterTypeOfAccommodation.setChecked(false);
                } else {
                    stayListFilterEquipment.setChecked(false);
                }
                break;
            case R.id.stay_list_display_mode:
                // Switches between list and map; see displayModeToggle.
                displayModeToggle();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for onMapLoaded; markers are added only once tiles are loaded so the camera can be
        // fitted to their bounds.
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // With no stays the map is left untouched, since LatLngBounds.Builder cannot build bounds
        // from zero points.
        if (stays.size() > 0) {
            List<Marker> markers = new ArrayList<>();
            for (Stay stay : stays) {
                // Coordinates arrive as strings and are converted through Utils; each stay becomes
                // one marker carrying the stay as its tag, read back when the info window is
                // built.
                double latitude = Utils.getDoubleFromString(stay.getAddress().getLatitude());
                double longitude = Utils.getDoubleFromString(stay.getAddress().getLongitude());
                Log.d(TAG, "onMapLoaded: latitude " + latitude);
                Log.d(TAG, "onMapLoaded: longitude " + longitude);
                LatLng location = new LatLng(latitude, longitude);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin);

                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(location)
                        .icon(markerIcon));
                marker.setTag(stay);
                markers.add(marker);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // Returning null from getInfoWindow keeps the default window frame and fills only its
            // contents from getInfoContents.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(final Marker marker) {
                    View view = getLayoutInflater().inflate(R.layout.info_window_stay_map, null);
                    final Stay stay = (Stay) marker.getTag();
                    if (stay != null) {
                        // The thumbnail loads asynchronously, while the map draws the info window
                        // once as a static image; MarkerCallback re-opens the window when the
                        // image arrives so it is drawn again with the picture.
                        Uri imageUri = Uri.parse(String.format("https://media.example/media/sejour/%s", stay.getThumbnail()));
                        ImageView imageView = view.findViewById(R.id.list_item_stay_map_thumbnail);
                        TextView textView = view.findViewById(R.id.list_item_stay_map_name);
                        textView.setText(stay.getName());
                        RequestBuilder<Drawable> pendingRequestBuilder = Glide.with(StayListActivity.this)
                                .load(imageUri)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                        pendingRequestBuilder
                                .placeholder(R.drawable.img_header)
                                .listener(new MarkerCallback(marker))
                                .into(imageView);
                        // The click listener is replaced each time a window's contents are built,
                        // so a click opens the detail screen of the stay whose window was built
                        // most recently, which is the one on screen.
                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                Intent intent = new Intent(StayListActivity.this, StayDetailActivity.class);
                                intent.putExtra("stay", stay);
                                startActivity(intent);
                            }
                        });
                    }
                    return view;
                }
            });

            // Fits all markers to the full screen size with padding of 12% of the width; on a
            // 1080-pixel-wide screen that is 129 pixels, since 129.6 is truncated by the cast.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.12)));
        }
    }

    /**
     * Looks up every view once; the filter panels are three-column grids and the stay list a
     * two-column grid.
     */
    private void initViews() {
        displayModeButton = findViewById(R.id.stay_list_display_mode);
        progressBar = findViewById(R.id.stayListProgressBar);

        stayListFilterEnvironment = findViewById(R.id.stay_list_filter_environment);
        stayListFilterTypeOfAccommodation = findViewById(R.id.stay_list_filter_type_of_accommodation);
        stayListFilterEquipment = findViewById(R.id.stay_list_filter_equipment);
        stayListFilterEquipmentHandicappedToggleButton = findViewById(R.id.stay_list_filter_equipment_handicapped_toggle_button);

        stayListFilterEnvironmentForeground = findViewById(R.id.stay_list_filter_data_environment_foreground);
        stayListFilterEnvironmentForeground.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        stayListFilterTypeOfAccommodationForeground = findViewById(R.id.stay_list_filter_data_type_of_accommodation_foreground);
        stayListFilterTypeOfAccommodationForeground.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        stayListFilterEquipmentForeground = findViewById(R.id.stay_list_filter_data_equipment_foreground);
        stayListFilterEquipmentForeground.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));

        stayListFilterEquipmentHandicappedConstraintLayout = findViewById(R.id.stay_list_filter_equipment_handicapped_constraint_layout);

        stayListFilterEnvironmentForegroundClose = findViewById(R.id.stay_list_filter_data_environment_foreground_close);
        stayListFilterTypeOfAccommodationForegroundClose = findViewById(R.id.stay_list_filter_data_type_of_accommodation_foreground_close);
        stayListFilterEquipmentForegroundClose = findViewById(R.id.stay_list_filter_data_equipment_foreground_close);

        recyclerView = findViewById(R.id.content_stay_list_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

        contentNoAvailabilityFoundFromDestination = findViewById(R.id.content_stay_list_no_availability_found_from_destination);
        noAvailabilityFoundFromDestination = findViewById(R.id.no_availability_found_from_destination);
        // Both fallback labels route to onClick, which retries the search with relaxed criteria.
        noAvailabilityFoundFromDestination.setOnClickListener(this);

        contentNoAvailabilityFoundFromCenter = findViewById(R.id.content_stay_list_no_availability_found_from_center);
        noAvailabilityFoundFromCenter = findViewById(R.id.no_availability_found_from_center);
        noAvailabilityFoundFromCenter.setOnClickListener(this);

        contentNoAvailabilityFoundFromRequestedPeriod = findViewById(R.id.content_stay_list_no_availability_found_from_requested_period);

        nestedScrollView = findViewById(R.id.stay_list_nested_scroll_view);
        frameLayout = findViewById(R.id.content_stay_list_frame_layout_map_view);
        customSupportMapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.content_stay_list_fragment_map_view);
        if (customSupportMapFragment != null) {
            // While the map is touched, the scroll view is told not to intercept the event, so
            // drags pan the map instead of scrolling the page.
            customSupportMapFragment.setListener(new CustomSupportMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    /**
     * Called from callApi after each successful reply rather than at creation, so filter and map
     * callbacks only fire once stays and the list adapter exist. filterStays casts the list
     * adapter and would fail before that. Repeated successful searches register the same listeners
     * again and request the map again.
     */
    private void initListeners() {
        displayModeButton.setOnClickListener(this);
        stayListFilterEnvironment.setOnCheckedChangeListener(this);
        stayListFilterTypeOfAccommodation.setOnCheckedChangeListener(this);
        stayListFilterEquipment.setOnCheckedChangeListener(this);
        stayListFilterEquipmentHandicappedToggleButton.setOnCheckedChangeListener(this);
        stayListFilterEnvironmentForegroundClose.setOnClickListener(this);
        stayListFilterTypeOfAccommodationForegroundClose.setOnClickListener(this);
        stayListFilterEquipmentForegroundClose.setOnClickListener(this);
        // Leads to onMapReady and then onMapLoaded, which draw markers from the stays field
        // already filled by the reply.
        customSupportMapFragment.getMapAsync(this);
    }

    /**
     * Reads the search criteria from the intent, so onClick retries must edit the intent before
     * calling this.
     */
    private void initValues() {
        Intent intent = getIntent();
        destination = intent.getStringExtra("destination");
        centerId = intent.getStringExtra("centerId");
        centerName = intent.getStringExtra("centerName");
        dateStart = (Date) intent.getSerializableExtra("dateStart");
        dateEnd = (Date) intent.getSerializableExtra("dateEnd");
        int[] numberOfPersons = intent.getIntArrayExtra("numberOfPersons");
        // The array holds adults then children; a zero or missing entry keeps the field's current
        // value. For example {2, 0} sets two adults and leaves the child count unchanged, which is
        // 0 on a first search.
        if (numberOfPersons != null && numberOfPersons.length >= 1 && numberOfPersons[0] != 0) {
            numberOfPersonsAdult = numberOfPersons[0];
            if (numberOfPersons.length >= 2 && numberOfPersons[1] != 0) {
                numberOfPersonsChild = numberOfPersons[1];
            }
        }

        StayApi stayApi = Api.getClient(this).create(StayApi.class);
        User user = User.getFromSharedPreferences(getApplicationContext());
        SharedPreferences sharedPreferences = getSharedPreferences("stay", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // Neither destination nor start date in the intent means the screen was opened without
        // criteria, so the last saved search is restored; otherwise the current criteria overwrite
        // the saved ones. Dates are stored as Gson JSON strings, since preferences hold no Date
        // type.
        if (destination == null && dateStart == null) {
            destination = sharedPreferences.getString("destination", "");
            centerId = sharedPreferences.getString("centerId", "");
            centerName = sharedPreferences.getString("centerName", "");
            dateStart = gson.fromJson(sharedPreferences.getString("dateStart", ""), Date.class);
            dateEnd = gson.fromJson(sharedPreferences.getString("dateEnd", ""), Date.class);
            numberOfPersonsAdult = sharedPreferences.getInt("numberOfPersonsAdult", 1);
            numberOfPersonsChild = sharedPreferences.getInt("numberOfPersonsChild", 0);
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("destination", destination);
            editor.putString("centerId", centerId);
            editor.putString("centerName", centerName);
            editor.putString("dateStart", gson.toJson(dateStart));
            editor.putString("dateEnd", gson.toJson(dateEnd));
            editor.putInt("numberOfPersonsAdult", numberOfPersonsAdult);
            editor.putInt("numberOfPersonsChild", numberOfPersonsChild);
            editor.apply();
        }

        StayBody stayBody = new StayBody();
        // The center id is sent only together with a destination; dates are sent only when both
        // are present, after passing through DateCalendar.setDefaultDate.
        if (destination != null) {
            stayBody.setDestination(destination);
            stayBody.setCenterId(centerId);
        }
        if (dateStart != null && dateEnd != null) {
            dateStart = DateCalendar.setDefaultDate(dateStart);
            dateEnd = DateCalendar.setDefaultDate(dateEnd);
            stayBody.setStartDate(dateStart);
            stayBody.setEndDate(dateEnd);
        }
        stayBody.setAdults(numberOfPersonsAdult);
        stayBody.setChildren(numberOfPersonsChild);

        // All three no-result messages are hidden before each search so that at most one, chosen
        // by callApi, is visible afterwards.
        contentNoAvailabilityFoundFromDestination.setVisibility(View.GONE);
        contentNoAvailabilityFoundFromCenter.setVisibility(View.GONE);
        contentNoAvailabilityFoundFromRequestedPeriod.setVisibility(View.GONE);
        // The user's token and device id come from preferences and go with every search.
        call = stayApi.searchStays(user.getToken(), user.getDeviceId(), stayBody);
        callApi();

        // The labels are filled after the call is queued; the reply arrives later, so they are set
        // before any message can become visible.
        noAvailabilityFoundFromDestination.setText(getString(R.string.no_availability_found_from_destination, destination));
        noAvailabilityFoundFromCenter.setText(getString(R.string.no_availability_found_from_center, centerName));
    }

    /**
     * Shows the progress bar until a reply or failure arrives; both paths hide it again.
     */
    private void callApi() {
        showProgressBar(true);
        call.enqueue(new Callback<StayResponse>() {
            @Override
            public void onResponse(Call<StayResponse> call, Response<StayResponse> response) {
                Log.d(TAG, "onResponse: " + response);
                if (response.isSuccessful()) {
                    StayResponse stayResponse = response.body();
                    if (stayResponse != null) {
                        // Replaces the stay list as a whole; the following order matters, since
                        // filter callbacks and the adapter depend on the stays and listeners set
                        // here.
                        stays = stayResponse.getStays();
                        Log.d(TAG, "onResponse: stays size " + stays.size());

                        initListeners();
                        initFilters(stayResponse);
                        recyclerView.setAdapter(new StayListAdapter(stays, getApplicationContext(), StayListActivity.this));

                        saveSearches(stays);
                    } else if (!hasNotFoundFromDestination) {
                        contentNoAvailabilityFoundFromDestination.setVisibility(View.VISIBLE);
                    } else if (hasNotFoundFromDestination && !hasNotFoundFromCenter) {
                        contentNoAvailabilityFoundFromCenter.setVisibility(View.VISIBLE);
                    } else if (hasNotFoundFromDestination && hasNotFoundFromCenter) {
                        contentNoAvailabilityFoundFromRequestedPeriod.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx reply shows a generic error dialog and leaves the previous results
                    // on screen.
                    new ErrorUnsuccessfulFragment().show(getFragmentManager(), null);
                }
                showProgressBar(false);
            }

            @Override
            public void onFailure(Call<StayResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                showProgressBar(false);
                // A cancelled call ends up here too, after releaseObjects cancels it; it gets no
                // dialog, and timeouts get their own dialog.
                if (!call.isCanceled()) {
                    if (t instanceof SocketTimeoutException) {
                        new ErrorTimeoutFragment().show(getFragmentManager(), null);
                    } else {
                        new ErrorUnknownFragment().show(getFragmentManager(), null);
                    }
                }
            }
        });
    }

    /**
     * Stores the whole result list, then records each stay as a recent search, first filling its
     * person count from the saved StaysFilter when the stay has none. The filter is read again on
     * every iteration.
     */
    private void saveSearches(List<Stay> stays) {
        StayUtil.setToSharedPreferencesSearches(stays, getApplicationContext());
        for (Stay stay : stays) {
            StaysFilter staysFilter = StaysFilter.getFromSharedPreferences(getApplicationContext());
            if (stay.getNumberOfPersons() == null && staysFilter != null) {
                stay.setNumberOfPersons(staysFilter.getNumberOfPersons());
            }
            StayUtil.setToSharedPreferencesRecentSearches(stay, getApplicationContext());
        }
    }

    private void showProgressBar(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Safe to call repeatedly; it runs both from onBackPressed and from onDestroy.
     */
    private void releaseObjects() {
        if (call != null) {
            call.cancel();
        }
        showProgressBar(false);
    }

    /**
     * Builds the three panel adapters from the lists in the reply. Each checkbox event updates the
     * active filters and then unchecks the panel toggle, which closes the panel if it was checked.
     */
    private void initFilters(StayResponse stayResponse) {
        final List<StayEnvironmentResponse> stayEnvironmentResponses = stayResponse.getStayEnvironments();
        final List<String> stayTypeOfAccommodationResponses = stayResponse.getTypeOfAccommodations();
        final List<StayEquipmentResponse> stayEquipmentResponses = stayResponse.getStayEquipments();
        final StayEnvironmentFilterAdapter stayEnvironmentFilterAdapter = new StayEnvironmentFilterAdapter(getApplicationContext(), R.layout.list_item_stay_filter, stayEnvironmentResponses);
        stayEnvironmentFilterAdapter.setEventListener(new StayEnvironmentFilterAdapter.StayFilterListener() {
            @Override
            public void onChecked(boolean isChecked, String name) {
                Log.d(TAG, "onChecked: isChecked" + isChecked + ", name" + name);
                filterStays(isChecked, name);
                stayListFilterEnvironment.setChecked(false);
            }
        });
        final StayTypeOfAccommodationFilterAdapter stayTypeOfAccommodationFilterAdapter = new StayTypeOfAccommodationFilterAdapter(getApplicationContext(), R.layout.list_item_stay_filter, stayTypeOfAccommodationResponses);
        stayTypeOfAccommodationFilterAdapter.setEventListener(new StayTypeOfAccommodationFilterAdapter.StayFilterListener() {
            @Override
            public void onChecked(boolean isChecked, String name) {
                Log.d(TAG, "onChecked: isChecked" + isChecked + ", name" + name);
                filterStays(isChecked, name);
                stayListFilterTypeOfAccommodation.setChecked(false);
            }
        });
        final StayEquipmentFilterAdapter stayEquipmentFilterAdapter = new StayEquipmentFilterAdapter(getApplicationContext(), R.layout.list_item_stay_filter, stayEquipmentResponses);
        stayEquipmentFilterAdapter.setEventListener(new StayEquipmentFilterAdapter.StayFilterListener() {
            @Override
            public void onChecked(boolean isChecked, String name) {
                Log.d(TAG, "onChecked: isChecked" + isChecked + ", name" + name);
                filterStays(isChecked, name);
                stayListFilterEquipment.setChecked(false);
            }
        });
        stayListFilterEnvironmentForeground.setAdapter(stayEnvironmentFilterAdapter);
        stayListFilterTypeOfAccommodationForeground.setAdapter(stayTypeOfAccommodationFilterAdapter);
        stayListFilterEquipmentForeground.setAdapter(stayEquipmentFilterAdapter);
    }

    /**
     * The list is at full opacity when the given panel is hidden and at half opacity while it is
     * shown. Only the rows currently laid out are changed.
     */
    private void setAlphaRecyclerView(RecyclerView filterPanel) {
        // Dim the stay list while a filter panel is shown
        boolean value = filterPanel.getVisibility() != View.VISIBLE;
        float alpha = value ? 1.0f : 0.5f;
        int childCount = this.recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = this.recyclerView.getChildAt(i);
            view.setAlpha(alpha);
        }
    }

    /**
     * The button icon shows the mode the next tap switches to: the map icon while the list is
     * shown, the list icon while the map is shown.
     */
    private void displayModeToggle() {
        displayModeToggle = !displayModeToggle;
        int resource = !displayModeToggle ? R.drawable.affichage_mode_map : R.drawable.affichage_liste;
        displayModeButton.setImageDrawable(ContextCompat.getDrawable(this, resource));
        if (displayModeToggle) {
            recyclerView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps filterNames in step with checkbox events, then hands the whole set to the adapter
     * through setToSharedPreferences. The filter constraint is only the name just toggled while
     * any filter is active, or an empty string once none is left. The handicapped state is read
     * from its toggle and passed separately.
     */
    private void filterStays(boolean isChecked, String filterName) {
        if (isChecked) {
            filterNames.add(filterName);
        } else {
            filterNames.remove(filterName);
        }
        StayListAdapter stayListAdapter = (StayListAdapter) recyclerView.getAdapter();
        stayListAdapter.setPmrFilterActivated(stayListFilterEquipmentHandicappedToggleButton.isChecked());
        stayListAdapter.setToSharedPreferences(filterNames);
        Filter filter = stayListAdapter.getFilter();
        if (filterNames.size() > 0) {
            filter.filter(filterName);
        } else {
            filter.filter("");
        }
    }

    /**
     * Glide listener tied to one marker, used to redraw its info window once the thumbnail is
     * ready.
     */
    public class MarkerCallback implements RequestListener<Drawable> {

        Marker marker = null;

        MarkerCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Re-show the info window so it picks up the loaded image
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                marker.showInfoWindow();
            }
            // Returning false lets Glide still put the image into the target view.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.e(TAG, "onLoadFailed: ", e);
            // On failure the placeholder stays in the window; the error is only logged.
            return false;
        }
    }

    @Override
    public void onThumbnailClicked(int position) {
        Intent intent = new Intent(StayListActivity.this, StayDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Stay stay = stays.get(position);
        intent.putExtra("stay", stay);
        intent.putExtra(MaCcasApplication.TRIGGER, StayListActivity.class.getCanonicalName());
        startActivity(intent);
    }

    @Override
    public void onDateClicked(int position) {

    }

    @Override
    public void onFavoriteClicked(int position) {
        Stay stay = stays.get(position);
        if (!StayUtil.hasFromSharedPreferencesFavorites(stay, this)) {
            StayUtil.setToSharedPreferencesFavorites(stay, this);
        } else {
            StayUtil.unsetToSharedPreferencesFavorites(stay, this);
        }
    }

    @Override
    public void onEmailClicked(int position) {
        Stay stay = stays.get(position);
        String subject = stay.getName();
        String textAppLink = "<b><a href=\"http://app.example\">" + getString(R.string.activity_stay_favorites_app_link) + "</a></b>";
        String stayUrl = String.format("http://holidays.example/espace_vacances.php/sejour/fiche/%s/%s/%s", stay.getYear(), stay.getSeason(), stay.getStayCode());
        String textStayUrl = "<br><a href=\"" + stayUrl + "\">" + stayUrl + "</a>";
        Email.startActivity(subject, textAppLink + textStayUrl, this);
    }

    @Override
    public void onNoResultsMatchCriteria() {
        View content = getLayoutInflater().inflate(R.layout.simple_text_view_layout, null);
        TextView textView = content.findViewById(R.id.simple_text_view);
        textView.setText(getString(R.string.no_results_match_criteria));
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(content);
        toast.show();
    }

}
