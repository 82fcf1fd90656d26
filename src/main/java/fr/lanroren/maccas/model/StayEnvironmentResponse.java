/*
 * Holds one environment property as Gson reads it, with its id, label and job code, plus the list
 * of center ids under CenterId that it applies to. setPropertyImageName derives an image name from
 * the job code.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class StayEnvironmentResponse implements Serializable {

    @SerializedName("CenterId")
    private List<String> id;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    @SerializedName("PropertyMetier")
    private String propertyJob;

    /**
     * Static, so it is shared by every instance; a job code absent from it gives a null image
     * name.
     */
    private static Map<String, String> images = new HashMap<>();
    private String propertyImageName;

    public StayEnvironmentResponse() {

    }

    public List<String> getId() {
        return id;
    }

    public void setId(List<String> id) {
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

    /**
     * Takes no argument and looks up the current propertyJob, so call it after propertyJob is set,
     * and again if that changes.
     */
    public void setPropertyImageName() {
        this.propertyImageName = images.get(this.propertyJob);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
