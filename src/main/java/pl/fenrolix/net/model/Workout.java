/*
 * A workout entry parsed by Gson, holding a status string, its activity and two durations. The
 * status is exposed as a WorkoutType.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.fenrolix.net.enums.WorkoutType;

public class Workout implements Serializable {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("activity")
    private WorkoutActivity mActivity;

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("actual_duration")
    private int mActualDuration;

    /**
     * Only a status equal to COMPLETED's name yields COMPLETED. Null or any other text, including
     * a different letter case, gives NOT_COMPLETED.
     */
    public WorkoutType getStatus() {
        return mStatus == null ? WorkoutType.NOT_COMPLETED :
                mStatus.equals(WorkoutType.COMPLETED.getName()) ? WorkoutType.COMPLETED : WorkoutType.NOT_COMPLETED;
    }

    public WorkoutActivity getWorkoutActivity() {
        return mActivity;
    }

}
