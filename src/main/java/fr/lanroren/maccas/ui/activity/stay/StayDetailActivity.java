/*
 * Shows the details of one stay and its actions. The stay arrives as the serializable extra
 * "stay", or from saved state after recreation, and is kept in one field that every other method
 * reads. onCreate runs a fixed order. init binds the views first, because setValues, setText,
 * setAdapter and initListeners all write to those views. initListeners wires the buttons and asks
 * for the map, whose marker is placed later in onMapReady. Phone calls and the location layer go
 * through EasyPermissions: a request's answer comes back through onRequestPermissionsResult to
 * onPermissionsGranted or onPermissionsDenied, and the request code tells the two flows apart.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.gtomato.android.ui.widget.CarouselView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StaysFilter;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.adapter.StayCarouselViewAdapter;
import fr.lanroren.maccas.ui.adapter.StayEquipmentAdapter;
import fr.lanroren.maccas.ui.adapter.StayServiceAdapter;
import fr.lanroren.maccas.ui.components.CustomSupportMapFragment;
import fr.lanroren.maccas.util.Email;
import fr.lanroren.maccas.util.FireBaseUtils;
import fr.lanroren.maccas.util.Phone;
import fr.lanroren.maccas.util.StayUtil;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The activity is its own click listener, map-ready callback and permission callback, so the
 * handlers below share the stay and view fields directly.
 */
public class StayDetailActivity extends AppCompatActivity
        implements View.OnClickListener,
        OnMapReadyCallback,
        EasyPermissions.PermissionCallbacks {

    /*-------------------------------------------------------*/
    /*--------------------ATTRIBUTES-ASSETS------------------*/
    /*-------------------------------------------------------*/

    /**
     * TAG
     **/
    private static final String TAG = "StayDetailActivity";

    /**
     * REQUEST_PERMISSION
     **/
    private static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 1;
    /**
     * These request codes are the only way onPermissionsGranted tells a call-phone answer from a
     * location answer, so each flow needs its own distinct value.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 2;

    /*-------------------------------------------------------*/
    /*------------------ATTRIBUTES-GENERIC-------------------*/
    /*-------------------------------------------------------*/

    private Stay stay = null;

    /*-------------------------------------------------------*/
    /*--------------------ATTRIBUTES-VIEWS-------------------*/
    /*-------------------------------------------------------*/

    private CarouselView carousel = null;
    private TextView name = null;
    private TextView date = null;
    private TextView description = null;
    private TextView tourism = null;
    private ImageView addToFavorite;
    private NestedScrollView nestedScrollView;

    private CustomSupportMapFragment supportMapFragment;
    private Button contact;

    private RecyclerView equipmentRecyclerView;
    private TextView equipmentDetail;

    private RecyclerView serviceRecyclerView;
    private TextView serviceDetail;

    private TextView gpsLatitude;
    private TextView gpsLongitude;
    private TextView byRoadDetail;
    private TextView byTrainDetail;
    private TextView numberOfPersons;

    private Button stayDetailCall;
    private Button stayDetailShare;
    private Button stayDetailRoute;
    private Button stayDetailBook;

    /**
     * These flags hold whether each expandable text is open. They start closed and are flipped on
     * each click in onClick.
     */
    private boolean arrowDescriptionToggle = false;
    private boolean arrowTourismToggle = false;

    /**
     * Stays null until onMapReady stores the map that getMapAsync delivers.
     */
    private GoogleMap googleMap;

    /*-------------------------------------------------------*/
    /*----------------------ANDROID-LIFECYCLE-----------------*/
    /*-------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_detail);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Text toolbar
        TextView toolbarTitle = findViewById(R.id.app_bar_title_activity);
        toolbarTitle.setText(getString(R.string.title_activity_stay_list));

        // A saved bundle wins over the intent, so a recreated activity shows the same stay object
        // it saved, not the one in the original extras.
        if (savedInstanceState != null) {
            stay = (Stay) savedInstanceState.getSerializable("stay");
        } else {
            stay = (Stay) getIntent().getExtras().getSerializable("stay");
        }

        // Method in order
        init();
        // setValues must run before setText. setValues may write "0" into the persons view, and
        // setText then replaces it when the stay has a count.
        setValues();
        setText();
        setAdapter();
        // Listeners
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_DETAIL_SEJOUR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "stay" key that onCreate reads back from savedInstanceState.
        outState.putSerializable("stay", stay);
    }

    /*-------------------------------------------------------*/
    /*-----------------------ANDROID-LISTENER----------------*/
    /*-------------------------------------------------------*/

    /**
     * Method to handle the clicks on the favorite button and on the expandable texts
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Favorites always reach this switch. The two text views reach it only if initListeners
        // found more than four lines and attached this listener.
        switch (v.getId()) {
            case R.id.stay_detail_add_to_favorite:
                // Invoke the static method hasFromSharedPreferencesFavorites of StayUtil to know if
                // the stay has a favorite
                if (!StayUtil.hasFromSharedPreferencesFavorites(stay, getApplicationContext())) {
                    // Invoke the static method setToSharedPreferencesFavorites of StayUtil to add a
                    // stay to the shared preference Favorites
                    StayUtil.setToSharedPreferencesFavorites(stay, getApplicationContext());
                    // Once a stay is added, the icon becomes like_inactif, the same icon setValues
                    // picks for a stay already in favorites. A second click only shows the
                    // already-added toast.
                    addToFavorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.like_inactif));
                    Toast.makeText(getApplicationContext(), getString(R.string.stay_detail_favorites_added), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.stay_detail_favorites_already_added), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stay_detail_description:
                arrowDescriptionToggle = !arrowDescriptionToggle;
                int drawable = R.drawable.arrow_down;
                // Collapsed shows 4 lines with a down arrow, expanded up to 50 with an up arrow.
                // Example: the first click turns the flag true, giving 50 lines and arrow_up; the
                // second turns it false, giving 4 lines and arrow_down again.
                int lines = 4;
                if (arrowDescriptionToggle) {
                    drawable = R.drawable.arrow_up;
                    lines = 50;
                }
                description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, drawable));
                description.setMaxLines(lines);
                break;
            // Same open and close logic as the description, with its own flag, so the two texts
            // open and close on their own.
            case R.id.stay_detail_tourism:
                arrowTourismToggle = !arrowTourismToggle;
                int tourismDrawable = R.drawable.arrow_down;
                int tourismLines = 4;
                if (arrowTourismToggle) {
                    tourismDrawable = R.drawable.arrow_up;
                    tourismLines = 50;
                }
                tourism.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, tourismDrawable));
                tourism.setMaxLines(tourismLines);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // With no address, no marker is placed and the map UI settings are left unchanged.
        if (stay.getAddress() != null) {

            try {
                // Any failure while parsing the coordinate strings or adding the marker is caught
                // and logged. The map then shows no marker, but the UI settings below still apply.
                double realLatitude = Utils.getDoubleFromString(stay.getAddress().getLatitude());
                double realLongitude = Utils.getDoubleFromString(stay.getAddress().getLongitude());
                LatLng marker = new LatLng(realLatitude, realLongitude);
                this.googleMap.addMarker(new MarkerOptions().position(marker).title(stay.getName()));
                // The camera jumps straight to the marker at zoom 8.0, with no animation.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 8.0f));
            } catch (Exception e) {
                Log.e(TAG, "onMapReady: ", e);
            }

            // Enable the map zoom controls and gestures
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Zoom buttons and gestures are turned on whenever an address exists, even if the
            // marker step failed.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This replays the dial that dialPhoneNumber could not do before the permission was
        // granted.
        if (requestCode == REQUEST_PERMISSION_CALL_PHONE) {
            // An empty number is passed when there is no address, so the phone-number warning shows.
            Phone.startActivityDial(this, (stay.getAddress() != null) ? stay.getAddress().getPhoneNumber() : "");
        }
        if (requestCode == REQUEST_PERMISSION_ACCESS_FINE_LOCATION) {
            // Re-entering checkLocationPermission now finds the permission granted and turns on
            // the my-location layer. Nothing in this class starts this request first.
            checkLocationPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanently denied permission can no longer be asked for in-app, so the dialog sends
        // the user to the app settings. Any other denial just shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permissions_required)
                    .setRationale(R.string.rationale_ask_again)
                    .setPositiveButton(R.string.rationale_ask_ok)
                    .setNegativeButton(R.string.rationale_ask_cancel)
                    .build()
                    .show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.permission_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    /*-------------------------------------------------------*/
    /*---------------------ANDROID-INITIALIZATION------------*/
    /*-------------------------------------------------------*/

    /**
     * Method to initialize all the views of the current activity
     */
    private void init() {
        carousel = findViewById(R.id.stay_detail_carousel);
        name = findViewById(R.id.stay_detail_name);
        date = findViewById(R.id.stay_detail_date);
        numberOfPersons = findViewById(R.id.stay_detail_number_of_persons);
        addToFavorite = findViewById(R.id.stay_detail_add_to_favorite);
        description = findViewById(R.id.stay_detail_description);
        tourism = findViewById(R.id.stay_detail_tourism);
        nestedScrollView = findViewById(R.id.stay_detail_nested_scroll_view);
        // Cast to the custom fragment type so setListener below is available. If the layout holds
        // no such fragment, this is null.
        supportMapFragment = (CustomSupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_stay_detail_access_fragment_map_view);
        contact = findViewById(R.id.stay_detail_contact);
        equipmentRecyclerView = findViewById(R.id.content_stay_detail_equipment_recycler_view);
        equipmentDetail = findViewById(R.id.content_stay_detail_equipment_detail);
        serviceRecyclerView = findViewById(R.id.content_stay_detail_service_recycler_view);
        serviceDetail = findViewById(R.id.content_stay_detail_service_detail);
        gpsLatitude = findViewById(R.id.content_stay_detail_access_gps_latitude);
        gpsLongitude = findViewById(R.id.content_stay_detail_access_gps_longitude);
        byRoadDetail = findViewById(R.id.content_stay_detail_access_by_road_detail);
        byTrainDetail = findViewById(R.id.content_stay_detail_access_by_train_detail);
        stayDetailCall = findViewById(R.id.stay_detail_call);
        stayDetailShare = findViewById(R.id.stay_detail_share);
        stayDetailRoute = findViewById(R.id.stay_detail_route);
        stayDetailBook = findViewById(R.id.stay_detail_book);

        // Disable ScrollView when touched
        if (supportMapFragment != null) {
            // Asking the scroll view not to intercept lets drags reach the map instead of
            // scrolling the page.
            supportMapFragment.setListener(() -> nestedScrollView.requestDisallowInterceptTouchEvent(true));
        }

        // Contact is disabled when the email is null or empty. With no address, its enabled state
        // stays as the layout sets it.
        if (stay.getAddress() != null) {

            // Email
            String email = stay.getAddress().getEmail();

            // Contact
            contact.setEnabled(!TextUtils.isEmpty(email));
        }
    }

    /**
     * Method to set the data into the views of the current activity for the detail of the stay
     */
    private void setText() {
        // I want my date to be formatted in a specific way, so I used SimpleDateFormat
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Only the start date goes through Utils.getStayStartDate. The end date is formatted as
        // the stay returns it.
        Date arrivalDate = Utils.getStayStartDate(stay.getStartDate());
        Date departureDate = stay.getEndDate();

        String arrivalDateString = simpleDate.format(arrivalDate);
        String departureDateString = simpleDate.format(departureDate);

        // Both dates use the pattern dd MMM yyyy in the device locale. They are joined by a hyphen
        // with no spaces around it.
        date.setText(arrivalDateString + "-" + departureDateString);
        name.setText(stay.getName());

        // Equipment and Capacity
        equipmentDetail.setText(stay.getEquipmentDetail());

        // Service
        serviceDetail.setText(stay.getServiceDetail());

        // Number of people
        if (stay.getNumberOfPersons() != null) {
            // The first count picks the plural form from the zero_number resource. The second
            // fills the number into that form's format string.
            numberOfPersons.setText(getResources().getQuantityString(R.plurals.zero_number, stay.getNumberOfPersons(), stay.getNumberOfPersons()));
        }

        // Description
        if (stay.getDescription() != null) {
            Log.i("Detail", "description " + stay.getDescription());
            // A description containing the text "Sans restauration" hides the whole description
            // view instead of showing the text.
            if(stay.getDescription().contains("Sans restauration")) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(stay.getDescription());
            }
        }

        // Address
        if (stay.getAddress() != null) {
            gpsLatitude.setText(stay.getAddress().getLatitude());
            gpsLongitude.setText(stay.getAddress().getLongitude());
        }

        // Tourism
        if (stay.getTourismDetail() != null) {
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older devices use the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tourism.setText(Html.fromHtml(stay.getTourismDetail(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tourism.setText(Html.fromHtml(stay.getTourismDetail()));
            }
        }

        // Access
        String accessDetailString = stay.getAccessDetail();
        // With no access text, both the road and train views keep their layout text.
        if (accessDetailString != null) {
            // Select the text after "Route : "
            Matcher findByRoad = Pattern.compile("^(.*)Route : (.*)").matcher(accessDetailString);
            String byRoad = null;
            // Without MULTILINE, ^ anchors to the start of the input, and . never crosses a
            // newline. So "Route : " must be on the first line, and the greedy first group jumps
            // to its last occurrence there. Example: "Train : Gare Route : A7" gives byRoad =
            // "A7".
            if (findByRoad.find()) {
                byRoad = findByRoad.group(2);
                Log.d(TAG, "initValues: byRoad " + byRoad);
            }
            // This is set even when nothing matched, so the road view then gets null. The train
            // view below is only touched on a match.
            byRoadDetail.setText(byRoad);
            // Select the text between "Train : " and "Route"
            Matcher findByTrain = Pattern.compile("Train : (.*?)Route").matcher(accessDetailString);
            // The lazy group stops at the first "Route". Example: "Train : Gare Route : A7" gives
            // "Gare " with its trailing space. If there is no "Route" after "Train : ", nothing
            // matches.
            if (findByTrain.find()) {
                String byTrain = findByTrain.group(1);
                Log.d(TAG, "initValues: train " + byTrain);
                byTrainDetail.setText(byTrain);
            }
        }
    }

    /**
     * Method to set the adapter of the carousel who contains a collection of pictures and to set
     * the adapters of the recyclerviews who contain the equipment and the services of stay
     */
    private void setAdapter() {
        // The carousel adapter gets the whole stay and builds its picture pages from it.
        carousel.setAdapter(new StayCarouselViewAdapter(stay));

        RecyclerView.Adapter equipmentAdapter = new StayEquipmentAdapter(this, stay.getStayEquipments());
        // Both lists scroll horizontally, not reversed, each with its own layout manager, since
        // one manager can belong to only one RecyclerView.
        equipmentRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        equipmentRecyclerView.setAdapter(equipmentAdapter);

        RecyclerView.Adapter serviceAdapter = new StayServiceAdapter(this, stay.getStayServices());
        serviceRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        serviceRecyclerView.setAdapter(serviceAdapter);
    }

    /**
     * Method to set the values for the attribute of the class and the stay attributes if the data is null
     */
    private void setValues() {
        // Get the extras and the saved stays filter
        Bundle extras = getIntent().getExtras();
        // The saved filter is read only to supply a person count when the stay has none.
        StaysFilter staysFilterFromPreferences = StaysFilter.getFromSharedPreferences(getApplicationContext());

        if (extras != null) {
            extras.getString(MaCcasApplication.TRIGGER);
        }

        // Number of persons
        if (stay.getNumberOfPersons() == null && staysFilterFromPreferences != null) {
            stay.setNumberOfPersons(staysFilterFromPreferences.getNumberOfPersons());
        } else {
            // This else also runs when the stay already has a count. In that case setText
            // overwrites the "0" with the plural text. "0" stays only when both the stay count and
            // the saved filter are missing.
            numberOfPersons.setText("0");
        }

        // Favorites
        int ressource = (!StayUtil.hasFromSharedPreferencesFavorites(stay, getApplicationContext()))
                ? R.drawable.like
                : R.drawable.like_inactif;
        // The active like icon means the stay is not in favorites yet, and like_inactif means it
        // already is.
        addToFavorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), ressource));
    }

    private void initListeners() {
        // For debug
        name.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed, so the view's normal handling
            // still runs after the snackbar shows.
            Snackbar.make(getWindow().findViewById(android.R.id.content).getRootView(), "isNeo " + stay.isNeo(), Snackbar.LENGTH_LONG).show();
            return false;
        });

        if (stay.getDescription() != null) {
            // post runs after layout, when getLineCount has a real value. Before that the count is
            // not measured.
            description.post(() -> {
                // The arrow and click listener are added only when the text is longer than four
                // lines. Shorter texts get no toggle at all.
                if (description.getLineCount() > 4) {
                    description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.arrow_down));
                    description.setOnClickListener(this);
                }

            });
        }

        if (stay.getTourismDetail() != null) {
            tourism.post(() -> {
                if (tourism.getLineCount() > 4) {
                    tourism.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.arrow_down));
                    tourism.setOnClickListener(this);
                }
            });
        }

        // Contact
        contact.setOnClickListener(v -> {
            // This repeats the null and empty checks, so a click with no usable email does
            // nothing.
            if (stay.getAddress() != null) {
                // Email
                String email = stay.getAddress().getEmail();
                if (email != null && !email.isEmpty()) {
                    Email.startActivityTo(email, getString(R.string.stay_detail_contact_email_subject), this);
                }
            }
        });

        // Share
        stayDetailShare.setOnClickListener(v -> {
            // Title
            String title =
                    "<b>" + stay.getName() + "</b>";
            // Link
            String link = String.format("http://holidays.example/espace_vacances.php/sejour/fiche/%s/%s/%s", stay.getYear(), stay.getSeason(), stay.getStayCode());
            // The link is used twice, as the href and as the visible text. It follows the bold
            // stay name to form the HTML body.
            String body = String.format("<br><a href=\"%s\">%s</a>", link, link);
            String message = title + body;
            // For HTML email
            Email.startActivity(getString(R.string.stay_detail_share_email_subject, stay.getName()), message, this);
        });

        // Book
        stayDetailBook.setOnClickListener(v -> {
            // The booking screen gets the same stay under the same "stay" key this activity reads.
            Intent intent = new Intent(this, StayMyBookingActivity.class);
            intent.putExtra("stay", stay);
            startActivity(intent);
        });

        // Favorites
        addToFavorite.setOnClickListener(this);

        // Route
        stayDetailRoute.setOnClickListener(v -> showGoogleMaps(stay));

        // Map
        supportMapFragment.getMapAsync(this);

        // Phone
        stayDetailCall.setOnClickListener(v -> dialPhoneNumber());

    }

    /**
     * Method to check permissions on the application
     */
    private void checkLocationPermission() {
        // Permission request, modify your user interface and do more work in case already granted
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // When fine location is granted, the my-location layer is turned on. Otherwise a rationale
        // request is made with code REQUEST_PERMISSION_ACCESS_FINE_LOCATION, answered in
        // onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // This early return fires only when neither fine nor coarse location is granted, which
            // cannot be the case once hasPermissions passed for fine location.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // This uses the map stored by onMapReady.
            googleMap.setMyLocationEnabled(true);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_PERMISSION_ACCESS_FINE_LOCATION, perms)
                    .setRationale(R.string.rationale_ask)
                    .setNegativeButtonText(R.string.rationale_ask_cancel)
                    .setPositiveButtonText(R.string.rationale_ask_ok)
                    .build());
        }
    }

    /**
     * Method to show the application GoogleMaps with the current coordinates of the address
     *
     * @param stay
     */
    private void showGoogleMaps(Stay stay) {
        // Coordinates must exist as non-empty strings. Otherwise the coordinates warning toast
        // shows and no intent is sent.
        if ((stay.getAddress() != null) && !TextUtils.isEmpty(stay.getAddress().getLatitude()) && !TextUtils.isEmpty(stay.getAddress().getLongitude())) {
            // Format: "geo:0,0?q=latitude,longitude"
            Uri uri = Uri.parse("geo:0,0?q=" + Utils.getDoubleFromString(stay.getAddress().getLatitude()) + "," + Utils.getDoubleFromString(stay.getAddress().getLongitude()));
            // The geo URI centers at 0,0 and searches for the parsed numbers. For example,
            // latitude "45.5" and longitude "6.1" give geo:0,0?q=45.5,6.1.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException: ", e);
                // The failure is logged and a toast shown, so the screen stays open when no
                // installed app handles geo URIs.
                Toast.makeText(getApplicationContext(), getString(R.string.warning_google_maps), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.warning_google_maps_coordinates), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to call the phone number of the reservation if the user grant the permission
     */
    private void dialPhoneNumber() {
        String[] perms = {Manifest.permission.CALL_PHONE};
        // With CALL_PHONE granted, the dial happens at once. Otherwise the request is made with
        // code REQUEST_PERMISSION_CALL_PHONE, and onPermissionsGranted dials once the user
        // accepts.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Phone.startActivityDial(this, (stay.getAddress() != null) ? stay.getAddress().getPhoneNumber() : "");
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, perms)
                    .setRationale(R.string.rationale_ask)
                    .setPositiveButtonText(R.string.rationale_ask_ok)
                    .setNegativeButtonText(R.string.rationale_ask_cancel)
                    .build());
        }
    }

}
