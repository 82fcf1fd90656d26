/*
 * Shows the user's favorite stays as rows with a thumbnail, name, date range and a hidden action
 * panel, and handles every row action inside the adapter itself. Tapping the thumbnail opens the
 * detail screen with the stay as an extra. The heart removes the stay from the displayed list and
 * from the favorites stored in preferences. The envelope composes an email containing a link to
 * the stay. The dots button toggles the panel, closing the panels of other bound rows first
 * through the RecyclerView captured on attach. Binding always closes the panel, because recycled
 * holders may still show one opened for another row.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.Stay;
import fr.lanroren.maccas.ui.activity.stay.StayDetailActivity;
import fr.lanroren.maccas.util.Email;
import fr.lanroren.maccas.util.StayUtil;
import fr.lanroren.maccas.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StayFavoritesAdapter
        extends RecyclerView.Adapter<StayFavoritesAdapter.StayViewHolder> {

    private static final String TAG = "StayFavoritesAdapter";

    /**
     * Set in onAttachedToRecyclerView; until then it is null and hideActions does nothing.
     */
    private RecyclerView mRecyclerView;
    /**
     * Held by reference, not copied, so removals made by the heart button also change the caller's
     * list.
     */
    private final List<Stay> stays;

    public StayFavoritesAdapter(List<Stay> stays) {
        this.stays = stays;
    }

    @Override
    public StayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_stay, parent, false);
        return new StayViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept so hideActions can look up the holders of other rows by adapter position.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(StayViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position " + position);
        Stay stay = stays.get(position);

        // The stay's thumbnail value becomes the last path segment, e.g. "photo.jpg" gives
        // ".../media/sejour/photo.jpg".
        final String imageUrl = String.format("https://catalogue.example/media/sejour/%s", stay.getThumbnail());
        final Uri thumbnail = Uri.parse(imageUrl);
        Utils.loadImage(holder.thumbnail.getContext(), holder.thumbnail, thumbnail);

        holder.name.setText(stay.getName());
        Log.d(TAG, "onBindViewHolder: stay name " + stay.getName());

        // "dd MMM" gives the day and the abbreviated month name in the device locale, e.g. "05
        // Jul" in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        String from = simpleDateFormat.format(stay.getStartDate());
        String to = simpleDateFormat.format(stay.getEndDate());
        holder.date.setText(holder.date.getContext().getString(R.string.stay_open_from_to, from, to));

        // Every row here is a favorite, so the heart always shows like_inactif, the same drawable
        // StayListAdapter uses for stays already in favorites.
        holder.favorite.setImageResource(R.drawable.like_inactif);

        // A recycled holder may still show a panel opened for the row it held before.
        hideActionsFromViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return stays != null ? stays.size() : 0;
    }

    public class StayViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ConstraintLayout actions;
        private ImageView favorite;
        private ImageView email;
        private TextView name;
        private ViewGroup actionDots;
        private TextView date;

        /**
         * Filled at click time from the current position, not at bind, so it matches the row even
         * after earlier removals shift positions.
         */
        private Stay stay;

        public StayViewHolder(View view) {
            super(view);

            final Context context = view.getContext();

            thumbnail = view.findViewById(R.id.list_item_stay_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, StayDetailActivity.class);
                    // Without this flag, startActivity fails when the view's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    stay = stays.get(getAdapterPosition());
                    intent.putExtra("stay", stay);

                    context.startActivity(intent);
                }
            });
            actions = view.findViewById(R.id.list_item_stay_actions);
            favorite = view.findViewById(R.id.list_item_stay_thumbnail_favorite);
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    stay = stays.get(getAdapterPosition());

                    // The list is updated and refreshed before preferences are changed;
                    // remove(Object) drops the first element equal to the stay.
                    stays.remove(stay);
                    notifyDataSetChanged();

                    StayUtil.unsetToSharedPreferencesFavorites(stay, context);

                }
            });
            email = view.findViewById(R.id.list_item_stay_thumbnail_email);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    stay = stays.get(getAdapterPosition());

                    String subject = stay.getName();

                    // The link path is built from year, season and stay code, in that order.
                    String link = String.format("http://vacances.example/espace_vacances.php/sejour/fiche/%s/%s/%s", stay.getYear(), stay.getSeason(), stay.getStayCode());
                    // The HTML body has two links: a bold app link labelled from resources, then
                    // the stay link, which is used as both href and text.
                    String body = "<b><a href=\"http://app.example\">" + context.getString(R.string.activity_stay_favorites_app_link) + "</a></b>" + "<br><a href=\"" + link + "\">" + link + "</a>";
                    Email.startActivity(subject, body, context);
                    // Closes the actions panel after the email is sent.
                    hideActionsFromViewHolder(StayViewHolder.this);
                }
            });
            name = view.findViewById(R.id.list_item_stay_name);
            date = view.findViewById(R.id.list_item_stay_date);
            actionDots = view.findViewById(R.id.list_item_stay_action_dots);
            actionDots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE means the panel is closed. Opening it closes every other row's panel
                    // first and disables the thumbnail, so taps inside the panel area do not open
                    // the detail screen.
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
        }
    }

    /**
     * Looks views up by id on itemView, so it works for any holder; a null holder, meaning the row
     * is not laid out, is ignored.
     */
    private void hideActionsFromViewHolder(RecyclerView.ViewHolder holder) {
        if (holder != null) {
            View actions = holder.itemView.findViewById(R.id.list_item_stay_actions);
            actions.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.list_item_stay_thumbnail).setClickable(true);
        }
    }

    /**
     * Visits every adapter position, but only rows currently laid out return a holder. Off-screen
     * rows are reset when they are next bound.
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
