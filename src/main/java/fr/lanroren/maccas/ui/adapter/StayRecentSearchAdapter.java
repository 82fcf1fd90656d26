/*
 * Lists recent stay searches as cards showing a thumbnail, the stay name, a date range and a
 * person count, and reports thumbnail taps to a listener by adapter position. Binding reads each
 * Stay by position, builds the thumbnail URI by inserting the stay's thumbnail value into a fixed
 * media path, and hands that URI to Utils.loadImage.
 */
package fr.lanroren.maccas.ui.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StayRecentSearchAdapter extends RecyclerView.Adapter<StayRecentSearchAdapter.StayViewHolder> {

    private static final String TAG = "StayRecentSearchAdapter";

    /**
     * Read by position at bind time; a null list counts as empty.
     */
    private List<Stay> stays;

    /**
     * Must be non-null, because the thumbnail click handler calls it without a check.
     */
    private OnStayRecentSearchAdapterListener mListener;

    public StayRecentSearchAdapter(List<Stay> stays, OnStayRecentSearchAdapterListener mListener) {
        this.stays = stays;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public StayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_stay_recent_search, parent, false);
        return new StayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder: position " + position);

        Stay stay = stays.get(position);

        Log.d(TAG, "onBindViewHolder: " + stay);

        // String.format inserts the thumbnail value as it is, with no encoding, as the last path
        // segment.
        Uri uri = Uri.parse(String.format("https://media-host.example/media/sejour/%s", stay.getThumbnail()));
        Utils.loadImage(holder.thumbnail.getContext(), holder.thumbnail, uri);

        holder.name.setText(stay.getName());
        Log.d(TAG, "onBindViewHolder: stay name " + stay.getName());

        // Day and short month only, such as "05 Mar" in an English locale; the start date passes
        // through Utils.getStayStartDate first, while the end date is formatted directly.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

        String startDateText = simpleDateFormat.format(Utils.getStayStartDate(stay.getStartDate()));
        String endDateText = simpleDateFormat.format(stay.getEndDate());

        holder.date.setText(holder.date.getContext().getString(R.string.stay_recent_search_from_to,
                startDateText, endDateText));

        // The count is a boxed value: null falls back to a plain "0" instead of the plural string,
        // and a non-null count is unboxed both to pick the plural form and as the formatted
        // number.
        if (stay.getNumberOfPersons() != null) {
            String textNumberOfPersons = holder.numberOfPersons.getContext().getResources().
                    getQuantityString(R.plurals.zero_number, stay.getNumberOfPersons(), stay.getNumberOfPersons());
            holder.numberOfPersons.setText(textNumberOfPersons);
        } else {
            holder.numberOfPersons.setText("0");
        }


    }

    @Override
    public int getItemCount() {
        return stays != null ? stays.size() : 0;
    }

    public interface OnStayRecentSearchAdapterListener {
        void onRecentSearchStayThumbnailClick(int position);
    }

    public class StayViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView name;
        private TextView date;
        private TextView numberOfPersons;

        private Stay stay;

        public StayViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.list_item_recent_search_stay_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives only the adapter position at click time, not the Stay
                    // itself.
                    mListener.onRecentSearchStayThumbnailClick(getAdapterPosition());
                }
            });

            name = itemView.findViewById(R.id.list_item_recent_search_stay_name);
            date = itemView.findViewById(R.id.list_item_recent_search_stay_date);
            numberOfPersons = itemView.findViewById(R.id.list_item_recent_search_stay_number_of_persons);
        }
    }


}
