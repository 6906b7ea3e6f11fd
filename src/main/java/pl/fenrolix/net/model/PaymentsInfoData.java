/*
 * Wraps the single PaymentsInfo object found under the JSON "data" key.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

public class PaymentsInfoData {
  @SerializedName("data") private PaymentsInfo mPaymentsInfo;

  public PaymentsInfo getPaymentsInfo() {
    return mPaymentsInfo;
  }
}
