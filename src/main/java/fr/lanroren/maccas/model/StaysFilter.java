package fr.lanroren.maccas.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import fr.lanroren.maccas.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stay search filter kept between screens as one JSON string in SharedPreferences.
 */
public class StaysFilter {
    private static final String TAG = "StaysFilter";

    /**
     * destination (NOM CENTRE / REGION)
     */
    private String destination;

    /**
     * ID CENTRE
     */
    private String centerId;

    /**
     * NOM CENTRE
     */
    private String centerName;

    /**
     * date de début
     */
    private Date dateStart;

    /**
     * date de fin
     */
    private Date dateEnd;

    /**
     * adultes / enfants / bébés (bébés dans le 3eme entier du tableau)
     */
    private int[] numberOfPersonsArray;

    /**
     * adultes et enfants et bébé
     */
    private Integer numberOfPersons;

    /**
     * sauvegarde l'objet StaysFilter dans les sharedPreferences encodé en JSON
     *
     * @param staysFilter objet StaysFilter avec les nouvelles données
     * @param context     contexte de l'application
     */
    public static void setToSharedPreferences(StaysFilter staysFilter, Context context) {
        // Every field is written, including the derived numberOfPersons, so the array and the
        // total come back consistent when read.
        String staysFilterAsJson = new Gson().toJson(staysFilter);

        // sharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_search_filter_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.stay_search_filter_json_key), staysFilterAsJson);
        editor.apply();
    }

    /**
     * récupère l'objet StaysFilter encodé en json
     *
     * @param context contexte de l'application
     * @return objet staysFilter
     */
    public static StaysFilter getFromSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.stay_search_filter_file_key), Context.MODE_PRIVATE);

        // An empty default makes Gson return null when no filter was saved.
        String staysFilterAsJson = sharedPreferences.getString(context.getString(R.string.stay_search_filter_json_key), "");
        return (new Gson()).fromJson(staysFilterAsJson, StaysFilter.class);
    }

    /**
     * supprime du cache le filtre de recherche
     *
     * @param context contexte de l'application
     */
    public static void unsetToSharedPreferences(Context context) {
        unsetToSharedPreferences(context, R.string.stay_search_filter_file_key);
    }

    /**
     * supprime du cache le filtre de recherche (méthode à appeler)
     *
     * @param context        contexte de l'application
     * @param idStringCache  id du string du cache dans le xml strings.xml
     */
    private static void unsetToSharedPreferences(Context context, int idStringCache) {
        // sharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(idStringCache), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //unset cache
        editor.clear();
        editor.apply();
    }

    /**
     * vérifie si la date de début est avant aujourd'hui
     *
     * @param dateStart date de début
     * @return true si la date est avant aujourd'hui
     */
    public static boolean isDateStartBeforeToday(Date dateStart) {
        if (dateStart != null) {
            Date currentDateWithoutTime = null;

            // Format then parse with a day-only pattern to drop the time of day, so a start date
            // of today is not "before today".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
            try {
                dateStart = dateFormat.parse(dateFormat.format(dateStart));
                currentDateWithoutTime = dateFormat.parse(dateFormat.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If parsing fails currentDateWithoutTime stays null, and before(null) throws a
            // NullPointerException.
            return dateStart.before(currentDateWithoutTime);
        } else {
            return false;
        }
    }

    /**
     * insertion du tableau du nombre de personnes
     *
     * @param numberOfPersonsArray tableau du nombre de personnes adultes / enfants / bebes
     */
    public void setNumberOfPersonsArray(int[] numberOfPersonsArray) {
        this.numberOfPersonsArray = numberOfPersonsArray;

        // Starts from the stored total; an empty array leaves it unchanged.
        Integer numberOfPersonsInteger = this.numberOfPersons;
        // Adults, children and babies are added up; e.g. {2,1,1} gives 4 and {0,2,0} gives 2.
        if (numberOfPersonsArray.length >= 1) {
            numberOfPersonsInteger = numberOfPersonsArray[0];

            if (numberOfPersonsArray.length >= 2 && numberOfPersonsArray[1] != 0) {
                numberOfPersonsInteger = numberOfPersonsInteger + numberOfPersonsArray[1];
            }

            // Babies are only counted when the array has exactly three entries.
            if (numberOfPersonsArray.length == 3 && numberOfPersonsArray[2] != 0) {
                numberOfPersonsInteger = numberOfPersonsInteger + numberOfPersonsArray[2];
            }
        }
        setNumberOfPersons(numberOfPersonsInteger);
    }

    // getters / setters

    public int[] getNumberOfPersonsArray() {
        return numberOfPersonsArray;
    }

    /**
     * renvoi le nombre de personnes sans les bébés
     *
     * @return integer
     */
    public Integer getNumberOfPersonsWithoutBabies() {
        Integer numberOfPersonsPlusBabies = getNumberOfPersons();
        // Subtracts babies from the total: {2,1,1} gives 4 - 1 = 3.
        return numberOfPersonsArray != null && numberOfPersonsArray.length == 3 ? (numberOfPersonsPlusBabies - numberOfPersonsArray[2]) : numberOfPersonsPlusBabies;
    }

    /**
     * renvoi le nombre de bébés
     *
     * @return integer
     */
    public Integer getNumberOfBabies() {
        return numberOfPersonsArray != null && numberOfPersonsArray.length == 3 ? numberOfPersonsArray[2] : 0;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public Integer getNumberOfPersons() {
        // A missing total defaults to 1, so an empty filter counts one person.
        return numberOfPersons != null ? numberOfPersons : 1;
    }

    /**
     * Private so the total can only come from setNumberOfPersonsArray or from Gson.
     */
    private void setNumberOfPersons(Integer numberOfPersons) {
        this.numberOfPersons = numberOfPersons;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }
}
