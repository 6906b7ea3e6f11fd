/*
 * Builds and drives one card of a dashboard pager: a recommended meal, a crisis meal, an "other"
 * own-meal entry or a workout activity. A static factory creates the item, and the host then
 * supplies views, position, day and a pager listener before calling loadView. loadView either
 * renders data the item already holds or fetches a swap page from the server; the first returned
 * entry fills this item, each further entry becomes a new item handed to the AddPagerItemListener,
 * and an empty reply removes the item. Rendering and clicks post ItemSwapEvent, MealEvent,
 * CrisisMealEvent or WorkoutEvent on the application event bus, and OTHER items open
 * OwnMealFragment.
 */
package pl.fenrolix.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.events.ItemSwapEvent;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.events.WorkoutEvent;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.fragments.OwnMealFragment;
import pl.fenrolix.listeners.AddPagerItemListener;
import pl.fenrolix.listeners.EditMealListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.MealData;
import pl.fenrolix.net.model.WorkoutActivity;
import pl.fenrolix.net.model.WorkoutActivityData;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;

@SuppressWarnings({"MagicNumber", "FieldCanBeLocal", "AnonymousInnerClassMayBeStatic"})
public class DashboardPagerItem {

    private MainActivity mActivity;
    private EditMealListener mListener;
    private WorkoutActivity mWorkoutActivity;
    private AddPagerItemListener mAddListener;
    private DashboardMealType mType;
    private String mNameType;
    // mIsMain marks an item that loadView renders at once and that never posts an ItemSwapEvent
    // from displayData; mIsWorkout picks the workout endpoint, placeholder and click behaviour.
    private boolean mIsMain, mIsWorkout;
    private Meal mMeal;
    // mId and mPage fill the swap URL, and mPosition is sent in every ItemSwapEvent. mMinutes
    // holds the first recipe's total time, and 0 keeps the minutes part out of the info text.
    private int mId, mPage, mPosition, mMinutes = 0;
    private float mKcal;
    private String mImageUrl;
    private String mForDay;
    private String mName;
    private String mDesc;
    // mScenarioType is compared with the crisis meal type name to pick the endpoint, and it is
    // also passed on in MealEvent and to items built from a response.
    private String mScenarioType;
    private String mScenarioLabel;
    // All view fields stay null until setViews runs, and loadView and displayData use them without
    // checks, so setViews must come first.
    private ProgressBar mMainProgressBar;

    private ImageView mImage;
    private TextView mTxtvInfo, mTxtvName, mTxtvOther;
    private RelativeLayout mRlContent;

    // Only the page/id factory sets these, and they are needed only when the item fetches its own
    // content.
    private void setNumbers(final int page, final int id) {
        mId = id;
        mPage = page;
    }

    // Upper-cases just the first character: "soup" gives "Soup". Null and strings of length 0 or 1
    // come back unchanged.
    private String getWithUpperFirstLetter(final String name) {
        if (name == null) {
            return name;
        }
        return name.length() > 1 ? name.substring(0, 1).toUpperCase() + name.substring(1) : name;
    }

    // The first meal fills this item and its id is announced for mPosition. The remaining meals
    // are appended as new items before this one is displayed. A null, meal-less or empty reply
    // removes this item from the pager.
    private void parseMealData(final MealData mealData, final String scenarioType, final String scenarioLabel) {
        if (mealData != null && mealData.getMeals() != null && mealData.getMeals().length > 0) {
            mMeal = mealData.getMeals()[0];
            mImageUrl = mMeal.getImageUrl();
            mName = mMeal.getName();
            mKcal = mMeal.getKcal();
            // Only the first recipe's time counts; a meal without recipes shows no minutes.
            mMinutes = mMeal.getRecipes() != null && mMeal.getRecipes().length > 0 ?
                    mMeal.getRecipes()[0].getTotalTime() : 0;
            FenrolixApplication.getEventBus().post(new ItemSwapEvent(mPosition, mMeal.getId()));

            // Index 0 already went into this item, so a reply with 3 meals adds 2 items. They are
            // built by the Meal factory and therefore get type RECOMMENDED, whatever this item's
            // type is.
            for (int i = 1; i < mealData.getMeals().length; i++) {
                mAddListener.addItem(DashboardPagerItem.createInstance(mealData.getMeals()[i],
                        mNameType, scenarioType, scenarioLabel, mForDay));
            }
            displayData();
        } else {
            mAddListener.removeItem(this);
        }
    }

    // Fills the same fields as parseMealData but posts no event and adds no items. The meal must
    // not be null, since it is dereferenced at once.
    private void setMealData(final Meal meal) {
        mMeal = meal;
        mImageUrl = mMeal.getImageUrl();
        mName = mMeal.getName();
        mKcal = mMeal.getKcal();
        mMinutes = mMeal.getRecipes() != null && mMeal.getRecipes().length > 0 ?
                mMeal.getRecipes()[0].getTotalTime() : 0;
    }

    // The activity must not be null; its description becomes the info text that displayData shows
    // for workouts.
    private void setWorkoutActivityData(final WorkoutActivity workoutActivity) {
        mWorkoutActivity = workoutActivity;
        mImageUrl = mWorkoutActivity.getImage();
        mName = mWorkoutActivity.getName();
        mDesc = mWorkoutActivity.getDescription();
    }

    // Like parseMealData, an empty or null response removes this item from the pager.
    private void parseWorkout(final WorkoutActivityData workoutActivityData) {
        if (workoutActivityData == null || workoutActivityData.getActivities() == null
                || workoutActivityData.getActivities().length == 0) {
            mAddListener.removeItem(this);
            return;
        }
        // The first activity fills this item, and ItemSwapEvent reports its id for this position.
        mWorkoutActivity = workoutActivityData.getActivities()[0];
        mImageUrl = mWorkoutActivity.getImage();
        mName = mWorkoutActivity.getName();
        mDesc = mWorkoutActivity.getDescription();
        FenrolixApplication.getEventBus().post(new ItemSwapEvent(mPosition, mWorkoutActivity.getId()));

        // Further activities become workout items via the WorkoutActivity factory, which carries
        // over nameType and forDay.
        for (int i = 1; i < workoutActivityData.getActivities().length; i++) {
            mAddListener.addItem(DashboardPagerItem.createInstance(workoutActivityData.getActivities()[i],
                    mNameType, mForDay));
        }
        displayData();
    }

    // Shows the progress bar, records a tracking event and requests the next swap page.
    // scenarioType must not be null, because equals is called on it.
    private void sendMealData(final String scenarioType, final String scenarioLabel) {
        mMainProgressBar.setVisibility(View.VISIBLE);
        final String urlFormat;
        FenrolixApplication.addTrack(FenrolixApplication.getAppContext(), R.string.mix_panel_change_meal);
        // Only an exact match with the crisis meal type name selects the crisis endpoint; any
        // other value uses the regular meals endpoint.
        final boolean isCrisisMeal = scenarioType.equals(ScenarioMealType.CRISIS_MEAL.getName());

        if (isCrisisMeal) {
            urlFormat = "https://api.example/api/scenarios/crisis_meals/%d/swap?page=%d&for_day=%s";
        } else {
            urlFormat = "https://api.example/api/scenarios/meals/%d/swap?page=%d&for_day=%s";
        }
        // With mId 12 and mPage 2, the regular format gives ".../meals/12/swap?page=2&for_day="
        // followed by mForDay.
        final JsonRequest request = new JsonRequest(Request.Method.GET,
                String.format(urlFormat, mId, mPage, mForDay), null,
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("CanBeFinal")
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The bar is hidden before parsing, so it is hidden even when the reply
                        // ends up removing the item.
                        mMainProgressBar.setVisibility(View.GONE);
                        // Gson maps the reply text onto MealData; a reply without meals leads
                        // parseMealData to remove the item.
                        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        final MealData mealData =
                                gson.fromJson(response.toString(), MealData.class);

                        parseMealData(mealData, scenarioType, scenarioLabel);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // On failure only the bar is hidden; the item keeps whatever it showed and
                        // the request is not repeated.
                        mMainProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built each time Volley asks for them, so the current token and
                // device time are sent.
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        // The request goes on the shared application queue. Volley calls the listeners later on
        // the main thread, which is why they may touch views directly.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    // Same flow as sendMealData, but for activities, with a single endpoint and no crisis variant.
    private void sendWorkoutData() {
        mMainProgressBar.setVisibility(View.VISIBLE);
        FenrolixApplication.addTrack(FenrolixApplication.getAppContext(), R.string.mix_panel_change_workout);
        final JsonRequest request = new JsonRequest(Request.Method.GET,
                String.format("https://api.example/api/scenarios/activities/%d/swap?page=%d&for_day=%s",
                        mId, mPage, mForDay), null,
                new Response.Listener<JSONObject>() {
                    @SuppressWarnings("CanBeFinal")
                    @Override
                    public void onResponse(final JSONObject response) {
                        mMainProgressBar.setVisibility(View.GONE);
                        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        final WorkoutActivityData workoutActivityData =
                                gson.fromJson(response.toString(), WorkoutActivityData.class);

                        parseWorkout(workoutActivityData);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mMainProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    // The placeholder, shown while loading and on failure, depends only on mIsWorkout.
    private void loadImage(final String imageUrl) {
        ImageUtils.loadSmallByPicasso(imageUrl, mIsWorkout ? R.drawable.placeholder_activity :
                R.drawable.placeholder_meal, mImage);
    }

    // Only the info text gets the Roboto typeface.
    private void setFonts() {
        mTxtvInfo.setTypeface(RobotoRegular.getTypeface());
    }

    private void setListenerData(final MainActivity activity, final EditMealListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    private void setNameType(final String nameType) {
        mNameType = nameType;
    }

    private void setType(final DashboardMealType type) {
        mType = type;
    }

    private void setIsMainMeal(final boolean isMain) {
        mIsMain = isMain;
    }

    private void setIsWorkout(final boolean isWorkout) {
        mIsWorkout = isWorkout;
    }

    private void setScenarioType(final String scenarioType) {
        mScenarioType = scenarioType;
    }

    private void setScenarioLabel(final String scenarioLabel) {
        mScenarioLabel = scenarioLabel;
    }

    private void displayData() {
        // Meal is checked before workout, so an item holding both reports the meal id. Main items
        // post nothing here.
        if (mMeal != null && !mIsMain) {
            FenrolixApplication.getEventBus().post(new ItemSwapEvent(mPosition, mMeal.getId()));
        } else if (mWorkoutActivity != null && !mIsMain) {
            FenrolixApplication.getEventBus().post(new ItemSwapEvent(mPosition, mWorkoutActivity.getId()));
        }
        // A null type counts as non-OTHER; OTHER items never set an image.
        if (mType == null || mType != DashboardMealType.OTHER) {
            if (!TextUtils.isEmpty(mImageUrl)) {
                loadImage(ThumborUtils.getSmallImage(mImageUrl));
            } else {
                // A null or empty URL shows the placeholder without any load.
                mImage.setImageResource(mIsWorkout ? R.drawable.placeholder_activity : R.drawable.placeholder_meal);
            }
        }
        mTxtvName.setText(getWithUpperFirstLetter(mName));
        // The workout check comes before the type checks, so a workout item uses this branch
        // whatever its type is. The click sends the activity held at click time.
        if (mIsWorkout) {
            mTxtvInfo.setText(mDesc);
            mRlContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    FenrolixApplication.getEventBus().post(new WorkoutEvent(mWorkoutActivity, mNameType));
                }
            });
        } else if (mType == DashboardMealType.OTHER) {
            // OTHER cards show only the "other" text and hide name and info.
            mTxtvOther.setVisibility(View.VISIBLE);
            mTxtvInfo.setVisibility(View.GONE);
            mTxtvName.setVisibility(View.GONE);
            mRlContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only eatOtherMeal is passed on to mListener; the other callbacks do nothing.
                    // mListener and mActivity are set only by the listener factory, so OTHER cards
                    // need to be built with it.
                    FenrolixApplication.addTrack(FenrolixApplication.getAppContext(), R.string.mix_panel_custom_meal_details);
                    final OwnMealFragment fragment = OwnMealFragment.getFragment("",
                            new EditMealListener() {
                                @Override
                                public void eatRecommendedMeal(boolean isAteOnTime, String date) {
                                }

                                @Override
                                public void eatCrisisMeal(boolean isAteOnTime, String date) {
                                }

                                @Override
                                public void eatOtherMeal(final String mealName, final boolean isAteOnTime,
                                                         final String date) {
                                    mListener.eatOtherMeal(mealName, isAteOnTime, date);
                                }

                                @Override
                                public void eatNothingMeal() {
                                }
                            });
                    mActivity.setFragment(fragment, true);
                }
            });
        } else {
            // Reached by CRISIS, RECOMMENDED and null types that are not workouts.
            final boolean isCrisis = mType == DashboardMealType.CRISIS;
            if (isCrisis) {
                // Only crisis names turn red. The click handlers read mMeal when clicked, so they
                // send the meal from the latest swap.
                mTxtvName.setTextColor(FenrolixApplication.getAppContext().getResources().getColor(R.color.summary_red));
                mRlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FenrolixApplication.getEventBus().post(new CrisisMealEvent(mMeal, mNameType));
                    }
                });
            } else {
                mRlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FenrolixApplication.getEventBus().post(new MealEvent(mMeal, mNameType, mScenarioType, mScenarioLabel));
                    }
                });
            }

            // With mKcal 349.6 and mMinutes 0, the text is the formatted label for 350, a space
            // and the kcal word. With mMinutes 25, ", 25 " and the minutes word are added.
            mTxtvInfo.setText(FenrolixApplication.getAppContext().getString(isCrisis ?
                    R.string.dashboard_meal_crisis : R.string.dashboard_meal_recommended, Math.round(mKcal))
                    + " " + FenrolixApplication.getAppContext().getResources().getString(R.string.dashboard_kcal)
                    + (mMinutes > 0 ? ", " + mMinutes + " " +
                    FenrolixApplication.getAppContext().getResources().getString(R.string.dashboard_minutes) : ""));
        }
    }

    // Creates an item with no content. With type OTHER, loadView displays it directly; with any
    // other type, loadView requests meals using a null scenario type.
    public static DashboardPagerItem createInstance(final DashboardMealType type,
                                                    final MainActivity activity,
                                                    final EditMealListener listener, final String nameType) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setListenerData(activity, listener);
        item.setType(type);
        item.setNameType(nameType);
        item.setIsMainMeal(false);
        item.setIsWorkout(false);
        return item;
    }

    // Used for the extra meals of a swap reply. The meal is already set, so loadView displays it
    // without a request.
    public static DashboardPagerItem createInstance(final Meal meal, final String nameType,
                                                    final String scenarioType, final String scenarioLabel,
                                                    final String forDay) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setType(DashboardMealType.RECOMMENDED);
        item.setForDay(forDay);
        item.setMealData(meal);
        item.setNameType(nameType);
        item.setScenarioLabel(scenarioLabel);
        item.setScenarioType(scenarioType);
        item.setIsMainMeal(false);
        item.setIsWorkout(false);
        return item;
    }

    // Leaves the type null and sets mIsWorkout, so displayData takes the workout branch.
    public static DashboardPagerItem createInstance(final WorkoutActivity workoutActivity, final String nameType,
                                                    final String forDay) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setWorkoutActivityData(workoutActivity);
        item.setForDay(forDay);
        item.setNameType(nameType);
        item.setIsMainMeal(false);
        item.setIsWorkout(true);
        return item;
    }

    // Holds only page and id, so loadView fetches content: activities when isWorkout is true,
    // otherwise meals unless the type is OTHER.
    public static DashboardPagerItem createInstance(final int page, final int id, final boolean isWorkout,
                                                    final DashboardMealType type,
                                                    final String nameType, final String scenarioType,
                                                    final String scenarioLabel) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setNumbers(page, id);
        item.setType(type);
        item.setNameType(nameType);
        item.setIsMainMeal(false);
        item.setIsWorkout(isWorkout);
        item.setScenarioType(scenarioType);
        item.setScenarioLabel(scenarioLabel);
        return item;
    }

    // The only factory that sets mIsMain to true; the item is displayed right away and sets
    // neither forDay nor page.
    public static DashboardPagerItem createInstance(final Meal meal, boolean isWorkout, final DashboardMealType type,
                                                    final String nameType, final String scenarioType,
                                                    final String scenarioLabel) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setMealData(meal);
        item.setType(type);
        item.setNameType(nameType);
        item.setIsWorkout(isWorkout);
        item.setIsMainMeal(true);
        item.setScenarioType(scenarioType);
        item.setScenarioLabel(scenarioLabel);
        return item;
    }

    // The caller chooses both flags; the type stays null.
    public static DashboardPagerItem createInstance(final WorkoutActivity workoutActivity, final boolean isWorkout,
                                                    final String nameType, final boolean isMain) {
        final DashboardPagerItem item = new DashboardPagerItem();
        item.setWorkoutActivityData(workoutActivity);
        item.setIsWorkout(isWorkout);
        item.setNameType(nameType);
        item.setIsMainMeal(isMain);
        return item;
    }

    // Must be called before loadView, since every render and request path uses these views.
    public void setViews(ProgressBar mainProgressBar, ImageView image, TextView txtvInfo,
                         TextView txtvName, TextView txtvOther, RelativeLayout rlContent) {
        mMainProgressBar = mainProgressBar;
        mRlContent = rlContent;
        mImage = image;
        mTxtvInfo = txtvInfo;
        mTxtvName = txtvName;
        mTxtvOther = txtvOther;
    }

    // Main items render at once. A workout item without an activity fetches activities. Every
    // other item renders if it is OTHER or already holds data, and otherwise fetches meals.
    // Example: the page/id factory with isWorkout true has no activity, so it calls
    // sendWorkoutData.
    public void loadView() {
        setFonts();
        if (mIsMain) {
            displayData();
        } else if (!mIsWorkout || mWorkoutActivity != null) {
            // Workout items with an activity reach this point and are displayed through the
            // mWorkoutActivity check.
            if ((mType != null && mType == DashboardMealType.OTHER) || mMeal != null || mWorkoutActivity != null) {
                displayData();
            } else {
                sendMealData(mScenarioType, mScenarioLabel);
            }
        } else {
            sendWorkoutData();
        }
    }

    // The position is reported in ItemSwapEvent, so it should be set before content is displayed.
    public void setPosition(final int position) {
        mPosition = position;
    }

    // forDay goes into the swap URL and is copied to items created from a reply.
    public void setForDay(final String forDay) {
        mForDay = forDay;
    }

    // Required before a fetch completes, since parse methods add and remove items through it
    // without a null check.
    public void setPagerListener(final AddPagerItemListener addListener) {
        mAddListener = addListener;
    }

    public int getPosition() {
        return mPosition;
    }
}
