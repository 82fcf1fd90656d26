package fr.lanroren.maccas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a stay's center (Stay "CentrePhotos"): an image file name, like Stay's
 * "DefaultImage", shown in the detail carousel.
 */
public class StayPhotoCenter implements Serializable {

    /**
     * Holds the "Photo" file name from the JSON; null when the entry has none.
     */
    @SerializedName("Photo")
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "StayPhotoCenter{" +
                "thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
