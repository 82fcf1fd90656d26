package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Back-office answer telling whether the app must be updated, and to which version.
 */
public class HasToUpdate {

    /**
     * A primitive boolean, so a response without "hasToUpdate" leaves it false.
     */
    @SerializedName("hasToUpdate")
    private boolean hasToUpdate;
    @SerializedName("version")
    private String version;

    public boolean isHasToUpdate() {
        return hasToUpdate;
    }

    public String getVersion() {
        return version;
    }
}
