/*
 * Lists the participants of a booking, with each row showing name, birth date, sex and quality
 * taken directly from a StayMyBookingDetailParticipant. The rows have no click handling. The list
 * is held by reference, and a null list shows no rows.
 */
package fr.lanroren.maccas.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayMyBookingDetailParticipant;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StayMyBookingDetailParticipantAdapter
        extends RecyclerView.Adapter<StayMyBookingDetailParticipantAdapter.ParticipantViewHolder> {

    private static final String TAG = "StayMyBookingDetailPart";

    private List<StayMyBookingDetailParticipant> stayMyBookingDetailParticipants;
    /**
     * Fixed in the constructor and inflated for every row; viewType is ignored, so all rows share
     * one layout.
     */
    private int layout;

    public StayMyBookingDetailParticipantAdapter(List<StayMyBookingDetailParticipant> stayMyBookingDetailParticipants) {
        this.stayMyBookingDetailParticipants = stayMyBookingDetailParticipants;
        this.layout = R.layout.list_item_stay_my_booking_detail_participant;
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(layout, parent, false);
        return new ParticipantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        StayMyBookingDetailParticipant stayMyBookingDetailParticipant = stayMyBookingDetailParticipants.get(position);

        holder.name.setText(stayMyBookingDetailParticipant.getName());

        // A numeric year-month-day pattern, e.g. 3 March 2010 becomes "2010-03-03".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String birthDate = simpleDateFormat.format(stayMyBookingDetailParticipant.getBirthDate());
        holder.date.setText(birthDate);
        holder.sex.setText(stayMyBookingDetailParticipant.getSex());
        holder.quality.setText(stayMyBookingDetailParticipant.getQuality());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stayMyBookingDetailParticipants != null ? stayMyBookingDetailParticipants.size() : 0;
    }

    public class ParticipantViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView date;
        private TextView sex;
        private TextView quality;

        /**
         * Views are looked up once per holder and reused across every bind of that holder.
         */
        public ParticipantViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.list_item_stay_my_booking_detail_participant_name);
            date = view.findViewById(R.id.list_item_stay_my_booking_detail_participant_birth_date);
            sex = view.findViewById(R.id.list_item_stay_my_booking_detail_participant_sex);
            quality = view.findViewById(R.id.list_item_stay_my_booking_detail_participant_quality);
        }
    }
}
