/*
 * Holds one equipment property of a center as Gson reads it, with a single center id under
 * CenterId, and turns its job code into an icon name through a fixed static table. Gson does not
 * call setIconName, so iconName stays null until code calls it after propertyJob is set.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class StayEquipment implements Serializable {

    @SerializedName("CenterId")
    private String id;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    @SerializedName("PropertyMetier")
    private String propertyJob;

    private String iconName;

    /**
     * Maps job codes to icon names. It is shared by all instances, filled once when the class
     * loads, and its keys match exactly, case included.
     */
    private static Map<String, String> icons = new HashMap<>();

    static {
        icons.put("PMR", "centres_avec_logements_amenages");
        icons.put("PSC", "pisine");
        icons.put("TNN", "tennis");
        icons.put("ARJ", "aire_de_jeux");
        icons.put("BB", "bibliotheque");
        icons.put("STV", "salon_de_tv");
        icons.put("BN", "nautique");
        icons.put("PSCC", "pisine_couvert");
        icons.put("SRF", "salle_de_rf");
        icons.put("TMDSC", "terrain_multisport");
        icons.put("VLO", "velo");
        icons.put("PQ", "petanque");
        icons.put("SA", "salle_dactivites");
        icons.put("WFI", "wifi");
        icons.put("LL", "lave_linge");
        icons.put("SL", "seche_image");
    }


    public StayEquipment() {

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

    public String getIconName() {
        return iconName;
    }

    /**
     * Looks up the current propertyJob: "TNN" gives "tennis", while "tnn", an unknown code or a
     * null job gives null, overwriting any earlier icon name.
     */
    public void setIconName() {
        this.iconName = icons.get(this.propertyJob);
    }

    /**
     * Prints all five fields, iconName included.
     */
    @Override
    public String toString() {
        return "StayEquipment{" +
                "id='" + id + '\'' +
                ", propertyId='" + propertyId + '\'' +
                ", propertyJob='" + propertyJob + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", iconName='" + iconName + '\'' +
                '}';
    }

}
