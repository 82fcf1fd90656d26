package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the e-mail update request.
 */
public class UserUpdateEmailBody {

    @SerializedName("Email")
    private String email;

    /**
     * The only field sent; a null email is omitted.
     */
    public UserUpdateEmailBody(String email) {
        this.email = email;
    }
}
