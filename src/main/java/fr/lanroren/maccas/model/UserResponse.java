/*
 * Login result read by Gson: the status string, the user, the session tokens and three further
 * blocks (MaSlvie, MaCmcas, AttestationActiv). Each is exposed through a getter, and there are no
 * setters.
 */
package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login response; "Status" is "success" when the credentials were accepted.
 */
public class UserResponse {

    @SerializedName("Status")
    private String status;
    @SerializedName("User")
    private User user;
    /**
     * Sent beside User rather than inside it. User's own token and librariesToken stay null until
     * they are copied in with its setters.
     */
    @SerializedName("Token")
    private String token;
    @SerializedName("LibrariesToken")
    private String librariesToken;
    @SerializedName("MaSlvie")
    private MaSlvie maSlvie;
    @SerializedName("MaCmcas")
    private MaCmcas maCmcas;
    @SerializedName("AttestationActiv")
    private AttestationActiv attestationActiv;

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getLibrariesToken() {
        return librariesToken;
    }

    public MaSlvie getMaSlvie() {
        return maSlvie;
    }

    public MaCmcas getMaCmcas() {
        return maCmcas;
    }

    public AttestationActiv getAttestationActiv() {
        return attestationActiv;
    }
}
