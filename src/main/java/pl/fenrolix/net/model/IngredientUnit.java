/*
 * Unit of an ingredient amount, with a name and a cooklet_id that is a String here, unlike the int
 * in IngredientEntry.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IngredientUnit implements Serializable {

    @SerializedName("cooklet_id")
    private String mCookletId;

    @SerializedName("name")
    private String mName;

    public String getCookletId() {
        return mCookletId;
    }

    public String getName() {
        return mName;
    }
}
