package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.ui.interfaces.StayDestination;

import java.io.Serializable;

/**
 * A center of a region (StayRegion "Centers"); it is a StayDestination and answers false to
 * isRegion.
 */
public class StayCenter implements Serializable, StayDestination {

    @SerializedName("CenterId")
    private String id;
    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the bare name, which is what lists relying on toString display.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Always false; this is how a StayDestination is told to be a center.
     */
    @Override
    public boolean isRegion() {
        return false;
    }
}
