/*
 * One service of a center as Gson reads it, plus an icon name looked up in a fixed table keyed by
 * the service's propertyJob code. Gson fills fields directly, so iconName stays null until
 * setIconName is called after propertyJob has been set.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StayService implements Serializable {

    @SerializedName("CenterId")
    private String id;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyMetier")
    private String propertyJob;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    private String iconName;

    /**
     * Static, so one table is shared by every instance and filled once when the class loads. It
     * holds eight code-to-icon entries.
     */
    private static Map<String, String> icons = new HashMap<>();
    static {
        icons.put("CA", "animaux_acceptes");
        icons.put("P", "parking");
        icons.put("S", "sante");
        icons.put("GAB", "cb");
        icons.put("LP", "poste");
        icons.put("JOU", "journaux");
        icons.put("HYP", "hyper");
        icons.put("CEE", "centres_entirement_equipes");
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

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName() {
        // The value is derived from propertyJob rather than passed in: "P" gives "parking", while
        // an unlisted code such as "X", or a null propertyJob, gives null.
        this.iconName = icons.get(propertyJob);
    }

    @Override
    public String toString() {
        return "StayService{" +
                "id='" + id + '\'' +
                ", propertyId='" + propertyId + '\'' +
                ", propertyJob='" + propertyJob + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", iconName='" + iconName + '\'' +
                '}';
    }
}
