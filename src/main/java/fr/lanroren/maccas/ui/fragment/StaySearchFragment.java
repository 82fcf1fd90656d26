/*
 * Shows a two-column grid of stays for one tab given in the fragment arguments: recent searches
 * read from shared preferences, or short-stay offers taken from a cache or from the network. On
 * resume, initValues picks the source and fills the grid, then initListeners reports scrolls at
 * the top of the list to the host activity. Taps on a stay open its detail screen, toggle it as a
 * favorite or start an email about it, each looking up the stay by position in the stays field. A
 * pending network call is cancelled when the fragment detaches.
 */
package fr.lanroren.maccas.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayResponse;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.api.StayApi;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.MaCcasApplication;
import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.ui.adapter.StayListAdapter;
import fr.lanroren.maccas.ui.adapter.StayRecentSearchAdapter;
import fr.lanroren.maccas.util.Email;
import fr.lanroren.maccas.util.StayUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaySearchFragment extends Fragment implements StayListAdapter.OnStayListListener, StayRecentSearchAdapter.OnStayRecentSearchAdapterListener {
    private static final String TAG = "StaySearchFragment";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noResultsText;

    /**
     * Stays null when the host activity does not implement the interface; the scroll listener then
     * reports nothing.
     */
    private OnStaySearchRecyclerViewScrolled recyclerViewScrolledListener;

    /**
     * Kept so onDetach can cancel a request still running.
     */
    private Call call;
    /**
     * The list given to the current adapter; adapter positions index into it in every click
     * handler.
     */
    private List<Stay> stays;

    public StaySearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stay_search, container, false);

        recyclerView = view.findViewById(R.id.content_stay_search_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        progressBar = view.findViewById(R.id.progressBar);
        noResultsText = view.findViewById(R.id.stay_search_no_results);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity receives the scroll callbacks; any other host is only logged.
        if (context instanceof OnStaySearchRecyclerViewScrolled) {
            recyclerViewScrolledListener = (OnStaySearchRecyclerViewScrolled) context;
        } else {
            Log.e(TAG, "onAttach: Parent activity must implement OnStaySearchRecyclerViewScrolled ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // cancel the pending call
        if (call != null) call.cancel();
        // progressBar is set in onCreateView, so this assumes the view was created before detach.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so data is reloaded and the scroll listener is set again each time
        // the fragment comes back.
        initValues();
        initListeners();
    }

    private void initValues() {
        Bundle extras = getArguments();

        // The arguments must hold a "tab" string; any value other than the two below leaves the
        // grid unchanged.
        String tab = extras.getString("tab");
        Log.d(TAG, "initValues: "+tab);

        if(tab.equals("recentSearches")) {
            initRecentSearchesValues();
            noResultsText.setText(getString(R.string.fragment_stay_search_no_recent_searches));
        }

        if(tab.equals("changeOfAir")) {
            stays = StayUtil.getFromSharedPreferencesLessThan30Days(getContext());
            // The cached list is shown only when it exists and has not expired; otherwise it is
            // fetched again.
            if (stays != null && !StayUtil.hasCacheExpiredLessThan30Days(getContext())) {
                showResult(stays);
            } else {
                initStayLessThan30DaysValues();
            }
        }

    }

    private void initStayLessThan30DaysValues() {
        StayApi stayApi = Api.getClient(getActivity()).create(StayApi.class);

        User user = User.getFromSharedPreferences(getContext());

        // The user's token and device id from shared preferences identify the request.
        call = stayApi.getStaysLessThan30Days(user.getToken(), user.getDeviceId());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                Log.d(TAG, "onResponse: "+response);

                if (response.isSuccessful()) {
                    StayResponse stayResponse = (StayResponse) response.body();
                    stays = new ArrayList<>();

                    if (stayResponse != null) {
                        stays = stayResponse.getStays();
                        Log.d(TAG, "onResponse: stays size "+stays.size());
                        // The list shown is the one read back from shared preferences after
                        // saving, not the response list itself.
                        StayUtil.setToSharedPreferencesLessThan30Days(stays, getContext());
                        stays = StayUtil.getFromSharedPreferencesLessThan30Days(getContext());

                        showResult(stays);
                    } else {
                        // A successful response with an empty body shows the no-results text.
                        noResultsText.setVisibility(View.VISIBLE);
                    }
                } else {
                    noResultsText.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);

                // The no-results text is shown for cancelled calls too, but its message is only
                // replaced for calls that were not cancelled.
                noResultsText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // ignore cancelled calls
                if (!call.isCanceled()) {
                    // A timeout gets its own message; every other failure shows the generic error.
                    if (t instanceof SocketTimeoutException) {
                        noResultsText.setText(getContext().getText(R.string.error_timeout));
                    } else {
                        // error case
                        noResultsText.setText(getContext().getText(R.string.error_unknown));
                    }
                }
            }
        });
    }

    private void initRecentSearchesValues(){
            stays = StayUtil.getFromSharedPreferencesRecentSearches(getContext());
            Log.d(TAG, "initRecentSearchesValues: "+stays);
            // A null or empty list shows the no-results text instead of an adapter.
            if(stays != null && stays.size()>0) {
                Log.d(TAG, "initRecentSearchesValues: stays size"+stays.size());
                // Recent searches use their own adapter, which reports thumbnail taps to
                // onRecentSearchStayThumbnailClick.
                StayRecentSearchAdapter stayRecentSearchAdapter = new StayRecentSearchAdapter(stays, this);
                recyclerView.setAdapter(stayRecentSearchAdapter);

                noResultsText.setVisibility(View.GONE);
             } else {
                noResultsText.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
    }

    private void showResult(List<Stay> stays) {

            // The list must not be null; an empty list shows the no-results text and keeps the
            // previous adapter.
            if(stays.size()>0) {
                StayListAdapter stayListAdapter = new StayListAdapter(stays, getContext(), this);
                recyclerView.setAdapter(stayListAdapter);

                noResultsText.setVisibility(View.GONE);
            } else {
                noResultsText.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onThumbnailClicked(int position) {
        // Show stay detail
        Intent staysDetailActivityIntent = new Intent(getActivity(), StayDetailActivity.class);
        // With CLEAR_TOP, an existing detail screen in the task is reused and the activities above
        // it are closed.
        staysDetailActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        staysDetailActivityIntent.putExtra("stay", stays.get(position));
        // Records this fragment as where the detail screen was opened from; the recent-search path
        // does not set this extra.
        staysDetailActivityIntent.putExtra(MaCcasApplication.TRIGGER, StaySearchFragment.class.getCanonicalName());

        getActivity().startActivity(staysDetailActivityIntent);
    }

    @Override
    public void onFavoriteClicked(int position) {
        Stay stay = stays.get(position);

        // avoid duplicate
        if (!StayUtil.hasFromSharedPreferencesFavorites(stay, getActivity())) {
            StayUtil.setToSharedPreferencesFavorites(stay, getActivity());

        } else {
            StayUtil.unsetToSharedPreferencesFavorites(stay, getActivity());
        }
    }

    @Override
    public void onEmailClicked(int position) {
        Stay stay = stays.get(position);

        String subject = stay.getName();
        // The body is HTML: a bold link to the app, then a line break and the stay's page link.
        String appUri = "<b><a href=\"http://app.example\">"+getString(R.string.activity_stay_favorites_app_link)+"</a></b>";
        // The page path is built from the stay's year, season and stay code, in that order.
        String staysUrl = String.format("http://holidays.example/espace_vacances.php/sejour/fiche/%s/%s/%s", stay.getYear(), stay.getSeason(), stay.getStayCode());
        String staysUri = "<br><a href=\""+staysUrl+"\">"+staysUrl+"</a>";

        String body = appUri + staysUri;

        Email.startActivity(subject, body, getActivity());
    }

    @Override
    public void onNoResultsMatchCriteria() {
    }

    @Override
    public void onDateClicked(int position) {
    }

    @Override
    public void onRecentSearchStayThumbnailClick(int position) {
        // Position indexes the recent-searches list loaded in initRecentSearchesValues.
        Stay stay = stays.get(position);

        Intent staysDetailActivityIntent = new Intent(getActivity(), StayDetailActivity.class);
        staysDetailActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        staysDetailActivityIntent.putExtra("stay", stay);

        getActivity().startActivity(staysDetailActivityIntent);
    }

    public void initListeners(){
        // The listener of an earlier resume is dropped first, so one listener reports each scroll.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(recyclerViewScrolledListener!=null){
                    // The cast relies on the GridLayoutManager set in onCreateView. With the first
                    // item visible, scrolling toward the end (dy > 0) reports up, and scrolling
                    // back by more than 20 pixels reports down; for example dy = -10 reports
                    // nothing.
                    if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
                            && dy > 0) {

                        recyclerViewScrolledListener.onStaySearchRecyclerViewScrolledToUp();
                    } else if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0
                            && dy < -20){

                        recyclerViewScrolledListener.onStaySearchRecyclerViewScrolledToDown();
                    }
                }
            }
        });

    }

    /**
     * Implemented by the host activity to react when the top of the grid is scrolled past or
     * returned to.
     */
    public interface OnStaySearchRecyclerViewScrolled {
        void onStaySearchRecyclerViewScrolledToUp();
        void onStaySearchRecyclerViewScrolledToDown();
    }
}
