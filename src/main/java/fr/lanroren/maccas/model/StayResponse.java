/*
 * Result of a stay search as Gson maps it: four lists, each read from the JSON key on its field.
 * Stays come under "Sejours", and accommodation types arrive as plain strings. A list stays null
 * when its key is absent from the response.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StayResponse {

    /**
     * The key must match the JSON exactly, spelling included, or Gson leaves this list null.
     */
    @SerializedName("Environements")
    private List<StayEnvironmentResponse> stayEnvironments;

    @SerializedName("Equipements")
    private List<StayEquipmentResponse> stayEquipments;

    @SerializedName("TypeHebergements")
    private List<String> typeOfAccommodations;

    @SerializedName("Sejours")
    private List<Stay> stays;

    public List<StayEnvironmentResponse> getStayEnvironments() {
        return stayEnvironments;
    }

    public void setStayEnvironments(List<StayEnvironmentResponse> stayEnvironments) {
        this.stayEnvironments = stayEnvironments;
    }

    public List<StayEquipmentResponse> getStayEquipments() {
        return stayEquipments;
    }

    public void setStayEquipments(List<StayEquipmentResponse> stayEquipments) {
        this.stayEquipments = stayEquipments;
    }

    public List<String> getTypeOfAccommodations() {
        return typeOfAccommodations;
    }

    public void setTypeOfAccommodations(List<String> typeOfAccommodations) {
        this.typeOfAccommodations = typeOfAccommodations;
    }

    public List<Stay> getStays() {
        return stays;
    }

    public void setStays(List<Stay> stays) {
        this.stays = stays;
    }
}
