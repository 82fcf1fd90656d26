/*
 * One accommodation type of a center as Gson reads it, plus an image file name looked up from
 * propertyJob in a static table. Gson does not call setters, so propertyImageName stays null until
 * setPropertyImageName runs after propertyJob is known.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StayTypeOfAccommodation implements Serializable {

    @SerializedName("CenterId")
    private String id;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyMetier")
    private String propertyJob;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    private String propertyImageName;

    /**
     * Static table filled once at class load with a single entry, so only the code "G" resolves to
     * an image.
     */
    private static Map<String, String> images = new HashMap<>();
    static {
        images.put("G", "gite_en_location.png");
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyJob() {
        return propertyJob;
    }

    public void setPropertyJob(String propertyJob) {
        this.propertyJob = propertyJob;
    }

    public String getPropertyImageName() {
        return propertyImageName;
    }

    public void setPropertyImageName() {
        // Takes no argument and reads the current propertyJob: "G" yields "gite_en_location.png",
        // and any other code or null yields null.
        this.propertyImageName = images.get(propertyJob);
    }

    @Override
    public String toString() {
        return "StayTypeOfAccommodation{" +
                "id='" + id + '\'' +
                ", propertyId='" + propertyId + '\'' +
                ", propertyJob='" + propertyJob + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", propertyImageName='" + propertyImageName + '\'' +
                '}';
    }
}
