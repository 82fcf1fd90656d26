/*
 * Builds the JSON body that registers a device: its unique id, a push token, a fixed "android"
 * type, an environment value taken from MaCcasApplication, and a version string that packs app and
 * device details into one semicolon-separated list. The shorter constructor fills only the
 * technical part of that list; the longer one calls it and then appends start context fields.
 */
package fr.lanroren.maccas.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import fr.lanroren.maccas.BuildConfig;
import fr.lanroren.maccas.ui.MaCcasApplication;

/**
 * <b>DeviceRegisterBody</b> is the model that represent
 * a body of Device Register
 */
public class DeviceRegisterBody {

    @SerializedName("environment")
    private String environment = MaCcasApplication.WS_BO_API_ENVIRONMENT;

    @SerializedName("type")
    private String type = "android";

    @SerializedName("uniqueId")
    private String uniqueId;

    @SerializedName("token")
    private String token;

    @SerializedName("version")
    private String version;

    /**
     * The version list is computed once here; a later setVersion call replaces the whole list
     * rather than adding to it.
     */
    public DeviceRegisterBody(String mUniqueDeviceId, String registrationId) {
        this.uniqueId = mUniqueDeviceId;
        this.token = registrationId;
        this.version = getTechVersion();
    }

    /**
     * Appends four more fields after the tech version, each ending in ";", so the result stays one
     * semicolon-separated list; for example "3.0.70;release;...;33;13;APP_START;true;<date>;false;".
     */
    public DeviceRegisterBody(String mUniqueDeviceId, String registrationId, String origin, boolean googlePlayServicesAvailable, String date, Boolean backgroundRestricted) {
        this(mUniqueDeviceId, registrationId);
        this.version += origin + ";";
        this.version += googlePlayServicesAvailable + ";";
        this.version += date + ";";
        // A null origin, date or backgroundRestricted is concatenated as the text "null", so the
        // list keeps its field count.
        this.version += backgroundRestricted + ";";
    }

    /**
     * Every field ends with ";" so more can be appended without a separator check; for example
     * version 3.0.70 as a release build on SDK 33, Android 13 gives
     * "3.0.70;release;<product>;<brand>;<model>;33;13;".
     */
    private String getTechVersion() {
        String techVersion = BuildConfig.VERSION_NAME + ";";
        techVersion += BuildConfig.BUILD_TYPE + ";";
        techVersion += Build.PRODUCT + ";";
        techVersion += Build.BRAND + ";";
        techVersion += Build.MODEL + ";";
        techVersion += Build.VERSION.SDK_INT + ";";
        techVersion += Build.VERSION.RELEASE + ";";

        return techVersion;
    }

    @Override
    public String toString() {
        return "DeviceRegisterBody{" +
                "environment='" + environment + "'" +
                "type='" + type + "'" +
                ", uniqueId='" + uniqueId + '\'' +
                ", token='" + token + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
