/*
 * Gson wrapper whose 'data' array lists the available DietTypeItem entries.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class DietType {
    @SerializedName("data")
    private DietTypeItem[] mEntryList;

    public DietTypeItem[] getEntryList() {
        return mEntryList;
    }
}
