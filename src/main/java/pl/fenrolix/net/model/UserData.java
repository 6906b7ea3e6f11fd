/*
 * Wraps the User object found under the JSON "user" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class UserData {
  @SerializedName("user") private User mUser;

  public User getUser() {
    return mUser;
  }
}
