/*
 * Runs the first registration step, where the user picks sex, age, height and weight and can
 * switch height and weight between metric and imperial units. Each value lives in an int field
 * that sliders and plus/minus buttons keep in step: slider listeners turn a position into a value
 * by adding the unit's minimum, and unit switches convert the stored values and move the sliders
 * back to value minus minimum. onViewCreated wires everything in a fixed order once the hosting
 * RegisterActivity is attached, and most methods call that activity. The Next button PUTs the
 * values as JSON and, on success, hands a temporary token and the chosen settings to the activity
 * and moves to the next fragment.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.Slider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.RegisterActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.RegisterInfoRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

/**
 * Keeps the step's state in plain fields and ignores the saved-instance bundle, so the values
 * return to their defaults whenever the view is created again.
 */
public class RegisterInfoFragment extends RoboEventFragment {

    /**
     * The age slider runs 0..MAX_AGE and its listener adds MIN_AGE, so ages span 18 to 100;
     * DEFAULT_AGE is applied as slider position 30 - 18 = 12.
     */
    private static final int MIN_AGE = 18;
    private static final int DEFAULT_AGE = 30;
    private static final int MAX_AGE = 82;

    /**
     * Slider maximum in metric mode; changeValues maps the 122 cm from MIN_HEIGHT to MAX_HEIGHT
     * linearly onto the 96 half-inch steps between the imperial limits.
     */
    private static final int MAX_HEIGHT = 183;
    /**
     * Imperial limits in half-inch steps: 48 is 2 ft and 144 is 6 ft, and imperial drags add 48 to
     * the slider position.
     */
    private static final int MAX_HEIGHT_IMPERIAL = 144;
    private static final int MIN_HEIGHT_IMPERIAL = 48;
    private static final int MIN_HEIGHT = 61;
    private static final int DEFAULT_HEIGHT = 170;
    /**
     * Metric weight bounds in kg; imperial mode derives 66 and 374 lb from them by multiplying by
     * KG_TO_LBS and truncating.
     */
    private static final int MIN_WEIGHT = 30;
    private static final int MAX_WEIGHT = 170;
    private static final int DEFAULT_WEIGHT = 65;

    /**
     * One factor serves both directions: kg to lb multiplies and lb to kg divides, each followed
     * by rounding in changeValues.
     */
    private static final double KG_TO_LBS = 2.2;

    /**
     * Set in onAttach and cleared in onDetach; the request callbacks check it for null because
     * they can arrive after the fragment has left its activity.
     */
    private RegisterActivity mActivity;

    @InjectView(R.id.txtvRegisterInfoTitle)
    private TextView mTxtvTitle;

    @InjectView(R.id.llRegisterInfoFemale)
    private LinearLayout mLlFemale;

    @InjectView(R.id.llRegisterInfoMale)
    private LinearLayout mLlMale;

    @InjectView(R.id.txtvRegisterInfoMale)
    private TextView mTxtvMale;

    @InjectView(R.id.txtvRegisterInfoFemale)
    private TextView mTxtvFemale;

    @InjectView(R.id.sbRegisterInfoAge)
    private Slider mSbAge;

    @InjectView(R.id.imgvRegisterAgeMinus)
    private ImageView mImgvAgeMinus;

    @InjectView(R.id.imgvRegisterAgePlus)
    private ImageView mImgvAgePlus;

    @InjectView(R.id.sbRegisterInfoHeight)
    private Slider mSbHeight;

    @InjectView(R.id.imgvRegisterHeightMinus)
    private ImageView mImgvHeightMinus;

    @InjectView(R.id.imgvRegisterHeightPlus)
    private ImageView mImgvHeightPlus;

    @InjectView(R.id.sbRegisterInfoWeight)
    private Slider mSbWeight;

    @InjectView(R.id.imgvRegisterWeightMinus)
    private ImageView mImgvWeightMinus;

    @InjectView(R.id.imgvRegisterWeightPlus)
    private ImageView mImgvWeightPlus;

    @InjectView(R.id.llRegisterInfoNext)
    private LinearLayout mLlNext;

    @InjectView(R.id.txtvRegisterInfoAge)
    private TextView mTxtvAgeValue;

    @InjectView(R.id.txtvRegisterInfoHeight)
    private TextView mTxtvHeightValue;

    @InjectView(R.id.txtvRegisterInfoWeight)
    private TextView mTxtvWeightValue;

    @InjectView(R.id.txtvRegisterInfoCm)
    private TextView mTxtvHeightMetric;

    @InjectView(R.id.txtvRegisterInfoFt)
    private TextView mTxtvHeightImperial;

    @InjectView(R.id.txtvRegisterInfoKg)
    private TextView mTxtvWeightMetric;

    @InjectView(R.id.txtvRegisterInfoLb)
    private TextView mTxtvWeightImperial;

    /**
     * Current values in the active unit system: height in cm or half-inches, weight in kg or lb.
     * These are what gets sent, and the height and weight listeners only overwrite them on user
     * drags, so programmatic slider moves must update them separately.
     */
    private int mAgeValue;
    private int mHeightValue;
    private int mWeightValue;
    private boolean mIsMale;
    /**
     * Starts false, so the setUnits(true) call in onViewCreated counts as a switch and runs the
     * lb-to-kg branch on the still-zero values, which the clamps lift to 30 kg and 61 cm.
     */
    private boolean mIsMetric;


    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
    }

    private void setText() {
        // Html.fromHtml lets the string resource carry markup for the title.
        mTxtvTitle.setText(Html.fromHtml(getResources().getString(R.string.registration_text1)));
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.register_step_1_title));
    }

    /**
     * Makes the two layouts act as a radio pair: the tapped one is selected and set in the medium
     * typeface, the other cleared, and mIsMale records the choice that sendDataOnServer submits.
     */
    private void setSexListeners() {
        mLlFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlMale.setSelected(false);
                mLlFemale.setSelected(true);
                mTxtvMale.setTypeface(RobotoRegular.getTypeface());
                mTxtvFemale.setTypeface(RobotoMedium.getTypeface());
                mIsMale = false;
            }
        });
        mLlMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlFemale.setSelected(false);
                mLlMale.setSelected(true);
                mTxtvFemale.setTypeface(RobotoRegular.getTypeface());
                mTxtvMale.setTypeface(RobotoMedium.getTypeface());
                mIsMale = true;
            }
        });
    }

    /**
     * Unlike height and weight, this listener recomputes mAgeValue on every position change, so
     * the age buttons only need to move the slider.
     */
    private void setAgeSeekBar() {
        mSbAge.setValueRange(0, MAX_AGE, false);
        mSbAge.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                mAgeValue = newValue + MIN_AGE;
                mTxtvAgeValue.setText(mAgeValue + " " + getString(R.string.years));
            }
        });
        // mAgeValue is set only through the listener, which turns this position 12 into age 30.
        mSbAge.setValue(DEFAULT_AGE - MIN_AGE, false);
    }

    /**
     * The height and weight buttons adjust the stored value by hand as well as the slider, because
     * those listeners ignore changes not made by the user; the guards keep the slider within
     * 0..getMaxValue so value and position stay in step.
     */
    private void setSeekBarsButtons() {
        mImgvAgeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSbAge.setValue(mSbAge.getValue() - 1, true);
            }
        });
        mImgvHeightMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: metric 170 cm sits at position 109; minus makes it 169 cm at position
                // 108.
                if (mSbHeight.getValue() > 0) {
                    mHeightValue--;
                    mSbHeight.setValue(mSbHeight.getValue() - 1, true);
                }

            }
        });
        mImgvWeightMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSbWeight.getValue() > 0) {
                    mWeightValue--;
                    mSbWeight.setValue(mSbWeight.getValue() - 1, true);
                }
            }
        });
        mImgvAgePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSbAge.setValue(mSbAge.getValue() + 1, true);
            }
        });
        mImgvHeightPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSbHeight.getValue() < mSbHeight.getMaxValue()) {
                    mHeightValue++;
                    mSbHeight.setValue(mSbHeight.getValue() + 1, true);
                }
            }
        });
        mImgvWeightPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSbWeight.getValue() < mSbWeight.getMaxValue()) {
                    mWeightValue++;
                    mSbWeight.setValue(mSbWeight.getValue() + 1, true);
                }
            }
        });
    }

    /**
     * Each unit label acts only when it names the other system, so tapping the active unit changes
     * nothing; the height and weight labels switch both measures together.
     */
    private void setUnitsListeners() {
        mTxtvHeightImperial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsMetric) {
                    setUnits(false);
                }
            }
        });
        mTxtvHeightMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsMetric) {
                    setUnits(true);
                }
            }
        });
        mTxtvWeightImperial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsMetric) {
                    setUnits(false);
                }
            }
        });
        mTxtvWeightMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsMetric) {
                    setUnits(true);
                }
            }
        });
    }

    private void setNextListener() {
        mLlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataOnServer();
            }
        });
    }

    /**
     * Submits the current values in the active units along with mIsMetric. The progress dialog
     * opened here is hidden in the success callback's finally block and in the non-time error
     * branch.
     */
    private void sendDataOnServer() {
        mActivity.showDialog();
        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_step_1);
        // The ints are passed by value, so the JSON holds the values as they were at the tap.
        final JSONObject json = RegisterInfoRequest.getJson(mActivity, mAgeValue, mIsMale, mIsMetric, mHeightValue, mWeightValue);
        JsonRequest objRequest = new JsonRequest(Request.Method.PUT,
                "https://api2.app.example/api/registration/1", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only if data.X-Temporary-Token parses are the token, gender, unit system and
                // weight stored on the activity and RegisterFigureFragment shown; a missing field
                // raises JSONException, which shows the default error toast instead.
                if (mActivity != null) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        mActivity.setTemporaryToken(data.getString("X-Temporary-Token"));
                        mActivity.setGender(mIsMale);
                        mActivity.setMetric(mIsMetric);
                        mActivity.setDefaultWeight(mWeightValue);
                        mActivity.setFragment(new RegisterFigureFragment(), true);
                    } catch (JSONException e) {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                    } finally {
                        mActivity.hideDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    // An error that isInvalidTime flags opens the time dialog instead of a toast;
                    // otherwise the dialog is hidden and a missing connection gets its own
                    // message.
                    if (!FenrolixApplication.isInvalidTime(error)) {
                        mActivity.hideDialog();
                        if (error instanceof NoConnectionError) {
                            mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));

                        } else {
                            mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                        }
                    } else {
                        mActivity.showTimeDialog();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Goes on the application's shared Volley queue; Volley delivers the callbacks later on
        // the main thread.
        FenrolixApplication.getInstance().getRequestQueue().add(objRequest);
    }

    /**
     * Divides current - min by (max - min) and multiplies back, so the result is in effect current
     * - min as a slider position, truncated to int. Example: (61, 183, 170) gives 109/122 * 122,
     * about 109. The shown callers never pass max equal to min.
     */
    private int getPercentProgress(int min, int max, int current) {
        float percent = (float) (current - min) / (max - min);
        return (int) ((max - min) * percent);
    }

    private void setUnits(boolean isMetric) {
        // Same-unit taps are filtered out by the callers, so each run here is a real switch. The
        // stored values are converted by multiplying or dividing by KG_TO_LBS, and repeating a
        // direction would scale them twice.
        mTxtvHeightImperial.setSelected(!isMetric);
        mTxtvWeightImperial.setSelected(!isMetric);
        mTxtvHeightMetric.setSelected(isMetric);
        mTxtvWeightMetric.setSelected(isMetric);
        // Must change before changeValues, which picks its conversion branch from it, and whose
        // slider moves make the listeners label values in the new units.
        mIsMetric = isMetric;
        changeValues();
    }

    private void setWeightSeekBar() {
        // Metric positions 0..170 plus 30 give 30..200 kg.
        mSbWeight.setValueRange(0, MAX_WEIGHT, false);
        mSbWeight.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos,
                                          int oldValue, int newValue) {
                // Only drags derive the weight, with 30 kg or 66 lb as offset; programmatic moves
                // keep mWeightValue as the caller set it and only relabel it. Example: a metric
                // drag to 35 gives 65 kg, an imperial drag to 80 gives 146 lb.
                if (fromUser) {
                    mWeightValue = newValue + (mIsMetric ? MIN_WEIGHT : (int) (MIN_WEIGHT * KG_TO_LBS));

                }
                mTxtvWeightValue.setText(mWeightValue + " " +
                        getResources().getString(mIsMetric ? R.string.kg : R.string.lb));
            }
        });
        // Set directly because the setValue below is not a user change, so the listener will not
        // derive it; position 35 matches 65 kg.
        mWeightValue = DEFAULT_WEIGHT;
        mSbWeight.setValue(getPercentProgress(MIN_WEIGHT, MAX_WEIGHT, DEFAULT_WEIGHT), false);
    }

    private void setHeightSeekBar() {
        mSbHeight.setValueRange(0, MAX_HEIGHT, false);
        mSbHeight.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos,
                                          int oldValue, int newValue) {
                if (fromUser) {
                    // Example: a metric drag to 109 gives 170 cm; an imperial drag to 86 gives 134
                    // half-inches.
                    mHeightValue = newValue + (mIsMetric ? MIN_HEIGHT : MIN_HEIGHT_IMPERIAL);
                }
                setHeightTextValue();
            }
        });
        // Set by hand for the same reason as the weight default; position 109 matches 170 cm.
        mHeightValue = DEFAULT_HEIGHT;
        mSbHeight.setValue(getPercentProgress(MIN_HEIGHT, MAX_HEIGHT, DEFAULT_HEIGHT), false);
    }

    /**
     * Example: 134 half-inches is 5 ft plus 14 half-inches, shown as 5 ft 7 inch; 135 shows 7,5
     * inch; an even 120 shows only 5 ft.
     */
    private void setHeightTextValue() {
        // Imperial height is counted in half-inch steps (24 per foot)
        mTxtvHeightValue.setText(
                mIsMetric ?
                        mHeightValue + " " + getString(R.string.cm) :
                        mHeightValue / 24 + " " + getString(R.string.ft) +
                                ((mHeightValue % 24 == 0) ? "" :
                                        " " + ((mHeightValue % 24) % 2 == 0 ? ((mHeightValue % 24) / 2 + "") :
                                                ((mHeightValue % 24) / 2 + ",5")) +
                                                " " + getString(R.string.inch))
        );
    }

    /**
     * Converts stored height and weight into the unit now in mIsMetric, clamps each from below at
     * the new minimum, resets the slider ranges and moves both sliders to value minus minimum.
     */
    private void changeValues() {
        int minWeight = MIN_WEIGHT;
        int minHeight = MIN_HEIGHT;
        if (mIsMetric) {
            // Both directions round, so a round trip keeps the weight: 66 kg becomes 145 lb, and
            // 145 / 2.2 = 65.9 rounds back to 66.
            mWeightValue = (int) Math.round(mWeightValue / KG_TO_LBS);
            if (mWeightValue < MIN_WEIGHT) {
                mWeightValue = MIN_WEIGHT;
            }
            mSbWeight.setValueRange(0, MAX_WEIGHT, false);

            // Maps imperial half-inch steps linearly onto the centimetre span instead of
            // converting by length, rounded to the nearest centimetre. For example, 85 half-inches
            // becomes 61 + (37 * 122) / 96 = 61 + 47.02, rounded to 108 cm.
            mHeightValue = MIN_HEIGHT + Math.round(((mHeightValue - MIN_HEIGHT_IMPERIAL) * (MAX_HEIGHT - MIN_HEIGHT)) / (float) (MAX_HEIGHT_IMPERIAL - MIN_HEIGHT_IMPERIAL));
            if (mHeightValue < MIN_HEIGHT) {
                mHeightValue = MIN_HEIGHT;
            }
            mSbHeight.setValueRange(0, MAX_HEIGHT, false);

        } else {
            // The compound assignment truncates 30 * 2.2 to 66 lb.
            minWeight *= KG_TO_LBS;
            mWeightValue = (int) Math.round(mWeightValue * KG_TO_LBS);
            if (mWeightValue < minWeight) {
                mWeightValue = minWeight;
            }
            // The imperial weight slider spans 0..374.
            mSbWeight.setValueRange(0, (int) (MAX_WEIGHT * KG_TO_LBS), false);

            minHeight = MIN_HEIGHT_IMPERIAL;
            // Linear remap of the centimetre span onto half-inch steps. For example, 170 cm
            // becomes 48 + (109 * 96) / 122 = 48 + 85.77, rounded to 134, which reads as 5 ft
            // 7 inch and maps back to 170 cm.
            mHeightValue = MIN_HEIGHT_IMPERIAL + Math.round(((mHeightValue - MIN_HEIGHT) * (MAX_HEIGHT_IMPERIAL - MIN_HEIGHT_IMPERIAL)) / (float) (MAX_HEIGHT - MIN_HEIGHT));
            if (mHeightValue < MIN_HEIGHT_IMPERIAL) {
                mHeightValue = MIN_HEIGHT_IMPERIAL;
            }
            mSbHeight.setValueRange(0, MAX_HEIGHT_IMPERIAL, false);
        }

        // Positions are taken against the minimums of the unit just chosen; for example 134
        // half-inches lands at 86 on the 0..144 imperial slider.
        mSbHeight.setValue(getPercentProgress(minHeight, mSbHeight.getMaxValue(), mHeightValue), false);
        mSbWeight.setValue(getPercentProgress(minWeight, mSbWeight.getMaxValue(), mWeightValue), false);

    }

    /**
     * setNextListener, setUnitsListeners and setSexListeners only attach listeners; the three
     * seek-bar setups then put back 30 years, 65 kg and 170 cm, and setDefaultSex relies on the
     * sex listeners already being set.
     */
    private void setListeners() {
        setNextListener();
        setUnitsListeners();
        setSexListeners();
        setSeekBarsButtons();
        setAgeSeekBar();
        setWeightSeekBar();
        setHeightSeekBar();
    }

    private void setDefaultSex() {
        // performClick runs the listener from setSexListeners, so female gets the same styling and
        // mIsMale = false as a real tap.
        mLlFemale.performClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_informations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The injected view fields are used by every setup call below, so this super call comes
        // first.
        super.onViewCreated(view, savedInstanceState);

        setFonts();
        setText();
        // Runs before setListeners, whose seek-bar setup then overwrites the converted values with
        // the metric defaults.
        setUnits(true);
        setToolbarTitle();
        setListeners();
        setDefaultSex();
        mActivity.setStep(1);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves mActivity null, yet the setup methods call it directly.
        if (activity instanceof RegisterActivity) {
            mActivity = (RegisterActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets late Volley callbacks see that the fragment is gone and skip their work.
        mActivity = null;
    }
}
