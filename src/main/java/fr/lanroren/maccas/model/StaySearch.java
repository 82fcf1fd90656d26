/*
 * Gson target for the list of regions found under the JSON key "Region"; the list is null when
 * that key is absent.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StaySearch implements Serializable {

    @SerializedName("Region")
    private List<StayRegion> regions;

    public List<StayRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<StayRegion> regions) {
        this.regions = regions;
    }
}
