/*
 * One property label of a center's environment, mapped by Gson from "PropertyLibelle". It is
 * Serializable so it can travel with the stay, and toString serves only for logging.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Environment of one center (Stay "EnvironementProprietes").
 */
public class StayEnvironment implements Serializable {

    @SerializedName("PropertyLibelle")
    private String propertyName;

    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public String toString() {
        return "StayEnvironment{" +
                "propertyName='" + propertyName + '\'' +
                '}';
    }
}
