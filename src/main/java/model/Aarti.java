/*
 * Gson binding for a JSON object whose "aarti" key holds an array of Aartus entries.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Aarti implements Serializable {

    /**
     * Stays null when the JSON has no "aarti" key, so callers of getAarti must handle null.
     */
    @SerializedName("aarti")
    @Expose
    private List<Aartus> aarti = null;

    public List<Aartus> getAarti() {
        return aarti;
    }

    public void setAarti(List<Aartus> aarti) {
        this.aarti = aarti;
    }

}
