/*
 * Shows the searchable stay list, where each row has a thumbnail, name, date range, favorite heart
 * and action panel, and forwards every click to the host through OnStayListListener with the row's
 * position. Filtering starts from a copy of the list taken at construction. The Filter reads the
 * search criteria saved as JSON in shared preferences, applies them through
 * StayFilterAndFilterCriteria together with the pmrFilterActivated flag, and replaces the contents
 * of the displayed list in place. Criteria must be stored with setToSharedPreferences before
 * filter() runs for them to count. An empty result clears the list and notifies the listener.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.model.StayFilterAndFilterCriteria;
import fr.lanroren.maccas.model.StayFilterFilterEnvironment;
import fr.lanroren.maccas.model.StayFilterFilterEquipment;
import fr.lanroren.maccas.model.StayFilterFilterProperty;
import fr.lanroren.maccas.model.StayFilterFilterTypeOfAccommodation;
import fr.lanroren.maccas.util.StayUtil;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StayListAdapter
        extends RecyclerView.Adapter<StayListAdapter.StayViewHolder>
        implements Filterable {

    private static final String TAG = "StayListAdapter";

    /**
     * Position callbacks receive adapter positions. onNoResultsMatchCriteria fires after a filter
     * pass leaves the list empty.
     */
    public interface OnStayListListener {
        void onThumbnailClicked(int position);
        void onDateClicked(int position);
        void onFavoriteClicked(int position);
        void onEmailClicked(int position);

        void onNoResultsMatchCriteria();
    }

    /**
     * Shared with the caller; the Filter clears and refills this same list instead of replacing
     * it.
     */
    private List<Stay> stays;
    /**
     * Copied once in the constructor. Every filter pass starts from this copy, so one filter never
     * narrows the next, but later changes to the caller's list are not seen.
     */
    private List<Stay> originalStays;
    private OnStayListListener mListener;
    private RecyclerView mRecyclerView;
    /**
     * Read only when findStays builds the criteria object, so a change takes effect on the next
     * filter pass.
     */
    private boolean pmrFilterActivated = false;

    private Context context;

    public StayListAdapter(List<Stay> stays, Context context, OnStayListListener onStayListListener) {
        this.stays = stays;
        this.originalStays = new ArrayList<>(this.stays);

        this.context = context;
        this.mListener = onStayListListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
    }

    @Override
    public StayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_stay, parent, false);
        return new StayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StayViewHolder holder,
                                 int position) {
        Log.d(TAG, "onBindViewHolder: position " + position);
        Stay stay = stays.get(position);

        final String imageUrl = String.format("https://catalogue.example/media/sejour/%s", stay.getThumbnail());
        final Uri thumbnail = Uri.parse(imageUrl);
        Utils.loadImage(holder.thumbnail.getContext(), holder.thumbnail, thumbnail);

        holder.name.setText(stay.getName());
        Log.d(TAG, "onBindViewHolder: stay name " + stay.getName());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        // Only the start date goes through Utils.getStayStartDate before formatting; the end date
        // is formatted as stored.
        String from = simpleDateFormat.format(Utils.getStayStartDate(stay.getStartDate()));
        String to = simpleDateFormat.format(stay.getEndDate());
        holder.date.setText(holder.date.getContext().getString(R.string.stay_open_from_to, from, to));

        // Stays already in favorites get like_inactif; all others get like.
        int icon = !StayUtil.hasFromSharedPreferencesFavorites(stay, holder.favorite.getContext()) ? R.drawable.like : R.drawable.like_inactif;
        holder.favorite.setImageResource(icon);

        hideActionsFromViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return stays != null ? stays.size() : 0;
    }

    public void setPmrFilterActivated(boolean pmrFilterActivated) {
        this.pmrFilterActivated = pmrFilterActivated;
    }

    public class StayViewHolder
            extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ConstraintLayout actions;
        private ImageView favorite;
        private ImageView email;
        private TextView name;
        private ViewGroup actionDots;
        private TextView date;

        private Stay stay;

        public StayViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.list_item_stay_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host decides what a thumbnail tap does; the adapter only reports the
                    // position.
                    mListener.onThumbnailClicked(getAdapterPosition());
                }
            });
            name = view.findViewById(R.id.list_item_stay_name);
            date = view.findViewById(R.id.list_item_stay_date);
            actionDots = view.findViewById(R.id.list_item_stay_action_dots);
            actionDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told on every dots tap, both when opening and when closing
                    // the panel.
                    mListener.onDateClicked(getAdapterPosition());
                    if (actions.getVisibility() == View.GONE) {
                        hideActions();
                        actions.setVisibility(View.VISIBLE);
                        thumbnail.setClickable(false);
                    } else {
                        actions.setVisibility(View.GONE);
                        thumbnail.setClickable(true);
                    }
                }
            });
            actions = view.findViewById(R.id.list_item_stay_actions);
            favorite = view.findViewById(R.id.list_item_stay_thumbnail_favorite);
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, and the icon is then chosen by reading preferences
                    // again, so any favorite change the listener makes shows at once.
                    mListener.onFavoriteClicked(getAdapterPosition());

                    stay = stays.get(getAdapterPosition());
                    if (!StayUtil.hasFromSharedPreferencesFavorites(stay, context)) {
                        ((ImageView) v).setImageResource(R.drawable.like);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.like_inactif);
                    }
                    // Hiding the actions, then making the thumbnail clickable, restores the state a
                    // closed panel would have.
                    actions.setVisibility(View.GONE);
                    thumbnail.setClickable(true);
                }
            });
            email = view.findViewById(R.id.list_item_stay_thumbnail_email);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email handling is left entirely to the host.
                    mListener.onEmailClicked(getAdapterPosition());
                }
            });
        }
    }

    public void setToSharedPreferences(List<String> searchCriteria) {
        Gson gson = new Gson();
        // The criteria are stored as a JSON array of strings, e.g. ["a","b"].
        String json = gson.toJson(searchCriteria);

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.stay_list_filter_file_key), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.stay_list_filter_json_key), json);

        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following getFromSharedPreferences already sees the new value.
        editor.apply();
    }

    public List<String> getFromSharedPreferences() {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_list_filter_file_key), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(context.getString(R.string.stay_list_filter_json_key), "");

        // With the raw ArrayList type, Gson fills the list with whatever element types the JSON
        // holds; string entries come back as String.
        return new Gson().fromJson(json, ArrayList.class);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchTerm) {
                FilterResults results = new FilterResults();

                // A null term leaves results at count 0, which publishResults handles as no
                // results. Otherwise the term is only logged in findStays, and the saved criteria
                // choose the stays.
                if (searchTerm != null) {
                    final String search = searchTerm.toString();

                    final List<Stay> stays = findStays(search);
                    results.values = stays;
                    results.count = stays.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Example: if 3 of 10 stays match, the displayed list is cleared and refilled with
                // those 3. If none match, it is cleared and the listener is told.
                if (results != null && results.count > 0) {
                    stays.clear();
                    stays.addAll((List<Stay>) results.values);
                    notifyDataSetChanged();
                }
                /*no results from filter*/
                else {
                    stays.clear();
                    notifyDataSetChanged();

                    mListener.onNoResultsMatchCriteria();
                }
            }
        };
    }

    private List<Stay> findStays(String constraint) {
        Log.d(TAG, "findStays: " + constraint);

        List<String> searchCriteria = getFromSharedPreferences();
        StayFilterFilterEnvironment environmentStayFilter = new StayFilterFilterEnvironment();
        StayFilterFilterTypeOfAccommodation typeOfAccommodationStayFilter = new StayFilterFilterTypeOfAccommodation();
        StayFilterFilterEquipment equipmentStayFilter = new StayFilterFilterEquipment();
        StayFilterFilterProperty propertyStayFilter = new StayFilterFilterProperty();
        // New filter objects are built on every pass, so no state carries over between searches.
        StayFilterAndFilterCriteria stayFilter = new StayFilterAndFilterCriteria(environmentStayFilter, typeOfAccommodationStayFilter, equipmentStayFilter, propertyStayFilter, pmrFilterActivated);

        Log.d(TAG, "findStays: " + originalStays.size());
        Log.d(TAG, "findStays: " + originalStays);
        Log.d(TAG, "findStays: " + searchCriteria);

        // Criteria are always applied to the full snapshot, not to the currently displayed list.
        final List<Stay> staysByCriteria = stayFilter.criteria(originalStays, searchCriteria);
        Log.d(TAG, "findStays: " + staysByCriteria.size());

        return staysByCriteria;
    }

    /**
     * Looks views up by id on itemView; a null holder, meaning the row is not laid out, is
     * skipped.
     */
    private void hideActionsFromViewHolder(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            View actions = holder.itemView.findViewById(R.id.list_item_stay_actions);
            actions.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.list_item_stay_thumbnail).setClickable(true);
        }
    }

    /**
     * Only rows currently laid out return a holder; off-screen rows have their panel closed when
     * bound.
     */
    private void hideActions() {
        if (mRecyclerView != null) {
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                hideActionsFromViewHolder(holder);
            }
        }
    }

}
