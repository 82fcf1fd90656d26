/*
 * Login credentials plus the device's model and id, fixed in the constructor and serialized by
 * Gson; only the device id can be read back.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login request.
 */
public class UserBody {

    @SerializedName("DeviceModel")
    private String deviceModel;
    @SerializedName("DeviceId")
    private String deviceId;
    @SerializedName("NIA")
    private String NIA;
    @SerializedName("Password")
    private String password;

    /**
     * None of the arguments is checked. A null one is left out of the JSON by a Gson without
     * serializeNulls.
     */
    public UserBody(String deviceModel, String deviceId, String NIA, String password) {
        this.deviceModel = deviceModel;
        this.deviceId = deviceId;
        this.NIA = NIA;
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
