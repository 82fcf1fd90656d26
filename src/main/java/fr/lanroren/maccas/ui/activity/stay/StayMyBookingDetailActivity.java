/*
 * Displays the details of one existing booking, passed as a serialized "stay" extra: its
 * reference, name, dates, status, amounts and, when available, its payment and participant lists.
 * onCreate loads the booking and finds the views before initValues runs, because initValues reads
 * both. Everything is filled synchronously, so the two progress bars are hidden at the end of
 * initValues whether or not the lists were attached.
 */
package fr.lanroren.maccas.ui.activity.stay;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.model.StayMyBookingDetail;
import fr.lanroren.maccas.ui.adapter.StayMyBookingDetailParticipantAdapter;
import fr.lanroren.maccas.ui.adapter.StayMyBookingDetailPaymentAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StayMyBookingDetailActivity extends AppCompatActivity {
    private static final String TAG = "StayMyBookingDetailActi";
    private ProgressBar progressBarPayments;
    private ProgressBar progressBarParticipants;
    private TextView referenceFile;
    private TextView wordingStay;
    private TextView startDateEndDate;
    private TextView status;
    private TextView totalAmount;
    private TextView amount;
    private StayMyBooking stayMyBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_my_booking_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView appBarTitle = findViewById(R.id.app_bar_title_activity);
        appBarTitle.setText(getString(R.string.title_activity_stay_my_booking_detail));
        // getExtras() is used without a check, so the launching intent must carry extras with a
        // booking under "stay".
        stayMyBooking = (StayMyBooking) getIntent().getExtras().getSerializable("stay");
        initViews();
        initValues();
    }

    private void initViews() {
        progressBarPayments = findViewById(R.id.progressBarPayments);
        progressBarParticipants = findViewById(R.id.progressBarParticipants);
        referenceFile = findViewById(R.id.stay_my_booking_detail_reference_file);
        wordingStay = findViewById(R.id.stay_my_booking_detail_wording_stay);
        startDateEndDate = findViewById(R.id.stay_my_booking_detail_start_date_end_date);
        status = findViewById(R.id.stay_my_booking_detail_status);
        totalAmount = findViewById(R.id.stay_my_booking_detail_total_amount);
        amount = findViewById(R.id.stay_my_booking_detail_amount);
    }

    private void initValues() {
        // Reference file - Stay my booking
        String referenceFileString =
                stayMyBooking.getReferenceFileResalys() != null ?
                        stayMyBooking.getReferenceFileResalys() :
                        stayMyBooking.getReferenceFileResaf();
        referenceFile.setText(referenceFileString);
        // Wording stay - Stay my booking
        wordingStay.setText(stayMyBooking.getName());
        // Start date end date
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both dates use year-month-day with zero padding and are joined with " - ", so the start
        // always comes first.
        String startDateString = simpleDateFormat.format(stayMyBooking.getStartDate());
        String endDateString = simpleDateFormat.format(stayMyBooking.getEndDate());
        startDateEndDate.setText(String.format("%s - %s", startDateString, endDateString));
        // Status - My stay booking
        status.setText(stayMyBooking.getStatus());
        // Total amount - My stay booking
        totalAmount.setText(getString(R.string.stay_my_booking_detail_total_amount_value, stayMyBooking.getTotalAmount()));
        // Amount - My stay booking
        amount.setText(getString(R.string.stay_my_booking_detail_total_amount_value, stayMyBooking.getAmount()));
        // Additional information - My stay booking
        StayMyBookingDetail stayMyBookingDetail = stayMyBooking.getStayMyBookingDetail();
        // Without detail data, both recycler views keep no adapter and stay empty, but the
        // progress bars below are still hidden.
        if (stayMyBookingDetail != null) {
            // Payments - My stay booking detail
            RecyclerView paymentRecyclerView = findViewById(R.id.stay_my_booking_detail_payments);
            paymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            paymentRecyclerView.setAdapter(new StayMyBookingDetailPaymentAdapter(stayMyBookingDetail.getPayments()));
            // Participants - My stay booking detail
            RecyclerView participantRecyclerView = findViewById(R.id.stay_my_booking_detail_participants);
            participantRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            participantRecyclerView.setAdapter(new StayMyBookingDetailParticipantAdapter(stayMyBookingDetail.getParticipants()));
        }
        // Hide progress bar
        progressBarPayments.setVisibility(View.GONE);
        progressBarParticipants.setVisibility(View.GONE);
    }
}
