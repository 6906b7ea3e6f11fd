/*
 * Gson model of an error body that reads only its status_code integer.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("status_code")
    private int mStatusCode;

    public int getStatusCode() {
        return mStatusCode;
    }
}
