/*
 * Lets the user pick a stay destination from typed suggestions or from recently chosen ones, then
 * returns the choice to the caller. onCreate runs initViews, initValues and initListeners in that
 * order, because the values and listeners need the views found first. initValues fills the recent
 * list from shared preferences. It then either installs the cached regions or starts loadRegions,
 * whose Retrofit callback installs fresh regions and caches them, or falls back to the stale cache
 * and shows an error dialog. Both click listeners end in finishWithDestination, which records the
 * choice as a recent destination before setting the result.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayCenter;
import fr.lanroren.maccas.model.StayCity;
import fr.lanroren.maccas.model.StayRegion;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.ConnectivityException;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.adapter.StaySearchDestinationAdapter;
import fr.lanroren.maccas.ui.components.MaCcasAppCompatAutoCompleteTextView;
import fr.lanroren.maccas.ui.fragment.ErrorConnectivityFragment;
import fr.lanroren.maccas.ui.fragment.ErrorTimeoutFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnknownFragment;
import fr.lanroren.maccas.ui.fragment.ErrorUnsuccessfulFragment;
import fr.lanroren.maccas.ui.interfaces.StayDestination;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Destination picker: regions and centers are suggested while typing, recent destinations are
 * listed below. It returns RESULT_OK with String extras "destination", "centerId" and "centerName";
 * a region gives its name as destination and no center, a center gives its name as destination
 * and centerName, and its id as centerId. Closing returns no result.
 */
public class StaySearchDestinationActivity extends AppCompatActivity {

    private static final String TAG = "StaySearchDestinationAc";

    private MaCcasAppCompatAutoCompleteTextView autoCompleteTextView;
    private ProgressBar progressBar;
    private ListView recentDestinationsListView;

    private StaySearchDestinationAdapter staySearchDestinationAdapter;
    private List<StayCity> recentDestinations;
    /**
     * The pending region request, kept so onDestroy can cancel it; it stays null when the cache
     * was still valid and no request was made.
     */
    private Call<List<StayRegion>> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_search_destination);

        initViews();
        initValues();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_RECHERCHE_SEJOUR_DESTINATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes Retrofit report onFailure with isCanceled true, which loadRegions
        // checks so that no dialog is shown for a finished screen.
        if (call != null) {
            call.cancel();
        }
    }

    private void initViews() {
        autoCompleteTextView = findViewById(R.id.stay_search_destination_autocomplete);
        progressBar = findViewById(R.id.stay_search_destination_progress_bar);
        recentDestinationsListView = findViewById(R.id.stay_search_destination_recent_list);
        // Hands the progress bar to the text view; loadRegions also shows and hides it around the
        // network request.
        autoCompleteTextView.setLoadingIndicator(progressBar);
    }

    private void initValues() {
        // Recent destinations, newest first.
        recentDestinations = StayCity.getFromSharedPreferences(getApplicationContext());
        if (recentDestinations == null) {
            recentDestinations = new ArrayList<>();
        }
        // Only names are shown; the full StayCity objects stay in recentDestinations for the click
        // listener.
        List<String> names = new ArrayList<>();
        for (StayCity stayCity : recentDestinations) {
            names.add(stayCity.getName());
        }
        recentDestinationsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The title is hidden when there is no recent destination, including when none was ever
        // saved and the stored list was null.
        findViewById(R.id.stay_search_destination_recent_title)
                .setVisibility(recentDestinations.isEmpty() ? View.GONE : View.VISIBLE);

        // The cached regions are used until the cache expires; otherwise they are fetched again.
        List<StayRegion> stayRegions = StayRegion.getCacheFromSharedPreferences(getApplicationContext());
        if (stayRegions != null && !StayRegion.hasCacheExpired(getApplicationContext())) {
            setRegions(stayRegions);
        } else {
            // stayRegions is passed on even when it is null (nothing cached) or expired, so it can
            // serve as a fallback if the request fails.
            loadRegions(stayRegions);
        }
    }

    private void initListeners() {
        findViewById(R.id.stay_search_destination_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions come from the adapter installed by setRegions; each item is either a
                // region or a center, told apart by isRegion.
                StayDestination stayDestination = (StayDestination) staySearchDestinationAdapter.getItem(position);
                if (stayDestination.isRegion()) {
                    finishWithDestination(((StayRegion) stayDestination).getName(), null, null);
                } else {
                    StayCenter stayCenter = (StayCenter) stayDestination;
                    finishWithDestination(stayCenter.getName(), stayCenter.getId(), stayCenter.getName());
                }
            }
        });

        recentDestinationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes recentDestinations directly, which works because initValues
                // builds the name list in the same order.
                StayCity stayCity = recentDestinations.get(position);
                // A recent entry returns the center fields it was saved with, so a region chosen
                // earlier comes back with null center fields.
                finishWithDestination(stayCity.getName(), stayCity.getCenterId(), stayCity.getCenterName());
            }
        });
    }

    private void setRegions(List<StayRegion> stayRegions) {
        // setRegions runs at most once per screen: from the valid cache, from the successful
        // response, or from the fallback cache.
        staySearchDestinationAdapter = new StaySearchDestinationAdapter(this, stayRegions);
        autoCompleteTextView.setAdapter(staySearchDestinationAdapter);
    }

    /**
     * Fetches the regions and caches them. On failure the expired cache, if any, is still used.
     */
    private void loadRegions(final List<StayRegion> cachedStayRegions) {
        // Shown for as long as the request runs; both callback branches hide it again.
        progressBar.setVisibility(View.VISIBLE);

        User user = User.getFromSharedPreferences(getApplicationContext());
        StayApi stayApi = Api.getClient(this).create(StayApi.class);
        // The token and device id of the stored user go with the request, and the call is kept in
        // the field for cancellation.
        call = stayApi.getCities(user.getToken(), user.getDeviceId());
        call.enqueue(new Callback<List<StayRegion>>() {
            @Override
            public void onResponse(Call<List<StayRegion>> call, Response<List<StayRegion>> response) {
                Log.d(TAG, "onResponse: " + response);
                progressBar.setVisibility(View.GONE);
                // A successful status with a null body is handled the same way as a non-2xx
                // status.
                if (response.isSuccessful() && response.body() != null) {
                    // The fresh list is cached before it is displayed, so the next opening can
                    // skip the request until the cache expires.
                    StayRegion.setCacheToSharedPreferences(response.body(), getApplicationContext());
                    setRegions(response.body());
                } else {
                    useCacheAfterError(cachedStayRegions);
                    // These dialogs extend the framework DialogFragment, hence the framework
                    // getFragmentManager rather than the support one.
                    new ErrorUnsuccessfulFragment().show(getFragmentManager(), null);
                }
            }

            @Override
            public void onFailure(Call<List<StayRegion>> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                progressBar.setVisibility(View.GONE);
                // A call cancelled on leaving the screen shows no dialog.
                if (!call.isCanceled()) {
                    useCacheAfterError(cachedStayRegions);
                    // ConnectivityException is checked first, then socket timeouts; any other
                    // throwable gets the generic dialog.
                    if (t instanceof ConnectivityException) {
                        new ErrorConnectivityFragment().show(getFragmentManager(), null);
                    } else if (t instanceof SocketTimeoutException) {
                        new ErrorTimeoutFragment().show(getFragmentManager(), null);
                    } else {
                        new ErrorUnknownFragment().show(getFragmentManager(), null);
                    }
                }
            }
        });
    }

    private void useCacheAfterError(List<StayRegion> cachedStayRegions) {
        // With no earlier cache the suggestion adapter stays unset, so typing shows no
        // suggestions.
        if (cachedStayRegions != null) {
            setRegions(cachedStayRegions);
        }
    }

    /**
     * Saves the destination among the recent ones and returns it to the search screen.
     */
    private void finishWithDestination(String destination, String centerId, String centerName) {
        // The choice is stored as a StayCity so that the recent list read in initValues includes
        // it the next time.
        StayCity stayCity = new StayCity();
        stayCity.setName(destination);
        stayCity.setCenterId(centerId);
        stayCity.setCenterName(centerName);
        StayCity.setToSharedPreferences(stayCity, getApplicationContext());

        Intent intent = new Intent();
        intent.putExtra("destination", destination);
        // centerId and centerName are null for a region or a recent region, and the caller then
        // reads null from them.
        intent.putExtra("centerId", centerId);
        intent.putExtra("centerName", centerName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
