/*
 * Carries a maintenance flag and message as Gson reads them; it is Serializable, and toString
 * prints both fields.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaintenanceModule implements Serializable {

    /**
     * Defaults to false, so a payload without this key reads as not under maintenance.
     */
    @SerializedName("underMaintenance")
    private boolean underMaintenance = false;

    @SerializedName("maintenanceMessage")
    private String maintenanceMessage;

    public boolean isUnderMaintenance() {
        return underMaintenance;
    }

    public void setUnderMaintenance(boolean underMaintenance) {
        this.underMaintenance = underMaintenance;
    }

    public String getMaintenanceMessage() {
        return maintenanceMessage;
    }

    public void setMaintenanceMessage(String maintenanceMessage) {
        this.maintenanceMessage = maintenanceMessage;
    }

    @Override
    public String toString() {
        return "MaintenanceModule{" +
                "underMaintenance=" + underMaintenance +
                ", maintenanceMessage='" + maintenanceMessage + '\'' +
                '}';
    }

}
