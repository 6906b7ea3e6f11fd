package pl.fenrolix.activities;

import android.os.Bundle;

import pl.fenrolix.R;
import pl.fenrolix.fragments.RegisterInfoFragment;
import pl.fenrolix.net.model.WeightTarget;

/**
 * Registration: hosts the step fragments and keeps what the later steps need from the earlier
 * ones. Finishes with 4445 for a new account, or 4444 when the account already existed.
 */
public class RegisterActivity extends GoogleSignInActivity {

    /**
     * Used only for the subtitle, e.g. setStep(2) formats register_step with 2 and 4.
     */
    private static final int STEPS = 4;

    /**
     * Token from step 1, sent as X-Temporary-Token by the following steps.
     */
    public String mTemporaryToken;

    /**
     * Kept on the activity so values chosen in one step fragment outlive that fragment being
     * replaced by the next.
     */
    private boolean mIsMale;
    private boolean mIsMetric;
    private int mDefaultWeight;
    private WeightTarget mWeightTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not on the back stack, so back from the first step leaves the activity instead of
        // showing an empty container.
        setFragment(new RegisterInfoFragment(), false);
    }

    public void setTemporaryToken(String temporaryToken) {
        mTemporaryToken = temporaryToken;
    }

    public void setGender(boolean isMale) {
        mIsMale = isMale;
    }

    public boolean isMale() {
        return mIsMale;
    }

    public void setMetric(boolean isMetric) {
        mIsMetric = isMetric;
    }

    public boolean isMetric() {
        return mIsMetric;
    }

    public void setDefaultWeight(int defaultWeight) {
        mDefaultWeight = defaultWeight;
    }

    public int getDefaultWeight() {
        return mDefaultWeight;
    }

    public void setWeightTarget(WeightTarget weightTarget) {
        mWeightTarget = weightTarget;
    }

    public WeightTarget getWeightTarget() {
        return mWeightTarget;
    }

    /**
     * Shows the registration step under the toolbar title.
     */
    public void setStep(int step) {
        getSupportActionBar().setSubtitle(getResources().getString(R.string.register_step, step, STEPS));
    }
}
