/*
 * Lists the user's bookings. They come from a shared-preferences cache while it is still valid;
 * otherwise a task built with this activity is executed to fetch them. initValues(List) and
 * progressBar are public, so they can be used from outside the class; the cache path calls
 * initValues(List) directly and then hides the bar itself. Tapping a booking's view action fetches
 * the full stay through Api.getStay using the stored user's token and device id, then opens the
 * stay detail screen or shows a snackbar. The task is cancelled when the user presses back or the
 * activity is destroyed.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.User;
import fr.lanroren.maccas.network.interfaces.RestDelegate;
import fr.lanroren.maccas.network.retrofit.Api;
import fr.lanroren.maccas.ui.adapter.StayMyBookingListAdapter;
import fr.lanroren.maccas.ui.callback.MyBookingListTaskCallback;
import fr.lanroren.maccas.util.FireBaseUtils;

import java.util.List;

public class StayMyBookingListActivity extends AppCompatActivity implements StayMyBookingListAdapter.OnStayMyBookingListInteractionListener {
    private static final String TAG = "StayMyBookingListActivi";
    private MyBookingListTaskCallback myBookingListTaskCallback;
    private RecyclerView recyclerView;
    private TextView bookingCountTextView;
    private TextView noReserevationFoundText1;
    private TextView noReserevationFoundText2;
    /**
     * Public, so code outside this class can show or hide it; inside this class, only the cache
     * path hides it.
     */
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_my_booking_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView appBarTitle = findViewById(R.id.app_bar_title_activity);
        appBarTitle.setText(getString(R.string.title_activity_stay_my_booking_list));
        initViews();
        initValues();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // firebase
        FireBaseUtils.logScreenName(this, FireBaseUtils.Params.ECRAN_MES_RESERVATIONS);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // release objects
        releaseObjects();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // release objects
        releaseObjects();
    }

    private void initViews() {
        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.stay_my_booking_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Text view
        bookingCountTextView = findViewById(R.id.stay_my_booking_list_booking_count);
        // No reservation found
        noReserevationFoundText1 = findViewById(R.id.no_resrevation_found_text_1);
        noReserevationFoundText2 = findViewById(R.id.no_resrevation_found_text_2);
    }

    private void initValues() {
        List<StayMyBooking> stayMyBookings = StayMyBooking.getCacheFromSharedPreferences(getApplicationContext());
        // A missing cache and an expired cache both start a new task. The task is stored in a
        // field so releaseObjects can cancel it later.
        if (stayMyBookings == null || StayMyBooking.hasCacheExpired(getApplicationContext())) {
            myBookingListTaskCallback = new MyBookingListTaskCallback(this);
            myBookingListTaskCallback.execute();
        } else {
            initValues(stayMyBookings);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void initValues(List<StayMyBooking> stayMyBookings) {
        // Needs a non-null list, since size() is read right after the adapter is set.
        recyclerView.setAdapter(new StayMyBookingListAdapter(stayMyBookings, this));
        int nbReserveStays = stayMyBookings.size();
        // The booking count both picks the plural form and fills its placeholder, so counts of 0,
        // 1 and 5 each get their matching entry.
        bookingCountTextView.setText(getResources().getQuantityString(R.plurals.stay_my_booking_list_bookings, nbReserveStays, nbReserveStays));
        bookingCountTextView.setVisibility(View.VISIBLE);
        // Both "no reservation" texts show only when the list is empty.
        noReserevationFoundText1.setVisibility(nbReserveStays == 0 ? View.VISIBLE : View.GONE);
        noReserevationFoundText2.setVisibility(nbReserveStays > 0 ? View.GONE : View.VISIBLE);
    }

    private void releaseObjects() {
        // The task exists only when a fetch was started; on the cache path there is nothing to
        // cancel.
        if (myBookingListTaskCallback != null) {
            myBookingListTaskCallback.cancel(true);
        }
    }

    @Override
    public void onViewStayClick(StayMyBooking stayMyBooking, final StayMyBookingListAdapter.StayViewHolder stayViewHolder) {
        // The row loader is turned on first. Every path below turns it off again: missing stay
        // code, missing credentials, success and error.
        stayViewHolder.showStayLoader(true);
        if (stayMyBooking != null && !TextUtils.isEmpty(stayMyBooking.getStayCode())) {
            User user = User.getFromSharedPreferences(getApplicationContext());
            // The stay is requested only when device id and token are both non-empty; otherwise
            // the user sees a credentials message.
            if (user != null && !TextUtils.isEmpty(user.getDeviceId()) && !TextUtils.isEmpty(user.getToken())) {
               Api.getStay(this, user.getToken(), user.getDeviceId(), stayMyBooking.getStayCode(), new RestDelegate() {
                   @Override
                   public void onSuccess (Object result) {
                       // The result is cast straight to Stay, and a null result is reported as
                       // "stay not found" rather than as an error.
                       Stay stay = (Stay) result;
                       Log.d(TAG, "onResponse: Stay ===>  " + stay);
                       // Start the detail activity
                       if (stay != null) {
                           Intent detailIntent = new Intent(StayMyBookingListActivity.this, StayDetailActivity.class);
                           detailIntent.putExtra("stay", stay);
                           startActivity(detailIntent);
                       } else {
                           showSnackBar(R.string.stay_not_found);
                       }
                       // Ends the loader
                       stayViewHolder.showStayLoader(false);
                   }

                   @Override
                   public void onError (String errorMessage) {
                       // Ends the loader
                       stayViewHolder.showStayLoader(false);
                       // Show snack bar
                       showSnackBar(R.string.error_while_getting_stay);
                   }
               });
            } else {
                // Ends the loader
                stayViewHolder.showStayLoader(false);
                // Show message
                showSnackBar(R.string.user_credentials_empty);
            }
        } else {
            // Ends the loader
            stayViewHolder.showStayLoader(false);
            // Show message
            showSnackBar(R.string.stay_code_empty);
        }
    }

    private void showSnackBar(int messageID) {
        // The snackbar is anchored on the window's root view. The OK action has an empty listener,
        // so tapping it only dismisses the bar.
        Snackbar.make(getWindow().getDecorView().getRootView(), messageID, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();
    }
}
