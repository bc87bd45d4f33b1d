/*
 * Gson binds one JSON object to this plain data holder, one field per key named in
 * @SerializedName, and the getters and setters only read and write those fields. All fields are
 * Integer or String, so instances can also go through Java serialization along with the Aarti list
 * holding them.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Aartus implements Serializable {

    /**
     * Gson maps this field only from the key "idetifier" spelled exactly as written; a differently
     * spelled key leaves it null.
     */
    @SerializedName("idetifier")
    @Expose
    private Integer idetifier;
    @SerializedName("aartiTitle")
    @Expose
    private String aartiTitle;
    @SerializedName("inHindi")
    @Expose
    private String inHindi;
    @SerializedName("inEnglish")
    @Expose
    private String inEnglish;
    @SerializedName("audioLink")
    @Expose
    private String audioLink;
    @SerializedName("audioName")
    @Expose
    private String audioName;
    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Kept as a String rather than a boolean, so Gson reads it as text, and a missing key leaves
     * it null.
     */
    @SerializedName("isFromDownload")
    @Expose
    private String isFromDownload;

    /**
     * Returns an Integer, not an int, so it is null when the key was absent.
     */
    public Integer getIdetifier() {
        return idetifier;
    }

    public void setIdetifier(Integer idetifier) {
        this.idetifier = idetifier;
    }

    public String getAartiTitle() {
        return aartiTitle;
    }

    public void setAartiTitle(String aartiTitle) {
        this.aartiTitle = aartiTitle;
    }

    public String getInHindi() {
        return inHindi;
    }

    public void setInHindi(String inHindi) {
        this.inHindi = inHindi;
    }

    public String getInEnglish() {
        return inEnglish;
    }

    public void setInEnglish(String inEnglish) {
        this.inEnglish = inEnglish;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIsFromDownload() {
        return isFromDownload;
    }

    public void setIsFromDownload(String isFromDownload) {
        this.isFromDownload = isFromDownload;
    }
}
