/*
 * Holds the maintenance settings returned for the app and for each of its areas, each as a
 * MaintenanceModule that Gson fills from the JSON key named in its annotation. It is Serializable
 * so a parsed instance can be passed whole between Android components. Any key missing from the
 * JSON leaves its field null, so callers should check before use.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <b>ApplicationMaintenance</b> is the model that represent
 * an ApplicationMaintenance
 */

public class ApplicationMaintenance implements Serializable {

    /**
     * Each area below follows the same pattern: the annotation string must match the server's JSON
     * key exactly, or Gson leaves the field null.
     */
    @SerializedName("applicationMaintenance")
    private MaintenanceModule applicationMaintenance;
    @SerializedName("stays")
    private MaintenanceModule stays;
    @SerializedName("tickets")
    private MaintenanceModule tickets;
    /**
     * Read from the JSON key "lib" but exposed through getLibraries and setLibraries, so the
     * accessor names differ from both the field and the wire name.
     */
    @SerializedName("lib")
    private MaintenanceModule lib;
    @SerializedName("insurances")
    private MaintenanceModule insurances;
    @SerializedName("journal")
    private MaintenanceModule journal;
    @SerializedName("catering")
    private MaintenanceModule catering;
    @SerializedName("profil")
    private MaintenanceModule profil;

    public MaintenanceModule getApplicationMaintenance() {
        return applicationMaintenance;
    }

    public void setApplicationMaintenance(MaintenanceModule applicationMaintenance) {
        this.applicationMaintenance = applicationMaintenance;
    }

    public MaintenanceModule getStays() {
        return stays;
    }

    public void setStays(MaintenanceModule stays) {
        this.stays = stays;
    }

    public MaintenanceModule getTickets() {
        return tickets;
    }

    public void setTickets(MaintenanceModule tickets) {
        this.tickets = tickets;
    }

    public MaintenanceModule getInsurances() {
        return insurances;
    }

    public void setInsurances(MaintenanceModule insurances) {
        this.insurances = insurances;
    }

    public MaintenanceModule getJournal() {
        return journal;
    }

    public void setJournal(MaintenanceModule journal) {
        this.journal = journal;
    }

    public MaintenanceModule getCatering() {
        return catering;
    }

    public void setCatering(MaintenanceModule catering) {
        this.catering = catering;
    }

    public MaintenanceModule getProfil() {
        return profil;
    }

    public void setProfil(MaintenanceModule profil) {
        this.profil = profil;
    }

    /**
     * Returns the module parsed from the "lib" key, which may be null if the JSON lacked it.
     */
    public MaintenanceModule getLibraries() {
        return lib;
    }

    public void setLibraries(MaintenanceModule lib) {
        this.lib = lib;
    }

    @Override
    public String toString() {
        // Each module is rendered with its own toString, so the nested part of this output depends
        // on MaintenanceModule.
        return "ApplicationMaintenance{" +
                "applicationMaintenance=" + applicationMaintenance +
                ", stays=" + stays +
                ", tickets=" + tickets +
                ", lib=" + lib +
                ", insurances=" + insurances +
                ", journal=" + journal +
                ", catering=" + catering +
                ", profil=" + profil +
                '}';
    }
}
