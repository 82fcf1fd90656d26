/*
 * Describes one holiday stay as Gson reads it, from keys such as LibelleSejour or DateDebut, with
 * lists of environment, accommodation, equipment, service and property entries, a photo list and
 * an address. numberOfPersons and createdAt carry no @SerializedName, so Gson maps them only by
 * their own field names. createdAt starts at the object's creation time, and compareTo orders
 * stays by it, newest first. The filter classes read typeOfAccommodation, stayEnvironments,
 * stayEquipments and stayProperties through the getters.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class Stay implements Serializable, Comparable<Stay> {

    @SerializedName("DefaultImage")
    private String thumbnail;

    @SerializedName("TypeSejour")
    private String typeOfStay;

    /**
     * Boxed Boolean, so it stays null when the key is missing.
     */
    @SerializedName("IsJMoinsTrente")
    private Boolean isLessThan30Days;

    @SerializedName("Saison")
    private String season;

    @SerializedName("StayCode")
    private String stayCode;

    @SerializedName("Description")
    private String description;

    @SerializedName("LibelleSejour")
    private String name;

    @SerializedName("DateDebut")
    private Date startDate;

    @SerializedName("DateFin")
    private Date endDate;

    @SerializedName("Annee")
    private String year;

    /**
     * May stay null after parsing; getThumbnailList hides that from callers.
     */
    @SerializedName("CentrePhotos")
    private List<StayPhotoCenter> thumbnailList;

    @SerializedName("EnvironementProprietes")
    private List<StayEnvironment> stayEnvironments;

    @SerializedName("TypeHebergement")
    private String typeOfAccommodation;

    @SerializedName("HebergementProprietes")
    private List<StayTypeOfAccommodation> accommodations;

    @SerializedName("HebergementDetail")
    private String accommodation;

    @SerializedName("RestaurationDetail")
    private String cateringDetail;

    @SerializedName("EquipmmentProprietes")
    private List<StayEquipment> stayEquipments;

    @SerializedName("EquipementDetail")
    private String equipmentDetail;

    @SerializedName("AutreProprietes")
    private List<StayService> stayServices;

    @SerializedName("PropriProprietes")
    private List<StayProperty> stayProperties;

    @SerializedName("ServiceInterneDetail")
    private String serviceDetail;

    @SerializedName("TourismeDetail")
    private String tourismDetail;

    @SerializedName("AccesDetail")
    private String accessDetail;

    @SerializedName("CentreId")
    private String centerId;

    @SerializedName("Adresse")
    private StayAddress address;

    /**
     * Primitive, so a missing IsNeo key leaves false.
     */
    @SerializedName("IsNeo")
    private boolean isNeo;

    // Non deserialized value
    private Integer numberOfPersons;
    /**
     * Set when the object is built. Gson calls the public no-arg constructor, so a parsed stay
     * gets the parse time unless the JSON holds a createdAt key.
     */
    private Date createdAt = new Date();

    public Stay() {
    }

    public Integer getNumberOfPersons() {
        return numberOfPersons;
    }

    /**
     * Starts null; only this setter or a numberOfPersons key in the JSON fills it.
     */
    public void setNumberOfPersons(Integer numberOfPersons) {
        this.numberOfPersons = numberOfPersons;
    }

    public String getTypeOfStay() {
        return typeOfStay;
    }

    public void setTypeOfStay(String typeOfStay) {
        this.typeOfStay = typeOfStay;
    }

    /**
     * May return null, and unboxing it straight into a boolean would then throw.
     */
    public Boolean getLessThan30Days() {
        return isLessThan30Days;
    }

    public void setLessThan30Days(Boolean lessThan30Days) {
        isLessThan30Days = lessThan30Days;
    }

    public List<StayService> getStayServices() {
        return stayServices;
    }

    public void setStayServices(List<StayService> stayServices) {
        this.stayServices = stayServices;
    }

    /**
     * Read by StayFilterFilterProperty, which matches on each entry's getPropertyMetier.
     */
    public List<StayProperty> getStayProperties() {
        return stayProperties;
    }

    public void setStayProperties(List<StayProperty> stayProperties) {
        this.stayProperties = stayProperties;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Returns a new empty list when the field is null, so callers can iterate without a null
     * check. Items added to that empty list are not kept in the stay.
     */
    public List<StayPhotoCenter> getThumbnailList() {
        return thumbnailList == null ? new ArrayList<>() : thumbnailList;
    }

    public void setThumbnailList(List<StayPhotoCenter> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }


    /**
     * Read by StayFilterFilterEnvironment, which compares each entry's property name with the
     * keywords, ignoring case.
     */
    public List<StayEnvironment> getStayEnvironments() {
        return stayEnvironments;
    }

    public void setStayEnvironments(List<StayEnvironment> stayEnvironments) {
        this.stayEnvironments = stayEnvironments;
    }

    /**
     * Compared as a whole string, ignoring case, with each keyword by
     * StayFilterFilterTypeOfAccommodation.
     */
    public String getTypeOfAccommodation() {
        return typeOfAccommodation;
    }

    public void setTypeOfAccommodation(String typeOfAccommodation) {
        this.typeOfAccommodation = typeOfAccommodation;
    }

    public List<StayTypeOfAccommodation> getAccommodations() {
        return accommodations;
    }

    public void setAccommodations(List<StayTypeOfAccommodation> accommodations) {
        this.accommodations = accommodations;
    }

    public String getAccommodation() {
        return accommodation;
    }

    public void setAccommodation(String accommodation) {
        this.accommodation = accommodation;
    }

    /**
     * Read by StayFilterFilterEquipment, which matches keywords against each entry's property
     * name.
     */
    public List<StayEquipment> getStayEquipments() {
        return stayEquipments;
    }

    public void setStayEquipments(List<StayEquipment> stayEquipments) {
        this.stayEquipments = stayEquipments;
    }

    public String getEquipmentDetail() {
        return equipmentDetail;
    }

    public void setEquipmentDetail(String equipmentDetail) {
        this.equipmentDetail = equipmentDetail;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getStayCode() {
        return stayCode;
    }

    public void setStayCode(String stayCode) {
        this.stayCode = stayCode;
    }

    public String getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(String serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public String getTourismDetail() {
        return tourismDetail;
    }

    public void setTourismDetail(String tourismDetail) {
        this.tourismDetail = tourismDetail;
    }

    public String getAccessDetail() {
        return accessDetail;
    }

    public void setAccessDetail(String accessDetail) {
        this.accessDetail = accessDetail;
    }

    public String getCateringDetail() {
        return cateringDetail;
    }

    public void setCateringDetail(String cateringDetail) {
        this.cateringDetail = cateringDetail;
    }

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public StayAddress getAddress() {
        return address;
    }

    public void setAddress(StayAddress address) {
        this.address = address;
    }

    /**
     * This is the sort key used by compareTo, so changing it through the setter reorders any later
     * sort.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isNeo() {
        return isNeo;
    }

    public void setNeo(boolean neo) {
        isNeo = neo;
    }

    /**
     * Reverses the natural date order by comparing the other stay's createdAt against this one, so
     * sorting puts the newest first. For example, with this stay at 10:00 and the other at 11:00,
     * the call returns a positive value and this stay sorts after the other. Equal times give 0,
     * and a null createdAt on either side throws.
     */
    @Override
    public int compareTo(Stay stay) {
        return stay.getCreatedAt().compareTo(createdAt);
    }

    /**
     * Lists every field, including numberOfPersons and createdAt, using each nested object's own
     * toString.
     */
    @Override
    public String toString() {
        return "Stay{" +
                "createdAt='" + createdAt + "'" +
                "thumbnail='" + thumbnail + '\'' +
                ", typeOfStay='" + typeOfStay + '\'' +
                ", isLessThan30Days='" + isLessThan30Days + '\'' +
                ", season='" + season + '\'' +
                ", stayCode='" + stayCode + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", year='" + year + '\'' +
                ", thumbnailList=" + thumbnailList +
                ", stayEnvironments=" + stayEnvironments +
                ", typeOfAccommodation='" + typeOfAccommodation + '\'' +
                ", accommodations=" + accommodations +
                ", accommodation='" + accommodation + '\'' +
                ", cateringDetail='" + cateringDetail + '\'' +
                ", stayEquipments=" + stayEquipments +
                ", equipmentDetail='" + equipmentDetail + '\'' +
                ", stayServices=" + stayServices +
                ", stayProperties=" + stayProperties +
                ", serviceDetail='" + serviceDetail + '\'' +
                ", tourismDetail='" + tourismDetail + '\'' +
                ", accessDetail='" + accessDetail + '\'' +
                ", centerId='" + centerId + '\'' +
                ", address=" + address +
                ", numberOfPersons=" + numberOfPersons +
                '}';
    }

}
