/*
 * Lists the payment operations of a booking, with each row showing the date, operation label and
 * amount taken from a StayMyBookingDetailPayment. The rows have no click handling. The list is
 * held by reference, and a null list shows no rows.
 */
package fr.lanroren.maccas.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayMyBookingDetailPayment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StayMyBookingDetailPaymentAdapter
        extends RecyclerView.Adapter<StayMyBookingDetailPaymentAdapter.PaymentViewHolder> {

    private static final String TAG = "StayMyBookingDetailPaym";

    private List<StayMyBookingDetailPayment> stayMyBookingDetailPayments;

    /**
     * Fixed in the constructor; every row inflates this same layout whatever the viewType.
     */
    private int layout;

    public StayMyBookingDetailPaymentAdapter(List<StayMyBookingDetailPayment> stayMyBookingDetailPayments) {
        this.stayMyBookingDetailPayments = stayMyBookingDetailPayments;
        this.layout = R.layout.list_item_stay_my_booking_detail_payment;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(layout, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        StayMyBookingDetailPayment stayMyBookingDetailPayment = stayMyBookingDetailPayments.get(position);

        // A numeric year-month-day pattern, e.g. 3 March 2010 becomes "2010-03-03".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = simpleDateFormat.format(stayMyBookingDetailPayment.getDate());
        holder.date.setText(date);
        holder.operation.setText(stayMyBookingDetailPayment.getOperation());
        // The amount fills a string resource template, so its display format, including any
        // currency sign, is defined in resources.
        holder.amount.setText(holder.amount.getContext().getString(R.string.stay_my_booking_detail_amount_value, stayMyBookingDetailPayment.getAmount()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stayMyBookingDetailPayments != null ? stayMyBookingDetailPayments.size() : 0;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private TextView operation;
        private TextView amount;

        /**
         * Views are looked up once per holder and reused across every bind of that holder.
         */
        public PaymentViewHolder(View view) {
            super(view);

            date = view.findViewById(R.id.list_item_stay_my_booking_detail_payment_date);
            operation = view.findViewById(R.id.list_item_stay_my_booking_detail_payment_operation);
            amount = view.findViewById(R.id.list_item_stay_my_booking_detail_payment_amount);
        }
    }
}
