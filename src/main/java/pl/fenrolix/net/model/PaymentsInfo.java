/*
 * Maps the subscription part of a payments response: a nested Payment, a count of trial days left,
 * and a status string that is turned into a PaymentsType on each read.
 */
package pl.fenrolix.net.model;

import com.google.gson.annotations.SerializedName;

import pl.fenrolix.net.enums.PaymentsType;

import static pl.fenrolix.net.enums.PaymentsType.FREE;
import static pl.fenrolix.net.enums.PaymentsType.PREMIUM;
import static pl.fenrolix.net.enums.PaymentsType.TRIAL;

public class PaymentsInfo {
  @SerializedName("payment") private Payment mPayment;
  @SerializedName("subscription_status") private String mStatus;
  @SerializedName("trial_days_left") private int mTrialDays;

  public Payment getPayment() {
    return mPayment;
  }

  public int getTrialDays() {
    return mTrialDays;
  }

  /**
   * Compares the raw string with each constant's name in turn; any string that matches neither
   * PREMIUM nor TRIAL becomes FREE.
   */
  public PaymentsType getStatus() {
    return mStatus.equals(PREMIUM.getName()) ? PREMIUM : mStatus.equals(TRIAL.getName()) ? TRIAL : FREE;
  }
}
