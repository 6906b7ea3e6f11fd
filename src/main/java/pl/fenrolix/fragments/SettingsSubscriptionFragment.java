/*
 * Shows the user's subscription status and lets them buy a monthly or yearly subscription through
 * Google Play billing. On view creation it fetches the status from the payments API, and
 * setContent shows a premium, trial or free banner. For trial or free it starts billing after a
 * short delay, and once billing is ready the available subscription products become selectable
 * option rows. Tapping either extend row buys the selected option; the purchase token is posted
 * back to the API, which then triggers a fresh status fetch. Network and billing callbacks skip
 * their UI work once onDetach has cleared mActivity.
 */
package pl.fenrolix.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.PaymentsSource;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.model.PaymentsInfo;
import pl.fenrolix.net.model.PaymentsInfoData;
import pl.fenrolix.net.requests.SubscriptionRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class SettingsSubscriptionFragment extends RoboEventFragment {

    /**
     * Product ids used to ask the billing processor for listing details; the chosen one is stored
     * as the option row's tag and later passed to subscribe.
     */
    private static final String SUBSCRIPTION_MONTH = "fenrolix_1_month";
    private static final String SUBSCRIPTION_YEAR = "fenrolix_1_year";

    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach; callbacks test
     * it for null so they skip UI work after the fragment has left its activity.
     */
    private MainActivity mActivity;

    @InjectView(R.id.txtvSubscriptionInfo)
    private TextView mTxtvInfo;
    @InjectView(R.id.svContent)
    private ScrollView mSvContent;
    @InjectView(R.id.llSubscriptionExtend1)
    private LinearLayout mLlExtend1;
    @InjectView(R.id.llSubscriptionExtend2)
    private LinearLayout mLlExtend2;
    @InjectView(R.id.llSubscriptionOptions)
    private LinearLayout mLlOptions;
    @InjectView(R.id.llSubscriptionScrollDown)
    private LinearLayout mLlScrollDown;

    @InjectView(R.id.imgvSubscriptionTop)
    private ImageView mImgvTop;

    /**
     * Option rows built in setOptions, in the order they were added (year first);
     * getOptionLayout's click handler keeps at most one of them selected, and buySubscription
     * reads that selection.
     */
    private ArrayList<View> mOptions = new ArrayList<>();

    /**
     * Does nothing until onBillingInitialized has set mReadyToPurchase, or when no row is
     * selected. Otherwise it starts the flow for the first selected row's tag, which is its
     * product id; the result arrives in the handler set up in setInAppBilling.
     */
    private void buySubscription() {
        if (mActivity.mReadyToPurchase)
            for (View v : mOptions)
                if (v.isSelected()) {
                    mActivity.mBillingProcessor.subscribe(mActivity, (String) v.getTag());
                    break;
                }
    }

    /**
     * Only the first child of each extend row gets the medium typeface, and only if it is a
     * TextView; an empty row is skipped.
     */
    private void setLayoutFonts() {
        if (mLlExtend1.getChildCount() > 0) {
            View v = mLlExtend1.getChildAt(0);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(RobotoMedium.getTypeface());
        }
        if (mLlExtend2.getChildCount() > 0) {
            View v = mLlExtend2.getChildAt(0);
            if (v instanceof TextView)
                ((TextView) v).setTypeface(RobotoMedium.getTypeface());
        }
    }

    /**
     * Picks one banner from the status. PREMIUM shows the paid-to date formatted by DateUtils,
     * with the Apple text when the payment came from Apple. TRIAL shows the remaining days, and
     * any other status shows the free text. A null PaymentsInfo leaves the screen unchanged.
     */
    private void setContent(PaymentsInfoData data) {
        PaymentsInfo info = data.getPaymentsInfo();
        if (info != null) {
            PaymentsType type = info.getStatus();
            if (type == PaymentsType.PREMIUM)
                setPremium(DateUtils.getPremiumDate(info.getPayment().getPaidTo()), isApple(info.getPayment().getSource()));
            else if (type == PaymentsType.TRIAL)
                setTrial(info.getTrialDays());
            else setFree();
        }
    }

    /**
     * Called from onProductPurchased with the bought product id and its purchase token;
     * SubscriptionRequest builds the JSON body.
     */
    private void sendToken(String sku, String purchaseToken) {
        JSONObject json = SubscriptionRequest.getJson(sku, purchaseToken, mActivity);
        JsonRequest req = new JsonRequest(Request.Method.POST, "https://api.service.example/api/payments/android", json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the status is fetched again, so setContent can switch the
                        // banner to premium.
                        if (mActivity != null) {
                            getPaymentsInfo();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            // A missing connection gets its own message; any other error shows the
                            // default message and logs the server's response body when there is
                            // one.
                            if (error instanceof NoConnectionError)
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }
                        }
                    }
                }) {
            // Each request in this class sends the stored user token and the device time as
            // headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(req);

    }

    /**
     * Runs on view creation and again after each successful token post.
     */
    private void getPaymentsInfo() {
        JsonRequest req = new JsonRequest(Request.Method.GET, "https://api.service.example/api/payments/subscription_info", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Pretty printing affects only Gson output, not this parse.
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        PaymentsInfoData data = gson.fromJson(response.toString(), PaymentsInfoData.class);
                        if (mActivity != null) {
                            setContent(data);
                            // The app type is updated only when the response carried payment info;
                            // setContent above also changes nothing in that case.
                            if (data.getPaymentsInfo() != null)
                                mActivity.updateAppType(data.getPaymentsInfo().getStatus().getName());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mActivity != null) {
                            if (error instanceof NoConnectionError)
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            else {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(req);
    }


    private void setListeners() {
        // Both extend rows start the same purchase of whichever option row is selected.
        mLlExtend1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buySubscription();
            }
        });

        mLlExtend2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buySubscription();
            }
        });

        mLlScrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll target is the top image's offset from the root, less a margin, less
                // the image's own height. For example, offset 900, margin 24 and height 300 give
                // scrollY 576, animated over 500 ms.
                int margins = (int) getResources().getDimension(R.dimen.padding_semi_larger);
                int scrollTo = getRelativeTop(mImgvTop) - margins - mImgvTop.getMeasuredHeight();
                ObjectAnimator anim = ObjectAnimator.ofInt(mSvContent, "scrollY", scrollTo);
                anim.setDuration(500).start();
            }
        });

    }

    /**
     * Adds up getTop offsets from the view through each parent until the parent is the root view.
     * For example, a view at top 40 inside a container at top 200 whose parent is the root returns
     * 240.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Cuts the title at the first '(' and keeps the trailing space before it. With no '(' the
     * whole title is returned. For example, "1 month (Fenrolix)" becomes "1 month ".
     */
    private String getTitleWithoutAppName(String title) {
        int dotPosition = title.length();
        for (int i = 0; i < title.length(); i++)
            if (title.charAt(i) == '(') {
                dotPosition = i;
                break;
            }
        return title.substring(0, dotPosition);
    }

    private void setOptions(SkuDetails skuDetails, boolean year) {
        // A yearly price is divided by 12 to show a per-month amount, so 119.88 becomes 9.99; a
        // monthly price is shown as is.
        double priceFormatter = year ? (skuDetails.priceValue / 12) : skuDetails.priceValue;

        // Two decimals in the default locale's number format, then a space and the currency label.
        String price = String.format("%.2f", priceFormatter) + " ";
        // Only PLN and GBP have their own labels; every other currency code gets the EUR label.
        switch (skuDetails.currency) {
            case "PLN":
                price = price + getResources().getString(R.string.subscription_currency_pln);
                break;
            case "GBP":
                price = price + getResources().getString(R.string.subscription_currency_gbr);
                break;
            default:
                price = price + getResources().getString(R.string.subscription_currency_eur);
                break;
        }
        price = price + " ";
        // The row shows the title cut at its first '(' together with the price text. The product
        // id goes into the tag for buySubscription.
        LinearLayout option = getOptionLayout(getTitleWithoutAppName(skuDetails.title), price);
        option.setTag(skuDetails.productId);
        mOptions.add(option);
        mLlOptions.addView(option);
    }

    /**
     * Inflated with no parent, so the caller adds it to mLlOptions. Clicking a row deselects every
     * row in mOptions and selects the clicked one, which gives single choice.
     */
    private LinearLayout getOptionLayout(String title, String desc) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.view_subscription, null);
        TextView titleTv = (TextView) layout.findViewById(R.id.txtvLength);
        TextView descTv = (TextView) layout.findViewById(R.id.txtvPrice);
        titleTv.setText(title);
        descTv.setText(desc);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View view : mOptions)
                    view.setSelected(false);
                v.setSelected(true);
            }
        });
        return layout;
    }

    private void setTrial(int days) {
        // The plural resource picks the word form for the count, for example 1 day versus 5 days.
        mTxtvInfo.setText(getResources().getString(R.string.subscription_trial, days, getResources().getQuantityString(R.plurals.day, days)));
        mTxtvInfo.setBackgroundResource(R.color.subscription_trial_bg);
        mTxtvInfo.setVisibility(View.VISIBLE);
        setInAppBilling();
    }

    /**
     * True for either of the two Apple App Store sources; any other source counts as not Apple.
     */
    private boolean isApple(String source) {
        return source.equals(PaymentsSource.APPLE_APP_STORE_NONRENEWABLE.getName()) || source.equals(PaymentsSource.APPLE_APP_STORE_RENEWABLE.getName());
    }

    private void setPremium(String to, boolean apple) {
        mTxtvInfo.setText(getResources().getString(apple ? R.string.subscription_premium_apple : R.string.subscription_premium, to));
        mTxtvInfo.setBackgroundResource(R.color.subscription_premium_bg);
        mTxtvInfo.setVisibility(View.VISIBLE);
        // Premium users get no purchase options. The rows are hidden and the list emptied only if
        // they were visible, and with the list empty buySubscription finds nothing to buy.
        if (mLlOptions.getVisibility() == View.VISIBLE) {
            mLlOptions.setVisibility(View.GONE);
            mOptions.clear();
        }
    }

    private void setFree() {
        mTxtvInfo.setText(getResources().getString(R.string.subscription_free));
        mTxtvInfo.setBackgroundResource(R.color.subscription_free_bg);
        mTxtvInfo.setVisibility(View.VISIBLE);
        setInAppBilling();
    }

    /**
     * Waits 400 ms on a Handler bound to the calling thread's looper, then asks the activity to
     * set up billing with this handler. The fragment may be detached by then, so mActivity is
     * checked first.
     */
    private void setInAppBilling() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null)
                    mActivity.initBillingProcessor(new BillingProcessor.IBillingHandler() {
                        @Override
                        public void onProductPurchased(String productId, TransactionDetails details) {
                            // Records the purchase as a tracking event before posting the token.
                            FenrolixApplication.addTrack(mActivity, R.string.mix_panel_subscription);
                            sendToken(productId, details.purchaseToken);
                        }

                        @Override
                        public void onBillingError(int errorCode, Throwable error) {
                            mActivity.showToast("Error");
                        }

                        @Override
                        public void onBillingInitialized() {
                            if (mActivity != null) {
                                // Existing rows are removed first so that a repeated
                                // initialization does not add the options twice.
                                mOptions.clear();
                                mLlOptions.removeAllViews();
                                // Marks the activity ready, which lets buySubscription start
                                // purchases.
                                mActivity.mReadyToPurchase = true;
                                // Year is added before month, so it is preselected when both
                                // exist; a product whose listing details are null is left out.
                                SkuDetails year = mActivity.mBillingProcessor.getSubscriptionListingDetails(SUBSCRIPTION_YEAR);
                                if (year != null)
                                    setOptions(year, true);
                                SkuDetails month = mActivity.mBillingProcessor.getSubscriptionListingDetails(SUBSCRIPTION_MONTH);
                                if (month != null)
                                    setOptions(month, false);
                                if (!mOptions.isEmpty())
                                    mOptions.get(0).setSelected(true);
                                // The extend rows and the options area are shown even when no
                                // product details were found.
                                mLlExtend1.setVisibility(View.VISIBLE);
                                mLlExtend2.setVisibility(View.VISIBLE);
                                mLlOptions.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPurchaseHistoryRestored() {
                        }
                    });
            }
        }, 400);
    }

    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.settings_subscription));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs in this order: title, click listeners, fonts, then the status fetch whose response
        // fills the screen. All of these use the injected views only after super.onViewCreated.
        setToolbarTitle();
        setListeners();
        setLayoutFonts();
        getPaymentsInfo();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
            mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

}
