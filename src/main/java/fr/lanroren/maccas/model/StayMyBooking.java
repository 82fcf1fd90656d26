/*
 * Booked-stay model that Gson fills from a JSON feed, with static helpers that cache a list of
 * bookings in SharedPreferences. The list is kept as one JSON string in one preferences file,
 * while its creation time lives in a second file. setCacheToSharedPreferences writes both files.
 * hasCacheExpired reads and may reset only the timestamp file. getCacheFromSharedPreferences reads
 * and unsetCache clears only the list file. The instance part is plain fields with getters and
 * setters, mapped to the feed's keys by @SerializedName.
 */
package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fr.lanroren.maccas.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class StayMyBooking implements Serializable {
    private static final String TAG = "StayMyBooking";

    // --- CACHE FOR STAYMYBOOKING ---
    /**
     * methode qui vérifie si le cache pour la liste des séjours réservés a expiré
     *
     * @param context contexte de l'application
     * @return true si le cache a expiré
     */
    public static boolean hasCacheExpired(Context context){
        // Five minutes in milliseconds: 1000 * 60 * 5 = 300000. The int is widened to long when it
        // is added to the stored timestamp.
        int cacheTimeToLive = 1000 * 60 * 5; //5 min (3600000 = 1h)
        long cacheCreatedAt;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_my_booking_cache_file_key_created_at), Context.MODE_PRIVATE);
        // The editor is opened up front but only written to when the cache turns out to be
        // expired.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The timestamp is written with the cache (setCacheToSharedPreferences); with none stored
        // the default is now, so the check reports not expired.
        cacheCreatedAt = sharedPreferences.getLong(context.getString(R.string.stay_my_booking_cache_json_key_created_at), (new Date()).getTime());

        Date now = new Date();
        Date expireDate = new Date(cacheCreatedAt + cacheTimeToLive);
        // Expired only when creation time plus the TTL is strictly before now: created at t, a
        // check at t + 300000 ms gives false and one at t + 300001 ms gives true.
        boolean hasExpired = expireDate.before(now);

        // On expiry the creation time is reset to now. A second call right after therefore returns
        // false even if no fresh list was stored, so the caller has to refetch on the first true.
        if(hasExpired){
            editor.putLong(context.getString(R.string.stay_my_booking_cache_json_key_created_at), (new Date()).getTime());
            editor.apply();
        }

        Log.d(TAG, "hasCacheExpired: " + hasExpired);
        return hasExpired;
    }
/**
     * méthode qui enregistre la liste des stays réservés dans les SharedPreferences
     *
     * @param newStaysMyBooking list de stays (seraient les stays mis à jour)
     * @param context           contexte de l'application
     */
    public static void setCacheToSharedPreferences(List<StayMyBooking> newStaysMyBooking, Context context) {

        // sharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_my_booking_cache_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null list removes only the JSON key and leaves the stored creation time as it was.
        if (newStaysMyBooking != null) {
            // save cache in sharedPreferences
            String newStaysMyBookingAsJson = new Gson().toJson(newStaysMyBooking);
            editor.putString(context.getString(R.string.stay_my_booking_cache_json_key), newStaysMyBookingAsJson);
            // The timestamp goes to its own file through a separate editor and is applied at once.
            // The list itself is applied at the end, so the two writes are not one atomic commit.
            context.getSharedPreferences(context.getString(R.string.stay_my_booking_cache_file_key_created_at), Context.MODE_PRIVATE).edit()
                    .putLong(context.getString(R.string.stay_my_booking_cache_json_key_created_at), (new Date()).getTime()).apply();
        } else {
            editor.remove(context.getString(R.string.stay_my_booking_cache_json_key));
        }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();}

    /**
     * getCacheFromSharedPreferences
     *
     * @param context contexte de l'application
     * @return List of StayMyBooking
     */
    public static List<StayMyBooking> getCacheFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_my_booking_cache_file_key), Context.MODE_PRIVATE);
        // An empty string is the default when no list has been cached.
        String oldStaysAsJson = sharedPreferences.getString(context.getString(R.string.stay_my_booking_cache_json_key), "");
        // The anonymous TypeToken subclass keeps the generic type List<StayMyBooking>. Without it
        // Gson would build maps instead of StayMyBooking objects.
        Type oldStaysArrayType = new TypeToken<List<StayMyBooking>>() {
        }.getType();
        // Gson returns null for the empty default, so callers get null rather than an empty list
        // when nothing is cached. Nested participants and detail are rebuilt from the same JSON.
        return (new Gson()).fromJson(oldStaysAsJson, oldStaysArrayType);
    }

    /**
     * méthode facilitatrice pour supprimer du cache les stays réservés
     *
     * @param context contexte de l'application
     */
    public static void unsetCache(Context context) {
        // Only the list file is cleared. The creation-time file keeps its value, so
        // hasCacheExpired still measures from the last stored time.
        unsetCacheFromSharedPreferences(context, R.string.stay_my_booking_cache_file_key);
    }

    /**
     * méthode qui supprime du cache les stays réservés
     *
     * @param context       contexte de l'application
     * @param idStringCache identifiant du cache à supprimer
     */
    private static void unsetCacheFromSharedPreferences(Context context, int idStringCache) {
        // sharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(idStringCache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //unset cache
        editor.clear();
        // clear() drops every key in this preferences file, not just the list key.
        editor.apply();
    }
    // --- CACHE FOR STAYMYBOOKING ---

    // attributes
    @SerializedName("NumDossierResalys")
    private String referenceFileResalys;
    @SerializedName("NumDossierResaf")
    private String referenceFileResaf;
    @SerializedName("LibSejour")
    private String name;
    @SerializedName("NomCentreResalys")
    private String nameCenter;
    @SerializedName("CodeCentreResalys")
    private String stayCode;
    @SerializedName("DateDeCreationDossier")
    private Date date;
    @SerializedName("DateDebut")
    private Date startDate;
    @SerializedName("DateFin")
    private Date endDate;
    @SerializedName("Statut")
    private String status;
    /**
     * Both amounts are kept as the raw strings from the JSON, with no numeric parsing.
     */
    @SerializedName("MontantPaiement")
    private String totalAmount;
    @SerializedName("MontantRestantDu")
    private String amount;
    @SerializedName("TypeDeVente")
    private String type;
    /**
     * Participants read directly from the booking JSON. StayMyBookingDetail carries its own
     * participant list as well.
     */
    @SerializedName("Participants")
    private List<StayMyBookingDetailParticipant> participants;
    private StayMyBookingDetail stayMyBookingDetail;


    public StayMyBookingDetail getStayMyBookingDetail() {
        return stayMyBookingDetail;
    }

    public void setStayMyBookingDetail(StayMyBookingDetail stayMyBookingDetail) {
        this.stayMyBookingDetail = stayMyBookingDetail;
    }

    public String getReferenceFileResalys() {
        return referenceFileResalys;
    }

    public void setReferenceFileResalys(String referenceFileResalys) {
        this.referenceFileResalys = referenceFileResalys;
    }

    public String getReferenceFileResaf() {
        return referenceFileResaf;
    }

    public void setReferenceFileResaf(String referenceFileResaf) {
        this.referenceFileResaf = referenceFileResaf;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Logs every name passed here at debug level. Gson sets fields directly, so
        // deserialization does not pass through this setter.
        Log.d(TAG, "TEST: " + name);
        this.name = name;
    }

    public String getNameCenter() {
        return nameCenter;
    }

    public void setNameCenter(String nameCenter) {
        this.nameCenter = nameCenter;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<StayMyBookingDetailParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<StayMyBookingDetailParticipant> participants) {
        this.participants = participants;
    }

    public String getStayCode() {
        return stayCode;
    }

    public void setStayCode(String stayCode) {
        this.stayCode = stayCode;
    }

    @Override
    public String toString() {
        // Concatenation calls toString on the participant list and on the nested detail too.
        return "StayMyBooking{" +
                "referenceFileResalys='" + referenceFileResalys + '\'' +
                ", referenceFileResaf='" + referenceFileResaf + '\'' +
                ", name='" + name + '\'' +
                ", nameCenter='" + nameCenter + '\'' +
                ", date=" + date +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", status='" + status + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", amount='" + amount + '\'' +
                ", type='" + type + '\'' +
                ", participants=" + participants +
                ", stayMyBookingDetail=" + stayMyBookingDetail +
                ", stayCode=" + stayCode +
                '}';
    }
}
