/*
 * Shows a signed-in user's profile: avatar, name, sex, age, height, macronutrient split, calorie
 * target and current special diet, and lets the user pick another diet. onViewCreated calls
 * displayUserInfo, which fills what it can from the User passed to getInstance and from values
 * saved in app settings. It starts Volley requests only for what is missing: diet types every
 * time, height and weight only when no cached value exists. Every response callback first checks
 * mActivity, which onDetach clears, so late replies do not touch the views. Event-bus handlers
 * redraw the calorie title and the avatar when other screens post target or photo events.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nispok.snackbar.Snackbar;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.dialogs.ChangeDietDialog;
import pl.fenrolix.events.DietTargetEvent;
import pl.fenrolix.events.MapPhotoEvent;
import pl.fenrolix.events.PhotoLoadedEvent;
import pl.fenrolix.events.RemovePhotoEvent;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.ChangeDietListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.MeasurementType;
import pl.fenrolix.net.model.DietType;
import pl.fenrolix.net.model.DietTypeItem;
import pl.fenrolix.net.model.HeightItem;
import pl.fenrolix.net.model.MeasurementHeight;
import pl.fenrolix.net.model.MeasurementHeightData;
import pl.fenrolix.net.model.MeasurementWeight;
import pl.fenrolix.net.model.MeasurementWeightData;
import pl.fenrolix.net.model.User;
import pl.fenrolix.net.requests.UserSettingsRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;

import roboguice.inject.InjectView;

public class ProfileInfoFragment extends RoboEventFragment {

    @InjectView(R.id.imgvProfileInfoAvatar) private ImageView mImgvAvatar;
    @InjectView(R.id.imgvProfileAvatarEdit) private ImageView mImgvAvatarEdit;
    @InjectView(R.id.txtvProfileInfoName) private TextView mTxtvName;
    @InjectView(R.id.imgvProfileInfoSex) private ImageView mImgvSex;
    @InjectView(R.id.txtvProfileInfoSex) private TextView mTxtvSex;
    @InjectView(R.id.txtvProfileInfoAge) private TextView mTxtvAge;
    @InjectView(R.id.txtvProfileInfoHeight) private TextView mTxtvHeight;
    @InjectView(R.id.txtvProfileInfoCaloriesTitle) private TextView mTxtvCaloriesTitle;
    @InjectView(R.id.txtvProfileInfoProteinValue) private TextView mTxtvProteins;
    @InjectView(R.id.txtvProfileInfoCarbohydrateValue) private TextView mTxtvCarbohydrates;
    @InjectView(R.id.txtvProfileInfoFatValue) private TextView mTxtvFats;
    @InjectView(R.id.txtvProfileInfoCaloriesValue) private TextView mTxtvCaloriesValue;
    @InjectView(R.id.txtvProfileInfoDietSwitch) private TextView mTxtvDietSwitch;
    @InjectView(R.id.pbProfileInfoDiet) private ProgressBar mPbDiet;
    @InjectView(R.id.imgvProfileInfoPieChart) private ImageView mImgvPieChart;

    /**
     * Set only when the host is a MainActivity; null otherwise and after onDetach. Every network
     * callback uses it as its "still attached" check.
     */
    private MainActivity mActivity;
    /**
     * Filled by the getDietTypes response and handed to ChangeDietDialog on each click; null until
     * that response arrives.
     */
    private DietTypeItem[] mDiets;
    /**
     * Set only through getInstance; when it is null, displayUserInfo leaves every view as inflated
     * and sends no requests.
     */
    private User mUser;

    /**
     * Use this factory rather than the constructor, since mUser has no other setter.
     */
    public static ProfileInfoFragment getInstance(User user) {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        fragment.setUser(user);
        return fragment;
    }

    private void setUser(User user) {
        this.mUser = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setTypeface and displayUserInfo use the @InjectView fields, so they run only after the
        // superclass has handled the view.
        super.onViewCreated(view, savedInstanceState);
        setTypeface();
        displayUserInfo();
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

    private void setTypeface() {
        mTxtvCaloriesValue.setTypeface(RobotoMedium.getTypeface());
        mTxtvCarbohydrates.setTypeface(RobotoMedium.getTypeface());
        mTxtvProteins.setTypeface(RobotoMedium.getTypeface());
        mTxtvFats.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Returns the first usable height in the response and also caches it under "profile_height",
     * so setHeight skips the network next time. Items with no height item or all-zero values are
     * skipped; "---" comes back when none qualifies.
     */
    private String parseHeight(MeasurementHeightData jsonHeight) {
        for(MeasurementHeight height : jsonHeight.getData()) {
            if (height.getHeightItem() != null)
                if (height.getHeightItem().getCm() != 0) {
                    HeightItem item = height.getHeightItem();
                    // Centimetres win over imperial when both are set; the value is truncated,
                    // e.g. 178.6 becomes "178 cm".
                    FenrolixApplication.saveToSettings("profile_height", (int) item.getCm() + " cm");
                    return (int) item.getCm() + " cm";
                }
                else if (height.getHeightItem().getFt() != 0 || height.getHeightItem().getIn() != 0) {
                    HeightItem item = height.getHeightItem();
                    // The inches field is used as the whole height and split into feet and inches.
                    // For example, 70 in gives 70 / 12 = 5 and 70 % 12 = 10, so "5 ft 10 in ". The
                    // result keeps a trailing space, and a zero part is left out (72 in gives "6
                    // ft ").
                    int totalInches = (int) item.getIn();
                    int finalFeet = totalInches / 12;
                    int finalInches = totalInches % 12;
                    String result = "";
                    if (finalFeet > 0)
                       result += finalFeet + " ft ";
                    if (finalInches > 0)
                        result += finalInches + " in ";
                    FenrolixApplication.saveToSettings("profile_height", result);
                    return result;
                }
        }
        return "---";
    }

    private void getUserHeightFromServer() {
        // Asks for only the newest height measurement (limit 1), sending the user token and the
        // device time header.
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, String.format("https://api.example/api/measurements/%s?limit=%d", MeasurementType.HEIGHT.getName(), 1),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    Gson gson = new GsonBuilder()
                            .setPrettyPrinting()
                            .create();
                    mTxtvHeight.setText(parseHeight(gson.fromJson(response.toString(), MeasurementHeightData.class)));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or server error the height shows "---" and nothing is cached, so
                // the next view creation tries again.
                if (mActivity != null)
                    mTxtvHeight.setText("---");
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Picks one of three pie charts from the carbohydrate and protein shares, checking
     * carbohydrate first. For example, carbohydrate 0.45 gives endo; carbohydrate 0.55 with
     * protein 0.15 gives meso; carbohydrate 0.55 with protein 0.25 gives ecto. Nothing changes
     * when the user has no nutrients.
     */
    private void setNutrients() {
        if (mUser.getNutrients() != null) {
            if (mUser.getNutrients().getCarbohydrate() < 0.5f)
                mImgvPieChart.setImageResource(R.drawable.pie_chart_endo);
            else if (mUser.getNutrients().getProtein() < 0.2f)
                mImgvPieChart.setImageResource(R.drawable.pie_chart_meso);
            else
                mImgvPieChart.setImageResource(R.drawable.pie_chart_ecto);

            // Fractions become whole percents by truncation, e.g. 0.456 shows "45%", so the three
            // values may not add up to 100.
            mTxtvCarbohydrates.setText((int) (mUser.getNutrients().getCarbohydrate() * 100) + "%");
            mTxtvProteins.setText((int) (mUser.getNutrients().getProtein() * 100) + "%");
            mTxtvFats.setText((int) (mUser.getNutrients().getFat() * 100) + "%");
        }
    }

    private void setGender() {
        mTxtvSex.setText(getResources().getString(mUser.isMale() ? R.string.profile_info_male : R.string.profile_info_female));
        mImgvSex.setImageResource(mUser.isMale() ? R.drawable.ic_profile_sex_male : R.drawable.ic_profile_sex_female);
    }


    /**
     * Shows the name of the diet whose code matches the one saved in settings, and attaches the
     * click listener only on a match; otherwise the label reads "---".
     */
    private void setDietListeners() {
        final int diet = FenrolixApplication.loadIntegerFromSettings("profile_special_diet");
        for (DietTypeItem item : mDiets) {
            if (item.getDietCode() == diet) {
                mTxtvDietSwitch.setText(item.getName());
                setListeners();
                return;
            }
        }

        mTxtvDietSwitch.setText("---");
    }

    private void getDietTypes() {
        // The progress bar replaces the label until the request ends; both callbacks swap them
        // back.
        mPbDiet.setVisibility(View.VISIBLE);
        mTxtvDietSwitch.setVisibility(View.INVISIBLE);
        // The diet list is requested in the device language and sends no access token, only the
        // time header.
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, String.format("https://api.example/api/%s/weeks/currently_supported_diets", Locale.getDefault().getLanguage()),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    Gson gson = new GsonBuilder()
                            .setPrettyPrinting()
                            .create();
                    // Replaces mDiets on every successful response, so the dialog always lists the
                    // latest server set.
                    DietType dietType = gson.fromJson(response.toString(), DietType.class);
                    mDiets = dietType.getEntryList();
                    setDietListeners();

                    mPbDiet.setVisibility(View.GONE);
                    mTxtvDietSwitch.setVisibility(View.VISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mTxtvDietSwitch.setText("---");
                    mPbDiet.setVisibility(View.GONE);
                    mTxtvDietSwitch.setVisibility(View.VISIBLE);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Saves the chosen diet on the server and only then stores the code locally and updates the
     * label. On failure the old label stays and nothing is saved.
     */
    private void updateDiet(final int code, final String name) {
        mPbDiet.setVisibility(View.VISIBLE);
        mTxtvDietSwitch.setVisibility(View.INVISIBLE);
        // Builds the request body from the host activity, so this must run while mActivity is set.
        JSONObject json = UserSettingsRequest.getJson(mActivity, code);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.PUT, "https://api.example/api/user/settings", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    FenrolixApplication.saveToSettings("profile_special_diet", code);
                    // Clears the cached seven-day data so it is loaded again for the new diet.
                    AppCache.getInstance().setSevenDays(null);
                    mTxtvDietSwitch.setText(name);
                    mPbDiet.setVisibility(View.GONE);
                    mTxtvDietSwitch.setVisibility(View.VISIBLE);
                    // The snackbar stays until dismissed (LENGTH_INDEFINITE) and uses the
                    // change-password accept string as its action label.
                    mActivity.showSnackbar(getResources().getString(R.string.diet_change_description),
                            getResources().getString(R.string.settings_account_change_password_accept),
                            Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    mPbDiet.setVisibility(View.GONE);
                    mTxtvDietSwitch.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Each click opens a new dialog with the current mDiets; choosing a diet calls updateDiet with
     * its code and name.
     */
    private void setListeners() {
        mTxtvDietSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDietDialog dialog = ChangeDietDialog.getInstance(mDiets, new ChangeDietListener() {
                    @Override
                    public void onChanged(int code, String name) {
                        updateDiet(code, name);
                    }
                });
                dialog.show(mActivity.getSupportFragmentManager(), "diet change dialog");
            }
        });
    }


    /**
     * Chooses the avatar source in this order: the server avatar URL, then a local file path from
     * settings, then the sex-based placeholder. The edit badge is hidden first and shown again
     * only when the user has no server avatar.
     */
    private void setAvatar() {
        mImgvAvatarEdit.setVisibility(View.GONE);
        int placeHolder;
        if (mUser.isMale())
            placeHolder = R.drawable.ic_profile_male_placeholder;
        else
            placeHolder = R.drawable.ic_profile_female_placeholder;

        if (mUser.getAvatar() == null || TextUtils.isEmpty(mUser.getAvatar())) {
            mImgvAvatarEdit.setImageResource(R.drawable.ic_change_photo);
            mImgvAvatarEdit.setVisibility(View.VISIBLE);
            // Without a server avatar, tapping the image posts a MapPhotoEvent carrying the
            // ImageView, so the subscriber can work with that view.
            mImgvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FenrolixApplication.getEventBus().post(new MapPhotoEvent(mImgvAvatar));
                }
            });
            String avatar = FenrolixApplication.loadStringFromSettings("profile_avatar_file");
            if (!TextUtils.isEmpty(avatar)) {
                // The local file is drawn as a circle and fades in once Glide delivers it; the
                // placeholder shows while loading.
                Glide.with(mActivity).load(new File(avatar)).placeholder(placeHolder).bitmapTransform(new ImageUtils.GlideCircleTransform(mActivity)).into(new GlideDrawableImageViewTarget(mImgvAvatar) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
                        mImgvAvatar.startAnimation(fadeInAnimation);
                    }
                });
            } else {
                // With no server avatar and no local file, the stored avatar URL is cleared and
                // the plain placeholder is loaded with the same fade-in.
                FenrolixApplication.saveToSettings("profile_avatar", "");
                Glide.with(mActivity).load(placeHolder).into(new GlideDrawableImageViewTarget(mImgvAvatar) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(FenrolixApplication.getAppContext(), R.anim.image_anim);
                        mImgvAvatar.startAnimation(fadeInAnimation);
                    }
                });
            }
        } else {
            // Saves the server avatar URL before loading it at the size ThumborUtils derives, with
            // the sex-based placeholder.
            FenrolixApplication.saveToSettings("profile_avatar", mUser.getAvatar());
            loadImage(ThumborUtils.getFacebookImage(mUser.getAvatar()), placeHolder, mImgvAvatar);
        }
    }

    private void loadImage(String image, int placeHolder, ImageView into) {
        ImageUtils.loadProfileAvatar(image, placeHolder, into);
    }

    /**
     * Starts the diet request first so it runs while the rest of the screen is filled from mUser.
     * Height and calories may each trigger their own request when settings hold no cached value.
     */
    private void displayUserInfo() {
        if (mUser != null) {
            getDietTypes();
            setNutrients();
            setGender();
            // Makes the diet label clickable right away, even before the diet list has arrived.
            setListeners();
            setAvatar();

            mTxtvName.setText(mUser.getName());
            // The name is also written to settings on every display, for readers elsewhere in the
            // app.
            FenrolixApplication.saveToSettings("profile_name", mUser.getName());
            mTxtvAge.setText(DateUtils.getAgeOfUser(mUser.getBirthDate()) + " " +  getResources().getString(R.string.profile_year));
            setHeight();
            setCalories();
        }
    }

    /**
     * Uses the stored target name to choose the title: only "gain" has its own title, and any
     * other stored name gets the shared lose/keep title. The kcal value always comes from the
     * user's energy level, not from the target.
     */
    private void setCalories() {
        final String targetName = FenrolixApplication.loadStringFromSettings("profile_diet_target");
        if (!TextUtils.isEmpty(targetName)) {
            if (targetName.equals(DietTarget.GAIN.getName()))
                mTxtvCaloriesTitle.setText(getResources().getString(R.string.diet_target_gain));
            else
                mTxtvCaloriesTitle.setText(getResources().getString(R.string.diet_target_loose_keep));
            mTxtvCaloriesValue.setText(mUser.getEnergyLevel() + " " + getResources().getString(R.string.dashboard_kcal));
        } else { // no stored target, derive it from the weight measurements
            getMeasurements(mTxtvCaloriesTitle);
        }
    }

    private void getMeasurements(final TextView caloriesTitle) {
        // Fetches up to ten weight measurements; parseData uses only the first one returned.
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, String.format("https://api.example/api/measurements/%s?limit=%d", MeasurementType.WEIGHT.getName(), 10),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mActivity != null) {
                    Gson gson = new GsonBuilder()
                            .setPrettyPrinting()
                            .create();
                    parseData(gson.fromJson(response.toString(), MeasurementWeightData.class), caloriesTitle);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    // On failure the title reads "---" and the kcal value is not set; nothing is
                    // cached, so the next call retries.
                    caloriesTitle.setText("---");
                    Log.e("response", error.toString());
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }


    /**
     * Arrays.asList is backed by src, so this also reverses the passed array in place. It returns
     * a new array of src's own type.
     */
    private Object[] reverse(Object[] src) {
        List<Object> l = Arrays.asList(src);
        Collections.reverse(l);
        return l.toArray(Arrays.copyOf(src, 0));
    }

    // compares the first returned measurement with the user's target weight
    private void parseData(MeasurementWeightData jsonWeightData, final TextView caloriesTitle) {
        // A missing data array counts as empty, which leaves weight at -1 and hides the title.
        MeasurementWeight[] workingData = jsonWeightData.getData() != null ? jsonWeightData.getData() : new MeasurementWeight[0];
        float weight = -1;
        // After reversing, the last index holds what was the first element, so the loop gives the
        // first measurement of the response. For example, [80, 82, 85] becomes [85, 82, 80] and
        // the weight is 80.
        workingData = (MeasurementWeight[]) reverse(workingData);
        for (int i = 0; i < workingData.length; i++) {
            if (i == workingData.length - 1)
                weight = (float) workingData[i].getWeightItem().getWeight();
        }

        if (weight == -1)
            caloriesTitle.setVisibility(View.GONE);
        else {
            // Compares the latest weight with the target weight. Below the target means gain,
            // exactly equal means keep, and above means lose. For example, weight 80 with target
            // 75 stores "loose". The choice is saved so setCalories later skips this request.
            if (weight < mUser.getCurrentTarget().getTarget()) {
                // gain
                FenrolixApplication.saveToSettings("profile_diet_target", DietTarget.GAIN.getName());
                mTxtvCaloriesTitle.setText(getResources().getString(R.string.diet_target_gain));
            }
            else {
                // This is an exact float comparison, so only identical values count as keep.
                if (weight == mUser.getCurrentTarget().getTarget()) {
                    FenrolixApplication.saveToSettings("profile_diet_target", DietTarget.KEEP.getName());
                    mTxtvCaloriesTitle.setText(getResources().getString(R.string.diet_target_loose_keep));
                }
                else {
                    FenrolixApplication.saveToSettings("profile_diet_target", DietTarget.LOOSE.getName());
                    mTxtvCaloriesTitle.setText(getResources().getString(R.string.diet_target_loose_keep));
                }
            }
            mTxtvCaloriesValue.setText(mUser.getEnergyLevel() + " " + getResources().getString(R.string.dashboard_kcal));
        }
    }

    /**
     * Uses the cached height text when present; only an empty or missing value goes to the server.
     */
    private void setHeight() {
        final String height = FenrolixApplication.loadStringFromSettings("profile_height");
        if (!TextUtils.isEmpty(height))
            mTxtvHeight.setText(height);
        else
            getUserHeightFromServer();
    }

    /**
     * Saves the event's target first, so setCalories reads it back. With a non-empty name it
     * redraws at once from settings without a request.
     */
    @Subscribe
    public void switchTarget(DietTargetEvent event) {
        FenrolixApplication.saveToSettings("profile_diet_target", event.getTarget());
        setCalories();
    }

    /**
     * Redraws the avatar from the current settings and asks the host activity to update its sex
     * icon. It assumes the fragment is attached, since mActivity is used without a null check.
     */
    @Subscribe
    public void removeAvatar(final RemovePhotoEvent event) {
        setAvatar();
        mActivity.setSexIcon();
    }

    /**
     * Shows the change-photo badge after a photo loads, whatever the earlier badge state was.
     */
    @Subscribe
    public void onPhotoLoaded(PhotoLoadedEvent event) {
        mImgvAvatarEdit.setVisibility(View.GONE);
        mImgvAvatarEdit.setImageResource(R.drawable.ic_change_photo);
        mImgvAvatarEdit.setVisibility(View.VISIBLE);
    }

    /**
     * The names are what the code stores under "profile_diet_target" and compares in setCalories,
     * so changing one breaks reading values saved earlier.
     */
    enum DietTarget {
        LOOSE("loose"),
        KEEP("keep"),
        GAIN("gain");

        private String mName;

        DietTarget(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
