package pl.fenrolix.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.dialogs.PremiumDialog;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.events.MapPhotoEvent;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.events.TodayEvent;
import pl.fenrolix.events.WorkoutEvent;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.fragments.CalendarFragment;
import pl.fenrolix.fragments.DashboardFragment;
import pl.fenrolix.fragments.FeedbackFragment;
import pl.fenrolix.fragments.GuideListFragment;
import pl.fenrolix.fragments.ProfileFragment;
import pl.fenrolix.fragments.SettingsListFragment;
import pl.fenrolix.fragments.SettingsSubscriptionFragment;
import pl.fenrolix.fragments.ShoppingListFragment;
import pl.fenrolix.listeners.AcceptListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.TimeZoneRequest;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.model.PaymentsInfoData;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.updater.UpdateRunnable;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * The main screen: the day plan and the other sections, reached through the drawer. Drawer
 * sections replace each other at the bottom of the back stack; the screens they open are stacked
 * above them.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends ChoosePhotoBaseActivity {

    /**
     * Stands in for the Google Play licence key, which this project does not have. Purchase
     * signatures never verify against it, and the app type only ever comes from the server.
     */
    private static final String BILLING_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private static final int[] REGULAR_CRYSTALS = {R.drawable.summary_big_regular_000, R.drawable.summary_big_regular_010,
            R.drawable.summary_big_regular_020, R.drawable.summary_big_regular_030, R.drawable.summary_big_regular_040,
            R.drawable.summary_big_regular_050, R.drawable.summary_big_regular_060, R.drawable.summary_big_regular_070,
            R.drawable.summary_big_regular_080, R.drawable.summary_big_regular_090, R.drawable.summary_big_regular_100};
    private static final int[] DIET_CRYSTALS = {R.drawable.summary_big_diet_000, R.drawable.summary_big_diet_005,
            R.drawable.summary_big_diet_010, R.drawable.summary_big_diet_015, R.drawable.summary_big_diet_020,
            R.drawable.summary_big_diet_025, R.drawable.summary_big_diet_030, R.drawable.summary_big_diet_035,
            R.drawable.summary_big_diet_040, R.drawable.summary_big_diet_045, R.drawable.summary_big_diet_050,
            R.drawable.summary_big_diet_055, R.drawable.summary_big_diet_060, R.drawable.summary_big_diet_065,
            R.drawable.summary_big_diet_070, R.drawable.summary_big_diet_075, R.drawable.summary_big_diet_080,
            R.drawable.summary_big_diet_085, R.drawable.summary_big_diet_090, R.drawable.summary_big_diet_095,
            R.drawable.summary_big_diet_100};
    private static final int[] ACTIVE_CRYSTALS = {R.drawable.summary_big_active_000, R.drawable.summary_big_active_050,
            R.drawable.summary_big_active_100};

    @InjectView(R.id.drawerMain)
    private DrawerLayout mDrawerLayout;

    @InjectView(R.id.svDrawer)
    private ScrollView mSvDrawer;

    @InjectView(R.id.llDrawerDashboard)
    private LinearLayout mLlDashboard;

    @InjectView(R.id.txtvDrawerDashboard)
    private TextView mTxtvDashboard;

    @InjectView(R.id.rlDrawerProfile)
    private RelativeLayout mRlProfile;

    @InjectView(R.id.rlDrawerShoppingList)
    private RelativeLayout mRlShoppingList;

    @InjectView(R.id.imgvDrawerListLock)
    private ImageView mImgvListLock;

    @InjectView(R.id.rlDrawerCalendar)
    private RelativeLayout mRlCalendar;

    @InjectView(R.id.rlDrawerDiet)
    private RelativeLayout mRlDiet;

    @InjectView(R.id.imgvDrawerDietLock)
    private ImageView mImgvDietLock;

    @InjectView(R.id.rlDrawerGuideline)
    private RelativeLayout mRlGuideline;

    @InjectView(R.id.rlDrawerFeedback)
    private RelativeLayout mRlFeedback;

    @InjectView(R.id.rlDrawerSettings)
    private RelativeLayout mRlSettings;

    @InjectView(R.id.txtvDrawerName)
    private TextView mTxtvName;

    @InjectView(R.id.imgvDrawerProfileIcon)
    private ImageView mImgvProfileIcon;

    @InjectView(R.id.txtvDrawerDay)
    private TextView mTxtvDrawerDay;

    @InjectView(R.id.txtvDrawerMeal)
    private TextView mTxtvDrawerMeal;

    @InjectView(R.id.imgvDrawerTargetRegular)
    private ImageView mImgvTargetRegular;

    @InjectView(R.id.imgvDrawerTargetDiet)
    private ImageView mImgvTargetDiet;

    @InjectView(R.id.imgvDrawerTargetActive)
    private ImageView mImgvTargetActive;

    @InjectView(R.id.llDrawerPremium)
    private LinearLayout mLlDrawerPremium;

    @InjectView(R.id.txtvDrawerPremiumTitle)
    private TextView mTxtvDrawerPremiumTitle;

    @InjectView(R.id.txtvDrawerPremiumInfo)
    private TextView mTxtvDrawerPremiumInfo;

    @InjectView(R.id.llDrawerPremiumBtn)
    private LinearLayout mLlDrawerPremiumBtn;

    /** The saved or served payment status; FREE until one is known. */
    public PaymentsType mAppType = PaymentsType.FREE;
    public BillingProcessor mBillingProcessor;
    public boolean mReadyToPurchase;
    /** Set while the own-meal flow runs; the dashboard loads nothing meanwhile. */
    public boolean mIsOtherMeal;
    /** Set once the state is saved, so no dialog is shown until the next resume. */
    public boolean mInstanceStateCalled;

    private ActionBarDrawerToggle mDrawerToggle;
    private Scenario mDefaultScenario;
    // Written from the dashboard's background loaders.
    private volatile boolean mIsPlanDefault = true;
    private boolean mIsItemToDo = true;
    // The view of the screen that asked for a photo (MapPhotoEvent).
    private ImageView mImgvPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.main_drawer_open, R.string.main_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setDrawerHeader();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        updateAppType(FenrolixApplication.loadStringFromSettings("app_premium"));
        setFonts();
        setListeners();
        setDrawerHeader();
        setAvatar();

        if (savedInstanceState == null) {
            setFragment(new DashboardFragment(), false);
            loadAppType();
            sendTimeZone();
            new UpdateRunnable(this, new Handler()).start();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstanceStateCalled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingProcessor != null && mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && mImageTempFile != null) {
                loadSelectedPhoto(mImageTempFile);
            } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                loadFromUriAndExecuteHandleLoadedFile(data.getData());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mSvDrawer)) {
            mDrawerLayout.closeDrawer(mSvDrawer);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment)) {
            // Back from a drawer section returns to the day plan.
            backToDashboard();
        } else {
            super.onBackPressed();
        }
    }

    private void setFonts() {
        mTxtvName.setTypeface(RobotoMedium.getTypeface());
        mTxtvDashboard.setTypeface(RobotoMedium.getTypeface());
        mTxtvDrawerPremiumTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvDrawerDay.setTypeface(RobotoRegular.getTypeface());
        mTxtvDrawerMeal.setTypeface(RobotoRegular.getTypeface());
        mTxtvDrawerPremiumInfo.setTypeface(RobotoRegular.getTypeface());
    }

    private void setListeners() {
        mLlDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToDashboard();
            }
        });
        mRlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(new ProfileFragment());
            }
        });
        mRlCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(new CalendarFragment());
            }
        });
        mRlShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shopping list is locked on the free plan.
                if (mAppType == PaymentsType.FREE) {
                    showPremiumDialog();
                } else {
                    openSection(new ShoppingListFragment());
                }
            }
        });
        mRlGuideline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(new GuideListFragment());
            }
        });
        mRlFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(new FeedbackFragment());
            }
        });
        mRlSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(new SettingsListFragment());
            }
        });
        View.OnClickListener premiumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppType == PaymentsType.FREE) {
                    showPremiumDialog();
                }
            }
        };
        mRlDiet.setOnClickListener(premiumListener);
        mLlDrawerPremiumBtn.setOnClickListener(premiumListener);
    }

    private void setDrawerHeader() {
        mTxtvName.setText(FenrolixApplication.loadStringFromSettings("profile_name"));
        // The day count needs a first-run date; the first start of the app sets it.
        DateUtils.checkFirstRun();
        mTxtvDrawerDay.setText(DateUtils.getDaysOfApp());
    }

    /**
     * A photo picked on this device wins over the server's avatar; with neither, the placeholder
     * of the user's sex is shown.
     */
    private void setAvatar() {
        String avatarFile = FenrolixApplication.loadStringFromSettings("profile_avatar_file");
        String avatar = FenrolixApplication.loadStringFromSettings("profile_avatar");
        if (!TextUtils.isEmpty(avatarFile)) {
            Glide.with(this).load(new File(avatarFile)).placeholder(getSexPlaceholder())
                    .bitmapTransform(new ImageUtils.GlideCircleTransform(this)).into(mImgvProfileIcon);
        } else if (!TextUtils.isEmpty(avatar)) {
            ImageUtils.loadProfileAvatar(ThumborUtils.getFacebookImage(avatar), getSexPlaceholder(), mImgvProfileIcon);
        } else {
            setSexIcon();
        }
    }

    private int getSexPlaceholder() {
        return FenrolixApplication.loadBooleanFromSettings("profile_is_male")
                ? R.drawable.ic_profile_male_placeholder : R.drawable.ic_profile_female_placeholder;
    }

    private void openSection(Fragment fragment) {
        clearBackStackToFragment();
        setFragment(fragment, false);
        mDrawerLayout.closeDrawer(mSvDrawer);
    }

    private void showPremiumDialog() {
        mDrawerLayout.closeDrawer(mSvDrawer);
        PremiumDialog dialog = PremiumDialog.getDialog(new AcceptListener() {
            @Override
            public void onAccept() {
                openSection(new SettingsSubscriptionFragment());
            }
        });
        dialog.show(getSupportFragmentManager(), "premium dialog");
    }

    /**
     * Asks the server for the payment status; until it answers, the saved one holds.
     */
    private void loadAppType() {
        JsonRequest request = new JsonRequest(Request.Method.GET, "https://api.service.example/api/payments/subscription_info", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PaymentsInfoData data = new Gson().fromJson(response.toString(), PaymentsInfoData.class);
                        if (data.getPaymentsInfo() != null) {
                            updateAppType(data.getPaymentsInfo().getStatus().getName());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Tells the server the device's time zone, which it checks the device clock against.
     */
    private void sendTimeZone() {
        JsonRequest request = new JsonRequest(Request.Method.PUT, "https://api.service.example/api/user/settings", TimeZoneRequest.getJson(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The screens set their title through Activity.setTitle; it goes to the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setActionBarTitle(title.toString());
    }

    /**
     * Takes a status name ("premium", "trial", anything else is free), keeps it for the
     * notification actions and the watch ("app_premium") and locks or unlocks the drawer.
     */
    public void updateAppType(String statusName) {
        if (PaymentsType.PREMIUM.getName().equals(statusName)) {
            mAppType = PaymentsType.PREMIUM;
        } else if (PaymentsType.TRIAL.getName().equals(statusName)) {
            mAppType = PaymentsType.TRIAL;
        } else {
            mAppType = PaymentsType.FREE;
        }
        FenrolixApplication.saveToSettings("app_premium", mAppType.getName());

        boolean isFree = mAppType == PaymentsType.FREE;
        mImgvTargetDiet.setVisibility(isFree ? View.INVISIBLE : View.VISIBLE);
        mImgvDietLock.setVisibility(isFree ? View.VISIBLE : View.GONE);
        mImgvListLock.setVisibility(isFree ? View.VISIBLE : View.GONE);
        mLlDrawerPremium.setVisibility(isFree ? View.VISIBLE : View.GONE);
    }

    /**
     * Google Play billing for the subscription screen; the handler hears when it is ready.
     */
    public void initBillingProcessor(BillingProcessor.IBillingHandler handler) {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        mReadyToPurchase = false;
        mBillingProcessor = new BillingProcessor(this, BILLING_LICENSE_KEY, handler);
    }

    /**
     * Pops every screen stacked above the current drawer section. The pop is queued, so a stacked
     * screen that calls this stays attached until it has committed what comes next.
     */
    public void clearBackStackToFragment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Shows the day plan on today: a dashboard under the stack is uncovered and switched to
     * today, otherwise a new one (which starts on today) replaces the section.
     */
    public void backToDashboard() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment) {
            FenrolixApplication.getEventBus().post(new TodayEvent());
        } else {
            setFragment(new DashboardFragment(), false);
        }
        mDrawerLayout.closeDrawer(mSvDrawer);
    }

    public void showSnackbar(String message, String action, Snackbar.SnackbarDuration duration) {
        SnackbarManager.show(Snackbar.with(this).text(message).actionLabel(action).duration(duration), this);
    }

    public void showSnackbar(String message, String action, int durationMillis, final Runnable onAction) {
        SnackbarManager.show(Snackbar.with(this).text(message).actionLabel(action).duration(durationMillis)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        onAction.run();
                    }
                }), this);
    }

    /**
     * Signs out after the server rejected the token: everything local is wiped, as on log-out.
     */
    public void logOutToIntro() {
        FenrolixApplication.clearAllSettings();
        FenrolixManager.getInstance(this).cancelNotifications();
        AppCache.getInstance().onDestroy();
        DatabaseManager.getInstance().clearDatabase();

        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void goToHelpActivity() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Opens the publisher's apps in the Play Store app, or on the Play website without it.
     */
    public void goToGooglePlayApp() {
        String query = Uri.encode("pub:" + getResources().getString(R.string.app_name));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + query)));
        }
    }

    /**
     * The next item of the day, or the "nothing more" text once the day is done.
     */
    public void setDrawerInfo(String info) {
        mTxtvDrawerMeal.setText(info);
        mIsItemToDo = !info.equals(getResources().getString(R.string.drawer_no_next_item));
    }

    /**
     * False once the dashboard has reported that nothing more is planned for today.
     */
    public boolean isItemToDo() {
        return mIsItemToDo;
    }

    /**
     * Percentages 0-100, shown in the same bands as the calendar's crystals.
     */
    public void setDrawerCrystals(int regular, int diet, int active) {
        mImgvTargetRegular.setImageResource(REGULAR_CRYSTALS[clamp(regular) / 10]);
        mImgvTargetDiet.setImageResource(DIET_CRYSTALS[diet <= 0 ? 0 : diet <= 9 ? 1 : clamp(diet) / 5]);
        mImgvTargetActive.setImageResource(ACTIVE_CRYSTALS[clamp(active) / 50]);
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    public void setSexIcon() {
        mImgvProfileIcon.setImageResource(getSexPlaceholder());
    }

    public boolean isDefaultPlan() {
        return mIsPlanDefault;
    }

    public void setIsPlanDefault(boolean isPlanDefault) {
        mIsPlanDefault = isPlanDefault;
    }

    public Scenario getDefaultScenario() {
        return mDefaultScenario;
    }

    public void setDefaultScenario(Scenario scenario) {
        mDefaultScenario = scenario;
    }

    @NonNull
    @Override
    protected Map<ImageView, Transformation<Bitmap>> getImageViewsMap() {
        Map<ImageView, Transformation<Bitmap>> map = new HashMap<>();
        map.put(mImgvProfileIcon, new ImageUtils.GlideCircleTransform(this));
        if (mImgvPhoto != null) {
            map.put(mImgvPhoto, new ImageUtils.GlideCircleTransform(this));
        }
        return map;
    }

    @Override
    protected void handleLoadedFile(@NonNull File f) {
        FenrolixApplication.saveToSettings("profile_avatar_file", f.getAbsolutePath());
    }

    @Subscribe
    public void onMapPhoto(MapPhotoEvent event) {
        mImgvPhoto = event.getImageView();
        selectSource();
    }

    @Subscribe
    public void onMeal(MealEvent event) {
        startActivity(MealActivity.getIntent(this, event));
    }

    @Subscribe
    public void onCrisisMeal(CrisisMealEvent event) {
        startActivity(MealActivity.getIntent(this, event));
    }

    @Subscribe
    public void onWorkout(WorkoutEvent event) {
        startActivity(WorkoutActivity.getIntent(this, event));
    }
}
