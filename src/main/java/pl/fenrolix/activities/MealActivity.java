/*
 * Shows one meal received through an intent and lets the user rate it or copy it to other days.
 * onCreate reads the meal, its type and its label from the extras, overlays a rating saved in the
 * local database, then builds a three-page pager whose tab fragments are each made from mMeal. A
 * rating chosen from the menu goes through the static sendLike, which PUTs it to the server. Only
 * on success is the rating stored locally, written into the meal and shown on the menu icon. The
 * static helpers setLikeIcon, onLikeItemSelected and sendLike are package-private and are also
 * used by WorkoutActivity.
 */
package pl.fenrolix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.Like;
import pl.fenrolix.dialogs.CopyMealDialog;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.fragments.MealInformationFragment;
import pl.fenrolix.fragments.MealIngredientsFragment;
import pl.fenrolix.fragments.MealPreparationFragment;
import pl.fenrolix.listeners.LikeListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.requests.CrisisMealLikeRequest;
import pl.fenrolix.net.requests.MealLikeRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.SlidingTabLayout;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Details of one meal (or crisis meal) in three tabs: information, ingredients and preparation.
 * The menu rates the meal and copies it to other days. The meal guide opens on the first visit.
 */
@ContentView(R.layout.activity_tabs)
public class MealActivity extends RoboEventToolbarActivity implements LikeListener {

    /**
     * Extra keys shared by both getIntent overloads and read back in onCreate; the name extra only
     * feeds the title.
     */
    private static final String EXTRA_MEAL = "meal";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_LABEL = "label";

    /**
     * Like values, as for ingredients: 0 neutral, 1 dislike, 2 like.
     */
    public static final int LIKE_NEUTRAL = 0;
    public static final int LIKE_DISLIKE = 1;
    public static final int LIKE_LIKE = 2;

    @InjectView(R.id.sliding_tabs)
    private SlidingTabLayout mSlidingTabLayout;

    @InjectView(R.id.view_pager)
    private ViewPager mViewPager;

    /**
     * The meal behind every tab. Its liked value is overwritten by the stored rating in onCreate
     * and by each accepted rating in sendLike, and the menu icon is drawn from it.
     */
    private Meal mMeal;
    /**
     * Decides between the crisis and the regular meal table, request body and endpoint; type and
     * label are both passed unchanged to CopyMealDialog.
     */
    private String mMealType;
    private String mMealLabel;

    /**
     * Start intent for a regular meal, carrying the slot type and label from the event; the meal
     * goes in as a Serializable and is read back with getSerializableExtra.
     */
    public static Intent getIntent(Context context, MealEvent event) {
        Intent intent = new Intent(context, MealActivity.class);
        intent.putExtra(EXTRA_MEAL, event.getMeal());
        intent.putExtra(EXTRA_NAME, event.getName());
        intent.putExtra(EXTRA_TYPE, event.getType());
        intent.putExtra(EXTRA_LABEL, event.getLabel());
        return intent;
    }

    /**
     * A crisis meal has no slot of its own, so its type and label are both "crisis_meal". This is
     * also what makes CopyMealDialog use the crisis endpoint.
     */
    public static Intent getIntent(Context context, CrisisMealEvent event) {
        Intent intent = new Intent(context, MealActivity.class);
        intent.putExtra(EXTRA_MEAL, event.getMeal());
        intent.putExtra(EXTRA_NAME, event.getName());
        intent.putExtra(EXTRA_TYPE, ScenarioMealType.CRISIS_MEAL.getName());
        intent.putExtra(EXTRA_LABEL, ScenarioMealType.CRISIS_MEAL.getName());
        return intent;
    }

    /**
     * Capitalises only the first character, so "pancakes" becomes "Pancakes"; null, an empty
     * string and a single character come back unchanged because of the length > 1 test.
     */
    public String getWithUpperFirstLetter(String text) {
        return text != null && text.length() > 1 ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
    }

    private boolean isCrisisMeal() {
        // Calling equals on the constant means a missing type extra (null) does not throw and
        // counts as a regular meal.
        return ScenarioMealType.CRISIS_MEAL.getName().equals(mMealType);
    }

    private void setAdapters() {
        mViewPager.setAdapter(new MealPagerAdapter(getSupportFragmentManager()));
        // With three pages and a limit of 2, every page is within two of the current one, so all
        // three fragments stay alive while swiping.
        mViewPager.setOffscreenPageLimit(2);

        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_profile, android.R.id.text1);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.main_green);
            }
        });
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The meal extra must be present, since mMeal.getId() is called right below with no null
        // check.
        mMeal = (Meal) getIntent().getSerializableExtra(EXTRA_MEAL);
        mMealType = getIntent().getStringExtra(EXTRA_TYPE);
        mMealLabel = getIntent().getStringExtra(EXTRA_LABEL);

        // As for ingredients, a rating stored locally wins over the one the meal came with.
        Like like = isCrisisMeal() ? DatabaseManager.getInstance().getFromCrisisMealTable(mMeal.getId())
                : DatabaseManager.getInstance().getFromMealTable(mMeal.getId());
        // A reference comparison, which works because the DatabaseManager getters return the
        // Like.INVALID_LIKE constant itself when no row exists.
        if (like != Like.INVALID_LIKE) {
            mMeal.setLiked(like.getValue());
        }

        setTitle(getWithUpperFirstLetter(getIntent().getStringExtra(EXTRA_NAME)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after the stored rating has been written into mMeal, so the tab fragments are built
        // from the merged meal.
        setAdapters();

        // GuideActivity saves "guide_meal" itself, so the guide opens only on the first visit.
        if (TextUtils.isEmpty(FenrolixApplication.loadStringFromSettings("guide_meal"))) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("guide_type", GuideActivity.GuideType.MEAL.getName());
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into one menu: first the rate item with its submenu, then the
        // copy item. WorkoutActivity inflates only the first.
        getMenuInflater().inflate(R.menu.menu_like, menu);
        getMenuInflater().inflate(R.menu.menu_meal, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after supportInvalidateOptionsMenu in the sendLike success callback; that is
        // how the icon follows a new rating.
        setLikeIcon(menu.findItem(R.id.action_like), mMeal.getLiked());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Copy is checked first, then the three rating choices, then the up arrow enabled in
        // onCreate. Anything else goes to the superclass.
        if (item.getItemId() == R.id.action_copy) {
            CopyMealDialog.getDialog(mMeal.getId(), mMealType, mMealLabel).show(getSupportFragmentManager(), "copy meal dialog");
            return true;
        } else if (onLikeItemSelected(item, this)) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLike() {
        // The LikeListener callbacks are reached through onLikeItemSelected and map like, dislike
        // and neutral to 2, 1 and 0.
        sendLike(LIKE_LIKE);
    }

    @Override
    public void onDislike() {
        sendLike(LIKE_DISLIKE);
    }

    @Override
    public void onNeutral() {
        sendLike(LIKE_NEUTRAL);
    }

    /**
     * Body and endpoint are chosen by the same isCrisisMeal test, so they always match. The rating
     * is kept locally only after the server accepts it, so a failed request leaves both the stored
     * and the shown rating as they were.
     */
    private void sendLike(final int value) {
        JSONObject body = isCrisisMeal()
                ? CrisisMealLikeRequest.getJson(mMeal.getId(), value, this)
                : MealLikeRequest.getJson(mMeal.getId(), value, this);

        sendLike(this, isCrisisMeal()
                ? "https://api2.mealplanner.example/api/crisis_meals/like"
                : "https://api2.mealplanner.example/api/meals/like", body, new Runnable() {
            @Override
            public void run() {
                if (isCrisisMeal()) {
                    // Writing to the like table replaces any earlier rating for this id, so the
                    // next onCreate loads this value.
                    DatabaseManager.getInstance().insertCrisisMealLike(new Like(mMeal.getId(), value));
                } else {
                    DatabaseManager.getInstance().insertMealLike(new Like(mMeal.getId(), value));
                }
                mMeal.setLiked(value);
                // Makes the framework call onPrepareOptionsMenu again, so the rate icon shows the
                // new value.
                supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Shows the like, dislike or neutral icon of a rating on the rate menu item.
     */
    static void setLikeIcon(MenuItem item, int value) {
        // Any value other than 1 or 2 shows the neutral icon; 0 does, and so would an unexpected
        // 3.
        item.setIcon(value == LIKE_LIKE ? R.drawable.ic_ingredient_like
                : value == LIKE_DISLIKE ? R.drawable.ic_ingredient_dislike : R.drawable.ic_ingredient_neutral);
    }

    /**
     * Hands a choice from the rate submenu to the listener; false for any other item.
     */
    static boolean onLikeItemSelected(MenuItem item, LikeListener listener) {
        // Only the three submenu ids count, so on false the caller can go on to check its own
        // items.
        if (item.getItemId() == R.id.action_like_like) {
            listener.onLike();
        } else if (item.getItemId() == R.id.action_like_dislike) {
            listener.onDislike();
        } else if (item.getItemId() == R.id.action_like_neutral) {
            listener.onNeutral();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends a rating with a progress dialog. After the server accepts it, onSuccess stores it and the
     * dashboard is asked to reload, so its copy of the meal or workout shows the new rating.
     */
    static void sendLike(final RoboEventToolbarActivity activity, String url, JSONObject body, final Runnable onSuccess) {
        // The progress dialog is not cancelable, so it stays up until one of the two listeners
        // hides it.
        activity.showDialog();

        JsonRequest request = new JsonRequest(Request.Method.PUT, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        activity.hideDialog();
                        // Set on every accepted rating, whether it was for a meal, a crisis meal
                        // or a workout activity.
                        FenrolixApplication.saveToSettings("refresh_dashboard", true);
                        onSuccess.run();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.hideDialog();
                // Only a missing connection gets its own message; every other Volley error, server
                // rejections included, shows the default error text.
                activity.showToast(activity.getResources().getString(error instanceof NoConnectionError
                        ? R.string.register_data_internet_failure : R.string.register_data_error_default));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built anew on each call, so the request carries the token stored at that moment
                // and the current device time.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        // Volley sends the request off the main thread and by default delivers the listeners on
        // the main thread, where dismissing the dialog and showing toasts are allowed.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions whose fragment is not already in the
     * fragment manager, so each tab's fragment is built once and then reused.
     */
    private class MealPagerAdapter extends FragmentPagerAdapter {
        public MealPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MealInformationFragment.getInstance(mMeal, MealActivity.this);
                case 1:
                    return MealIngredientsFragment.getInstance(mMeal, MealActivity.this);
                default:
                    // Position 2 lands here, since getCount limits positions to 0, 1 and 2.
                    return MealPreparationFragment.getInstance(mMeal, MealActivity.this);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.meal_tab_information);
                case 1:
                    return getResources().getString(R.string.meal_tab_ingredients);
                default:
                    return getResources().getString(R.string.meal_tab_preparation);
            }
        }
    }
}
