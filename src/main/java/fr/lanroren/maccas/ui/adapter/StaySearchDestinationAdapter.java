/*
 * Backs a destination autocomplete dropdown of regions and their centers. The filter matches the
 * typed text against the full region list on a worker thread, publishes the matching regions, and
 * flattens them into stayDestinations, where each region is followed by its centers. getCount,
 * getItem and getView all read that flat list. Each row uses one of two layouts, chosen by
 * StayDestination.isRegion. Until a filter first publishes a match the list is empty, so the
 * dropdown shows nothing.
 */
package fr.lanroren.maccas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.model.StayCenter;
import fr.lanroren.maccas.model.StayRegion;
import fr.lanroren.maccas.ui.interfaces.StayDestination;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class StaySearchDestinationAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "StaySearchDestinationAd";
    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount()
     * minus 1.
     */
    private static final int REGION_TYPE = 0;
    private static final int CENTER_TYPE = 1;

    private LayoutInflater inflater;
    /**
     * The full source list; filtering reads it but never changes it.
     */
    private List<StayRegion> stayRegions = new ArrayList<>();
    private List<StayRegion> stayRegionsFiltered = new ArrayList<>();
    private List<Integer> regionsIndex = new ArrayList<>();
    /**
     * The flat rows shown by the dropdown, rebuilt from stayRegionsFiltered each time a match is
     * published.
     */
    private List<StayDestination> stayDestinations = new ArrayList<>();
    private Context context;

    public StaySearchDestinationAdapter(Context context, List<StayRegion> stayRegions) {
        this.context = context;
        this.stayRegions = stayRegions;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((StayDestination)getItem(position)).isRegion() ? REGION_TYPE : CENTER_TYPE;
    }

    /**
     * Lowercases the text, decomposes it to NFD and strips the combining marks, so "Île" becomes
     * "ile" and matches a user typing "ile".
     */
    private static String removeAccents(String text) {
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    @Override
    public int getCount() {
        return stayDestinations != null ? stayDestinations.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty, so positions must stay within getCount.
        return stayDestinations != null && !stayDestinations.isEmpty() ? stayDestinations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        switch (type) {
            case REGION_TYPE:
                // Each call inflates a fresh layout for the row's type; the cast below matches the
                // type that isRegion chose.
                convertView = inflater.inflate(R.layout.stay_search_auto_complete_dropdown_region, parent, false);
                StayRegion stayRegion = (StayRegion)getItem(position);
                TextView region = convertView.findViewById(R.id.stay_search_autocomplete_destination_region);
                region.setText(stayRegion.getName());

                break;
            case CENTER_TYPE:
                convertView = inflater.inflate(R.layout.stay_search_auto_complete_dropdown_center, parent, false);
                StayCenter stayCenter = (StayCenter)getItem(position);
                TextView center = convertView.findViewById(R.id.stay_search_autocomplete_destination_center);
                center.setText(stayCenter.getName());
                break;
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the count at 0, which publishResults treats the same as
                // no match.
                if (charSequence != null) {
                    List<StayRegion> stayRegionsFiltered = findCenters(charSequence.toString());
                    filterResults.values = stayRegionsFiltered;
                    filterResults.count = stayRegionsFiltered.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // When nothing matches, stayDestinations keeps its previous rows and the dropdown
                // is told its data is invalid.
                if (filterResults != null && filterResults.count > 0) {
                    stayRegionsFiltered = (List<StayRegion>) filterResults.values;
                    convertStayRegionsToStayDestination();
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private void convertStayRegionsToStayDestination() {
        // Builds a new list so rows from the previous filter do not remain; region A with centers
        // a1 and a2 gives the rows A, a1, a2.
        stayDestinations = new ArrayList<>();
        for (StayRegion stayRegion : stayRegionsFiltered) {
            stayDestinations.add(stayRegion);
            stayDestinations.addAll(stayRegion.getCenters());
        }
    }

    private List<StayRegion> findCenters(String constraint) {
        // Runs on the filter's worker thread, so it fills a list of its own; publishResults alone
        // sets the field on the main thread.
        List<StayRegion> stayRegionsFiltered = new ArrayList<>();
        for (StayRegion stayRegion : stayRegions) {
            // A region whose own name matches is kept whole, with all of its centers.
            if (removeAccents(stayRegion.getName()).contains(removeAccents(constraint))) {
                stayRegionsFiltered.add(stayRegion);
            } else {
                List<StayCenter> stayCenters = new ArrayList<>();
                for (StayCenter stayCenter : stayRegion.getCenters()) {
                    if (removeAccents(stayCenter.getName()).contains(removeAccents(constraint))) {
                        stayCenters.add(stayCenter);
                    }
                }
                if (!stayCenters.isEmpty()) {
                    // Otherwise a new region holding only the matching centers is added, and a
                    // region with no matching center is left out, so the source regions keep their
                    // full center lists.
                    stayRegionsFiltered.add(new StayRegion(stayRegion.getName(), stayCenters));
                }
            }

        }
        return stayRegionsFiltered;
    }

}
