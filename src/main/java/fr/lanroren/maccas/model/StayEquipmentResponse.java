/*
 * Has the same shape and icon table as StayEquipment, but reads CenterId as a list of center ids
 * and has no toString. iconName is filled only by calling setIconName after propertyJob is set.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class StayEquipmentResponse implements Serializable {
    private static final String TAG = "StayEquipment";

    /**
     * Expects a JSON array here; a plain string under this key makes Gson fail.
     */
    @SerializedName("CenterId")
    private List<String> id;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    @SerializedName("PropertyMetier")
    private String propertyJob;

    private String iconName;

    /**
     * A separate copy of the StayEquipment table, so an edit to one does not reach the other.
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


    public StayEquipmentResponse() {

    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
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

    public String getIconName() {
        return iconName;
    }

    /**
     * Maps propertyJob through the table, for example "WFI" to "wifi"; unknown codes, a different
     * case or a null job give null.
     */
    public void setIconName() {
        this.iconName = icons.get(this.propertyJob);
    }
}
