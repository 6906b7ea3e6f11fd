/*
 * One diet option: getName returns the 'translation' text and getDietCode the numeric code, an int
 * like the one ChangeDietListener.onChanged takes.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DietTypeItem implements Serializable {
    @SerializedName("translation")
    private String mName;

    @SerializedName("diet_code")
    private int mDietCode;

    public String getName() {
        return mName;
    }

    public int getDietCode() {
        return mDietCode;
    }
}
