/*
 * Combines four keyword filters with a logical AND: each sub-filter runs on the full stay list
 * with the same keywords, and a stay is kept when every active result contains it. An empty
 * environment, accommodation or equipment result does not restrict anything. The property result
 * counts only when the PMR flag is on, and is then required. The output keeps input order and
 * holds each stay at most once.
 */
package fr.lanroren.maccas.model;

import android.util.Log;

import fr.lanroren.maccas.ui.interfaces.StayFilterCriteria;

import java.util.ArrayList;
import java.util.List;

public class StayFilterAndFilterCriteria implements StayFilterCriteria {

    private static final String TAG = "StayFilterAndFilterCrit";

    private StayFilterCriteria stayFilterFilterEnvironment;

    private StayFilterCriteria stayFilterTypeOfAccommodation;

    private StayFilterCriteria stayFilterFilterEquipment;

    private StayFilterCriteria stayFilterFilterProperty;

    private boolean pmrFilterActivated = false;

    /**
     * All four filters must be non-null; the flag decides whether the property filter applies at
     * all.
     */
    public StayFilterAndFilterCriteria(StayFilterCriteria stayFilterFilterEnvironment, StayFilterCriteria stayFilterTypeOfAccommodation, StayFilterCriteria stayFilterFilterEquipment, StayFilterCriteria stayFilterFilterProperty, boolean pmrFilterActivated) {
        this.stayFilterFilterEnvironment = stayFilterFilterEnvironment;
        this.stayFilterTypeOfAccommodation = stayFilterTypeOfAccommodation;
        this.stayFilterFilterEquipment = stayFilterFilterEquipment;
        this.stayFilterFilterProperty = stayFilterFilterProperty;
        this.pmrFilterActivated = pmrFilterActivated;
    }

    @Override
    public List<Stay> criteria(List<Stay> stays, List<String> keywords) {
        // All four run before the merge, so each one sees the unfiltered list rather than the
        // previous result.
        List<Stay> stayEnvironmentList = stayFilterFilterEnvironment.criteria(stays, keywords);
        List<Stay> stayTypeOfAccommodationList = stayFilterTypeOfAccommodation.criteria(stays, keywords);
        List<Stay> stayEquipmentList = stayFilterFilterEquipment.criteria(stays, keywords);
        List<Stay> stayPropertyList = stayFilterFilterProperty.criteria(stays, keywords);

        List<Stay> stayFilterList = new ArrayList<>();

        Log.d(TAG, "criteria: stayEnvironmentList " + stayEnvironmentList.size());
        Log.d(TAG, "criteria: stayTypeOfAccommodationList " + stayTypeOfAccommodationList.size());
        Log.d(TAG, "criteria: stayEquipmentList " + stayEquipmentList.size());
        Log.d(TAG, "criteria: stayPropertyList " + stayPropertyList.size());

        // Stay does not override equals, so contains compares identities, and the sub-filters must
        // return the same Stay objects they were given. Example: environment gives [A],
        // accommodation gives [], equipment gives [A, B], and PMR is off; A is kept, and B is
        // dropped by the environment result.
        for (Stay stay : stays) {
            if (((stayEnvironmentList == null || stayEnvironmentList.isEmpty()) ||
                    (stayEnvironmentList != null && !stayEnvironmentList.isEmpty() && stayEnvironmentList.contains(stay)))
                    &&
                    ((stayTypeOfAccommodationList == null || stayTypeOfAccommodationList.isEmpty()) ||
                            (stayTypeOfAccommodationList != null && !stayTypeOfAccommodationList.isEmpty() && stayTypeOfAccommodationList.contains(stay)))
                    &&
                    ((stayEquipmentList == null || stayEquipmentList.isEmpty()) ||
                            (stayEquipmentList != null && !stayEquipmentList.isEmpty() && stayEquipmentList.contains(stay)))

            ) {
                // With the flag on, a stay must also appear in the property result, so an empty
                // property result then keeps no stay at all.
                if (pmrFilterActivated) {
                    if ((pmrFilterActivated) &&
                            ((stayPropertyList != null && !stayPropertyList.isEmpty() && stayPropertyList.contains(stay))))
                        stayFilterList.add(stay);
                } else {
                    stayFilterList.add(stay);
                }
            }
        }
        Log.d(TAG, "criteria: " + stayFilterList.size());
        return stayFilterList;
    }
}
