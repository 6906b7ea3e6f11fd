/*
 * Wraps the UserData object found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
  @SerializedName("data") private UserData mUserData;

  public UserData getUserData() {
    return mUserData;
  }
}
