/*
 * Runs the second registration step. The user picks a body figure and a wrist picture, each from a
 * horizontal strip that can be scrolled or tapped, and one of three radio answers. Next PUTs the
 * three choices and, on success, opens the wake-up step. onViewCreated wires everything in order.
 * setScroller turns a scroll position or a tap into an item index, and selectItem dims the other
 * items and passes the index to a listener that stores it in mBodyType or mWristType. mActivity
 * exists only between onAttach and onDetach, and the request callbacks check it because they can
 * arrive after detaching.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.RadioButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.RegisterActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.RegisterFigureRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.ObservableHorizontalScrollView;

import roboguice.inject.InjectView;

/**
 * Second registration step: the figure closest to the user's, the wrist test and how the weight
 * changes. Body and wrist are chosen by scrolling their pictures (the one in the middle counts) or
 * by tapping one.
 */
public class RegisterFigureFragment extends RoboEventFragment {

    /**
     * Drawables placed into the body strip's first three children in order, so body_type index i
     * refers to images[i]; BODY_FEMALE pairs with it the same way.
     */
    private static final int[] BODY_MALE = {R.drawable.register_body_male_1, R.drawable.register_body_male_2,
            R.drawable.register_body_male_3};
    private static final int[] BODY_FEMALE = {R.drawable.register_body_female_1, R.drawable.register_body_female_2,
            R.drawable.register_body_female_3};

    @InjectView(R.id.txtvRegisterFigureTitle)
    private TextView mTxtvTitle;
    @InjectView(R.id.txtvRegisterFigureFormTitle)
    private TextView mTxtvFormTitle;
    @InjectView(R.id.txtvRegisterFigureFormInfo)
    private TextView mTxtvFormInfo;
    @InjectView(R.id.rbRegisterFigureFirst)
    private RadioButton mRbFirst;
    @InjectView(R.id.rbRegisterFigureSecond)
    private RadioButton mRbSecond;
    @InjectView(R.id.rbRegisterFigureThird)
    private RadioButton mRbThird;
    @InjectView(R.id.llRegisterFigureBody)
    private LinearLayout mLlBody;
    @InjectView(R.id.hsvRegisterFigureBody)
    private ObservableHorizontalScrollView mHsvBody;
    @InjectView(R.id.txtvRegisterFigureBodyInfo)
    private TextView mTxtvBodyInfo;
    @InjectView(R.id.txtvRegisterFigureBodyType)
    private TextView mTxtvBodyType;
    @InjectView(R.id.llRegisterFigureWrist)
    private LinearLayout mLlWrist;
    @InjectView(R.id.hsvRegisterFigureWrist)
    private ObservableHorizontalScrollView mHsvWrist;
    @InjectView(R.id.txtvRegisterFigureWristInfo)
    private TextView mTxtvWristInfo;
    @InjectView(R.id.txtvRegisterFigureWristType)
    private TextView mTxtvWristType;
    @InjectView(R.id.llRegisterFigureNext)
    private LinearLayout mLlNext;

    /**
     * Set in onAttach only when the host is a RegisterActivity, and nulled in onDetach. It
     * supplies the step-1 sex, the temporary token, the dialog and toast helpers and the fragment
     * switching.
     */
    private RegisterActivity mActivity;

    /**
     * The one checked answer among the three radio buttons; getFormType maps it to 1, 2 or 3.
     */
    private RadioButton mCurrentRadioButton;
    /**
     * 0-based index of the selected body picture; selectItem sets it to 0 during setup and updates
     * it on every scroll or tap.
     */
    private int mBodyType;
    private int mWristType;

    /**
     * Receives the 0-based child index chosen in a strip, on the initial selection, while
     * scrolling and on a tap.
     */
    private interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_figure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFonts();
        setText();
        setToolbarTitle();
        setBodyImages();
        setScrollers();
        setRadioListeners();
        setNextListener();
        mActivity.setStep(2);
    }

    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoLight.getTypeface());
        mTxtvBodyInfo.setTypeface(RobotoLight.getTypeface());
        mTxtvWristInfo.setTypeface(RobotoLight.getTypeface());
        mTxtvFormInfo.setTypeface(RobotoLight.getTypeface());
        mTxtvBodyType.setTypeface(RobotoMedium.getTypeface());
        mTxtvWristType.setTypeface(RobotoMedium.getTypeface());
        mTxtvFormTitle.setTypeface(RobotoMedium.getTypeface());
    }

    private void setText() {
        mTxtvTitle.setText(Html.fromHtml(getResources().getString(R.string.registration_text2)));
    }

    private void setToolbarTitle() {
        mActivity.setActionBarTitle(getResources().getString(R.string.register_step_2_title));
    }

    /**
     * The figures follow the sex chosen in step 1.
     */
    private void setBodyImages() {
        // Chooses the set that matches the sex chosen in step 1.
        int[] images = mActivity.isMale() ? BODY_MALE : BODY_FEMALE;
        // Needs at least three ImageView children in mLlBody, one per drawable.
        for (int i = 0; i < images.length; i++) {
            ((ImageView) mLlBody.getChildAt(i)).setImageResource(images[i]);
        }
    }

    private void setScrollers() {
        // Indexed by the selected child index, so the array needs an entry for each child of the
        // strip.
        final String[] bodyTypes = getResources().getStringArray(R.array.register_figure_body_types);
        setScroller(mHsvBody, mLlBody, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mBodyType = index;
                mTxtvBodyType.setText(bodyTypes[index]);
            }
        });
        final String[] wristTypes = getResources().getStringArray(R.array.register_figure_wrist_types);
        setScroller(mHsvWrist, mLlWrist, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mWristType = index;
                mTxtvWristType.setText(wristTypes[index]);
            }
        });
    }

    /**
     * Items are of equal width. Side padding of half the free width lets every item reach the
     * middle, so item i is in the middle at scroll position i * item width.
     */
    private void setScroller(final ObservableHorizontalScrollView hsv, final LinearLayout items,
                             final OnItemSelectedListener listener) {
        // Widths are known only after layout, so padding is computed here. Example: a 1080-wide
        // strip and 400-wide items give side 340, so item 0 is centred at scroll 0. The padding
        // check stops a repeated setPadding from triggering another layout on each pass.
        hsv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int side = (hsv.getWidth() - items.getChildAt(0).getWidth()) / 2;
                // side is 0 or less before measuring, or when an item is as wide as the strip; the
                // padding is then left alone.
                if (side > 0 && items.getPaddingLeft() != side) {
                    items.setPadding(side, 0, side, 0);
                }
            }
        });
        hsv.setOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView view, int x, int oldX) {
                // Rounds the scroll offset to the nearest item: width 400 and x 650 give
                // round(1.625) = 2, the third item. The min clamps overscroll to the last child,
                // and a 0 width means the items are not measured yet, so nothing is selected.
                int width = items.getChildAt(0).getWidth();
                if (width > 0) {
                    selectItem(items, Math.min(items.getChildCount() - 1, Math.round((float) x / width)), listener);
                }
            }
        });
        for (int i = 0; i < items.getChildCount(); i++) {
            final int index = i;
            items.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Targets index * width, matching the padding rule. The tapped item is
                    // selected at once, and the smooth scroll's own scroll events then reselect
                    // items along the way until it stops on this one.
                    hsv.smoothScrollTo(index * view.getWidth(), 0);
                    selectItem(items, index, listener);
                }
            });
        }
        // Selects item 0 before any interaction, so the field and the type label hold a value even
        // if the user never scrolls.
        selectItem(items, 0, listener);
    }

    /**
     * Gives the selected item full opacity and the rest 0.4, then reports the index, which stores
     * it and updates the label.
     */
    private void selectItem(LinearLayout items, int index, OnItemSelectedListener listener) {
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setAlpha(i == index ? 1f : 0.4f);
        }
        listener.onItemSelected(index);
    }

    private void setRadioListeners() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The buttons are not in a RadioGroup that would do it, so the previous answer is
                // unchecked here.
                if (isChecked) {
                    // Unchecking the old button fires this listener again with isChecked false,
                    // which does nothing, so there is no loop.
                    if (mCurrentRadioButton != null && mCurrentRadioButton != compoundButton) {
                        mCurrentRadioButton.setChecked(false);
                    }
                    mCurrentRadioButton = (RadioButton) compoundButton;
                }
            }
        };
        // Checked before the listener is attached, so no callback fires and mCurrentRadioButton is
        // set by hand; the answer defaults to form type 1.
        mRbFirst.setChecked(true);
        mCurrentRadioButton = mRbFirst;
        mRbFirst.setOnCheckedChangeListener(listener);
        mRbSecond.setOnCheckedChangeListener(listener);
        mRbThird.setOnCheckedChangeListener(listener);
    }

    /**
     * 1, 2 or 3 for the first, second or third answer.
     */
    private int getFormType() {
        if (mCurrentRadioButton == mRbFirst) {
            return 1;
        } else if (mCurrentRadioButton == mRbSecond) {
            return 2;
        }
        // Reached when mRbThird is the current button.
        return 3;
    }

    private void setNextListener() {
        mLlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataOnServer();
            }
        });
    }

    /**
     * Shows the progress dialog. Both callbacks hide it again, provided the fragment is still
     * attached.
     */
    private void sendDataOnServer() {
        mActivity.showDialog();
        // body_type and wrist_type are 0-based strip indexes, while form_type is 1 to 3.
        JSONObject body = RegisterFigureRequest.getJson(mBodyType, mWristType, getFormType(), mActivity);

        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.example/api/registration/2",
                body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley may deliver after onDetach has nulled mActivity; then the result is
                // ignored.
                if (mActivity != null) {
                    mActivity.hideDialog();
                    mActivity.setFragment(new RegisterWakeUpFragment(), true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mActivity.hideDialog();
                    // The time check comes first, so a clock error gets the time dialog and not a
                    // connection or generic toast.
                    if (FenrolixApplication.isInvalidTime(error)) {
                        mActivity.showTimeDialog();
                    } else if (error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built when the request is sent: the activity's temporary token and the device
                // time as formatted by DateUtils.getHeaderTime.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Temporary-Token", mActivity.mTemporaryToken);
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // Uses the application's shared queue; Volley delivers both callbacks on the main thread.
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other host mActivity stays null, and onViewCreated then cannot run its setup
        // calls.
        if (activity instanceof RegisterActivity) {
            mActivity = (RegisterActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets late network callbacks tell that the fragment is gone.
        mActivity = null;
    }
}
