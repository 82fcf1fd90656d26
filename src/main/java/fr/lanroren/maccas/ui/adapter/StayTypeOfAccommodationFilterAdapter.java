/*
 * Shows accommodation-type labels as toggle buttons and remembers which labels are checked. A
 * click sets the button's text colour, adds or removes its label in checkedFilters, and reports
 * the new state to the optional listener. Binding reads checkedFilters back, so a recycled button
 * shows the state of the label it now displays. Checked buttons use light red text and unchecked
 * buttons use white.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.lanroren.maccas.R;

import java.util.ArrayList;
import java.util.List;

public class StayTypeOfAccommodationFilterAdapter extends
        RecyclerView.Adapter<StayTypeOfAccommodationFilterAdapter.StayFilterViewHolder> {

    private static final String TAG = "StayTypeOfAccommodation";

    private List<String> stayFilters;
    private Context context;

    /**
     * Row layout supplied by the caller; it must contain the toggle button id that the view holder
     * looks up.
     */
    private int layout;
    /** Labels the user has checked; a recycled button takes the state of the label it shows. */
    private List<String> checkedFilters = new ArrayList<>();

    public StayTypeOfAccommodationFilterAdapter(Context context, int layout, List<String> stayFilters) {
        this.context = context;
        this.layout = layout;
        this.stayFilters = stayFilters;
    }

    @NonNull
    @Override
    public StayFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layout, parent, false);
        return new StayFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StayFilterViewHolder holder, int position) {

        String stayFilter = stayFilters.get(position);

        // The checked state and colour are bound with the text, since the button is recycled.
        boolean checked = checkedFilters.contains(stayFilter);
        // After label X is checked at position 0, a holder recycled to show label Y there is bound
        // unchecked and white.
        holder.toggleButton.setChecked(checked);
        holder.toggleButton.setTextColor(context.getResources().getColor(checked ? android.R.color.holo_red_light : android.R.color.white));
        holder.toggleButton.setText(stayFilter);

    }

    @Override
    public int getItemCount() {
        return stayFilters != null ? stayFilters.size() : 0;
    }

    public interface StayFilterListener {
        void onChecked(boolean checked, String label);
    }

    /**
     * Optional; the click handler checks it for null before calling it.
     */
    private StayFilterListener stayFilterListener;

    public void setEventListener(StayFilterListener stayFilterListener) {
        this.stayFilterListener = stayFilterListener;
    }

    public class StayFilterViewHolder extends RecyclerView.ViewHolder {

        private ToggleButton toggleButton;

        public StayFilterViewHolder(@NonNull View itemView) {
            super(itemView);

            toggleButton = itemView.findViewById(R.id.list_item_stay_filter_toggle_button);

            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToggleButton toggleButton = (ToggleButton) v;
                    boolean checked = toggleButton.isChecked();
                    int resource = checked ? android.R.color.holo_red_light : android.R.color.white;
                    toggleButton.setTextColor(context.getResources().getColor(resource));

                    // The state is tracked by the button text, not by position, so it follows the
                    // label when rows are recycled.
                    String label = toggleButton.getText().toString();
                    if (checked) {
                        checkedFilters.add(label);
                    } else {
                        // remove(Object) drops the first entry that equals the label.
                        checkedFilters.remove(label);
                    }

                    if (stayFilterListener != null) {
                        stayFilterListener.onChecked(checked, label);
                    }
                }
            });
        }

    }

}
