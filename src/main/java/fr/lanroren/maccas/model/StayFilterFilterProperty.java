/*
 * Keeps each stay that has a property whose job code equals a keyword, ignoring case; unlike the
 * other filters, it matches the code rather than the label.
 */
package fr.lanroren.maccas.model;

import android.text.TextUtils;

import fr.lanroren.maccas.ui.interfaces.StayFilterCriteria;

import java.util.ArrayList;
import java.util.List;

public class StayFilterFilterProperty implements StayFilterCriteria {

    @Override
    public List<Stay> criteria(List<Stay> stays, List<String> keywords) {

        List<Stay> stayFilterList = new ArrayList<>();

        for (Stay stay : stays) {
            for (String keyword : keywords) {

                for (StayProperty property : stay.getStayProperties()) {
                    // Null entries and empty codes are skipped, and each matching pair adds the
                    // stay once more.
                    if (property != null && !TextUtils.isEmpty(property.getPropertyMetier()) && property.getPropertyMetier().equalsIgnoreCase(keyword)) {
                        stayFilterList.add(stay);
                    }
                }

            }
        }
        return stayFilterList;
    }
}
