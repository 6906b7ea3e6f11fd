/*
 * Holds two strings from JSON, the paid_to value and the payment source, each with a plain getter.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class Payment {
  @SerializedName("paid_to") private String mPaidTo;
  @SerializedName("payment_source") private String mSource;

  public String getPaidTo() {
    return mPaidTo;
  }

  public String getSource() {
    return mSource;
  }
}
