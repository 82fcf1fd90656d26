/*
 * Keeps, in input order, each stay whose equipment entries include a property name equal to a
 * keyword, ignoring case.
 */
package fr.lanroren.maccas.model;

import android.util.Log;

import fr.lanroren.maccas.ui.interfaces.StayFilterCriteria;

import java.util.ArrayList;
import java.util.List;

public class StayFilterFilterEquipment implements StayFilterCriteria {

    private static final String TAG = "StayFilterFilterEquipme";

    @Override
    public List<Stay> criteria(List<Stay> stays, List<String> keywords) {

        List<Stay> stayFilterList = new ArrayList<>();

        for (Stay stay : stays) {
            for (String keyword : keywords) {

                // Each matching keyword and equipment pair adds the stay again, so duplicates are
                // possible; an empty keyword list returns an empty list.
                for (StayEquipment equipment : stay.getStayEquipments()) {
                    if (equipment.getPropertyName().toLowerCase().equals(keyword.toLowerCase())) {
                        stayFilterList.add(stay);
                    }
                }

            }
        }
        Log.d(TAG, "criteria: " + stayFilterList.size());
        return stayFilterList;
    }
}
