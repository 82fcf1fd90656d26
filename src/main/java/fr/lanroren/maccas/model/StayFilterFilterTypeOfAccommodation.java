/*
 * Keeps each stay whose accommodation type equals one of the keywords, ignoring case, compared as
 * a whole string.
 */
package fr.lanroren.maccas.model;

import android.util.Log;

import fr.lanroren.maccas.ui.interfaces.StayFilterCriteria;

import java.util.ArrayList;
import java.util.List;

public class StayFilterFilterTypeOfAccommodation implements StayFilterCriteria {

    private static final String TAG = "StayFilterFilterTypeOfA";

    @Override
    public List<Stay> criteria(List<Stay> stays, List<String> keywords) {

        List<Stay> stayFilterList = new ArrayList<>();

        for (Stay stay : stays) {
            for (String keyword : keywords) {

                // Each stay has one value here, so it repeats only when several keywords match it,
                // for example "Gite" and "GITE".
                if (stay.getTypeOfAccommodation().toLowerCase().equals(keyword.toLowerCase())) {
                    stayFilterList.add(stay);
                }

            }
        }
        Log.d(TAG, "criteria: " + stayFilterList.size());
        return stayFilterList;
    }
}
