/*
 * Package-private, Serializable holder for one property of a stay, which Gson fills by the JSON
 * key named on each field. The Java names differ from the keys; for example "PropertyLibelle"
 * lands in propertyName and "PropertyMetier" in propertyMetier. Getters and setters only read and
 * write the fields, and toString prints all seven for logs.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * propriété d'un séjour
 */
class StayProperty implements Serializable {
    /**
     * Declared as Integer rather than int, so a missing or null StayId stays null instead of
     * becoming 0. The same holds for centerId.
     */
    @SerializedName("StayId")
    private Integer stayId;

    @SerializedName("CenterId")
    private Integer centerId;

    @SerializedName("PropertyId")
    private String propertyId;

    @SerializedName("PropertyType")
    private String propertyType;

    @SerializedName("PropertyLibelle")
    private String propertyName;

    @SerializedName("PropertyPicto")
    private String propertyPicto;

    @SerializedName("PropertyMetier")
    private String propertyMetier;

    public Integer getStayId() {
        return stayId;
    }

    public void setStayId(Integer stayId) {
        this.stayId = stayId;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public Integer getCenterId() {
        return centerId;
    }

    public void setCenterId(Integer centerId) {
        this.centerId = centerId;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyPicto() {
        return propertyPicto;
    }

    public void setPropertyPicto(String propertyPicto) {
        this.propertyPicto = propertyPicto;
    }

    public String getPropertyMetier() {
        return propertyMetier;
    }

    public void setPropertyMetier(String propertyMetier) {
        this.propertyMetier = propertyMetier;
    }

    @Override
    public String toString() {
        // Prints propertyId before centerId, an order that differs from the field declarations.
        return "StayProperty{" +
                "stayId=" + stayId +
                ", propertyId='" + propertyId + '\'' +
                ", centerId=" + centerId +
                ", propertyType='" + propertyType + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", propertyPicto='" + propertyPicto + '\'' +
                ", propertyMetier='" + propertyMetier + '\'' +
                '}';
    }
}
