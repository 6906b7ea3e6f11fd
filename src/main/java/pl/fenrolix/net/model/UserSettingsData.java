/*
 * Envelope that Gson fills from a response whose settings object sits under the "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class UserSettingsData {

    @SerializedName("data")
    private UserSettings mSettings;

    public UserSettings getSettings() {
        return mSettings;
    }

}
