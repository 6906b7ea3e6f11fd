/*
 * Envelope for a response whose "data" key holds an array of activities.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class WorkoutActivityData {

    @SerializedName("data")
    private WorkoutActivity[] mActivities;

    public WorkoutActivity[] getActivities() {
        return mActivities;
    }

}
