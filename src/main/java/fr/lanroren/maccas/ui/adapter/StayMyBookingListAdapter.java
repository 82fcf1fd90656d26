/*
 * Shows the user's stay bookings as rows with the center name, the booking date, a participant
 * count and the arrival and departure dates. Each row holds a collapsible panel of actions.
 * Tapping the row body opens the detail screen with the booking passed as an extra. The panel's
 * buttons dial, pre-fill a calendar event, or hand the booking to the listener. Before the action
 * toggle opens a panel, it runs every laid-out row through hideActionsFromViewHolder, the same
 * reset that onBindViewHolder applies, so a recycled row never shows a panel left open by an
 * earlier item.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayMyBooking;
import fr.lanroren.maccas.ui.activity.stay.StayMyBookingDetailActivity;
import fr.lanroren.maccas.util.Phone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StayMyBookingListAdapter extends RecyclerView.Adapter<StayMyBookingListAdapter.StayViewHolder> {

    private static final String TAG = "StayMyBookingListAdapte";

    /**
     * Must be non-null, because the view-stay handler calls it without a check.
     */
    private OnStayMyBookingListInteractionListener listener;
    /**
     * Read by position during binding and in every click handler; the adapter keeps the caller's
     * list reference, so changes to that list need a matching notify call on the adapter.
     */
    private List<StayMyBooking> stays;

    public StayMyBookingListAdapter(List<StayMyBooking> stays, OnStayMyBookingListInteractionListener listener) {
        this.listener = listener;
        this.stays = stays;
    }

    @Override
    public StayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_stay_my_booking_list, parent, false);
        return new StayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayViewHolder holder, int position) {
        StayMyBooking stay = stays.get(position);

        holder.name.setText(stay.getNameCenter());

        // Full month name and four-digit year; in an English locale, 5 March 2021 gives "05 March
        // 2021", which becomes the argument of the booked-on string resource.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String bookedOnDate = simpleDateFormat.format(stay.getDate());

        holder.bookedOn.setText(holder.bookedOn.getContext().getResources().
                getString(R.string.stay_my_booking_list_booked_on, bookedOnDate));

        // Stays 0 when the booking has no detail or no participant list; otherwise it is the
        // number of participants in that list.
        int numberOfPersons = 0;
        if (stay.getStayMyBookingDetail() != null && stay.getStayMyBookingDetail().getParticipants() != null) {
            Log.d(TAG, "onBindViewHolder: " + stay.getStayMyBookingDetail().getParticipants());
            numberOfPersons = stay.getStayMyBookingDetail().getParticipants().size();
        }

        // The participant count picks the plural form and is the formatted number.
        String textNumberOfPersons = holder.numberOfPersons.getContext().getResources().
                getQuantityString(R.plurals.zero_number, numberOfPersons, numberOfPersons);

        holder.numberOfPersons.setText(textNumberOfPersons);

        // Short month and two-digit year for the stay dates, so the same date gives "05 Mar 21".
        simpleDateFormat = new SimpleDateFormat("dd MMM yy", Locale.getDefault());

        String startDateText = simpleDateFormat.format(stay.getStartDate());
        String endDateText = simpleDateFormat.format(stay.getEndDate());

        holder.startDate.setText(startDateText);
        holder.endDate.setText(endDateText);

        // Rows are recycled, so each bind collapses any panel that the holder's previous item left
        // open.
        hideActionsFromViewHolder(holder);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stays != null ? stays.size() : 0;
    }

    /**
     * Gets the tapped booking and the row's holder, which gives the receiver access to
     * showStayLoader on that row.
     */
    public interface OnStayMyBookingListInteractionListener {
        void onViewStayClick(StayMyBooking stay, StayViewHolder stayViewHolder);
    }

    public class StayViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView bookedOn;
        private ConstraintLayout actions;
        private ConstraintLayout action;
        private ConstraintLayout constraintLayout;
        private ImageView phone;
        private ImageView calendar;
        private ImageView viewStay;
        private AVLoadingIndicatorView viewStayLoadingIndicator;

        private TextView numberOfPersons;
        private TextView startDate;
        private TextView endDate;

        /**
         * Holds the booking last read by a click handler; it is reloaded from stays on each click,
         * not set at bind time.
         */
        private StayMyBooking stay;

        public StayViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            constraintLayout = itemView.findViewById(R.id.list_item_stay_my_booking_list_text);
            constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new-task flag is needed because the row view's context need not be an
                    // activity.
                    Intent intent = new Intent(context, StayMyBookingDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The position is read at click time, because a recycled holder may show a
                    // different item than the one it showed when it was built.
                    stay = stays.get(getAdapterPosition());
                    intent.putExtra("stay", stay);
                    context.startActivity(intent);
                }
            });

            name = itemView.findViewById(R.id.list_item_stay_my_booking_list_name);
            bookedOn = itemView.findViewById(R.id.list_item_stay_my_booking_list_booked_on);

            actions = itemView.findViewById(R.id.list_item_stay_my_booking_list_actions);

            // phone
            phone = itemView.findViewById(R.id.list_item_stay_my_booking_list_phone);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Phone.startActivityDial(context, "");
                    // With the panel open, this click takes the toggle's else branch, which hides
                    // the panel and makes the row body clickable again.
                    action.performClick();
                }
            });

            // calendar
            calendar = itemView.findViewById(R.id.list_item_stay_my_booking_list_calendar);
            calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stay = stays.get(getAdapterPosition());
                    String title = stay.getName();
                    Date begin = stay.getStartDate();
                    Date end = stay.getEndDate();
                    // Begin and end are epoch milliseconds taken from the stay dates; the title is
                    // the stay name after a fixed prefix, and the stay name also fills the
                    // location.
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTime())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
                            .putExtra(CalendarContract.Events.TITLE, "Séjour " + title)
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, title);

                    context.startActivity(intent);
                    // Collapses the panel in the same way as after dialing.
                    action.performClick();
                }
            });

            // view stay
            viewStay = itemView.findViewById(R.id.list_item_stay_my_booking_list_stay);
            viewStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stay = stays.get(getAdapterPosition());
                    // Only bookings with a non-empty stay code reach the listener; for any other
                    // booking the tap does nothing.
                    if (stay != null && !TextUtils.isEmpty(stay.getStayCode())) {
                        listener.onViewStayClick(stay, StayViewHolder.this);
                    }
                }
            });

            viewStayLoadingIndicator = itemView.findViewById(R.id.list_item_stay_my_booking_list_stay_indicator);
            // The loader starts hidden; showStayLoader swaps it with the view-stay icon.
            viewStayLoadingIndicator.setVisibility(View.GONE);

            // action
            action = itemView.findViewById(R.id.list_item_stay_my_booking_list_action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The icon for the collapsed state; it is replaced by the red variant when the
                    // panel opens.
                    int resource = R.drawable.button_action;

                    if (actions.getVisibility() == View.GONE) {
                        // Resets every laid-out row, this one included, before this row's panel is
                        // shown, so afterwards at most one visible panel is open.
                        hideActions(view);
                        actions.setVisibility(View.VISIBLE);
                        // Body clicks are disabled while the panel is open, so a tap on the body
                        // does not open the detail screen.
                        constraintLayout.setClickable(false);
                        resource = R.drawable.button_action_red;
                    } else {
                        actions.setVisibility(View.GONE);
                        constraintLayout.setClickable(true);
                    }

                    // The person icon stays on the left, and the right-hand drawable shows whether
                    // the panel is open.
                    numberOfPersons.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable._ic_personnage_orange),
                            null, ContextCompat.getDrawable(context, resource), null);
                }
            });

            // This is assigned after the toggle's listener is set; that listener reads the field
            // only when clicked, which happens after the constructor has finished.
            numberOfPersons = itemView.findViewById(R.id.list_item_stay_my_booking_list_number_of_persons);

            startDate = itemView.findViewById(R.id.list_item_stay_my_booking_list_arrival_date);
            endDate = itemView.findViewById(R.id.list_item_stay_my_booking_list_departure_date);
        }

        /**
         * Passing true hides the view-stay icon with INVISIBLE, which keeps its space, and shows
         * the loader; passing false restores the icon and removes the loader with GONE.
         */
        public void showStayLoader(boolean value) {
            viewStay.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
            viewStayLoadingIndicator.setVisibility(!value ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Resets a row to collapsed: hidden actions, a clickable body and the default action icon.
     * Null holders, such as rows that are not bound, are skipped.
     */
    private void hideActionsFromViewHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            View itemView = viewHolder.itemView;
            Context context = itemView.getContext();
            // Views are looked up by id, so this works on any ViewHolder the RecyclerView returns,
            // not only through StayViewHolder fields.
            View layout = itemView.findViewById(R.id.list_item_stay_my_booking_list_actions);
            layout.setVisibility(View.GONE);
            itemView.findViewById(R.id.list_item_stay_my_booking_list_text).setClickable(true);
            TextView numberOfPersons = itemView.findViewById(R.id.list_item_stay_my_booking_list_number_of_persons);
            numberOfPersons.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable._ic_personnage_orange),
                    null, ContextCompat.getDrawable(context, R.drawable.button_action), null);
        }
    }

    private void hideActions(View view) {
        // Climbs three parents from the clicked toggle to reach the RecyclerView, so the toggle
        // must sit exactly three levels below it in the row layout.
        RecyclerView recyclerView = (RecyclerView) view.getParent().getParent().getParent();
        for (int i = 0; i < getItemCount(); i++) {
            // Returns null for positions that are not laid out; those rows are reset when they are
            // next bound.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            hideActionsFromViewHolder(viewHolder);
        }
    }

}
