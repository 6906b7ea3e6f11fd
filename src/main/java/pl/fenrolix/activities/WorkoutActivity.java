/*
 * Shows one workout activity passed in an intent. onCreate reads it, overlays a locally stored
 * rating, sets the title and fills in the image and description. Ratings reuse MealActivity's
 * static menu and request helpers, post to the activities endpoint, and store an accepted value in
 * the activity like table before the menu icon is refreshed.
 */
package pl.fenrolix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.Like;
import pl.fenrolix.events.WorkoutEvent;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.LikeListener;
import pl.fenrolix.net.requests.WorkoutLikeRequest;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Details of one workout activity: its image and description. The menu rates the activity.
 */
@ContentView(R.layout.activity_workout)
public class WorkoutActivity extends RoboEventToolbarActivity implements LikeListener {

    /**
     * Extra keys written by getIntent and read back in onCreate.
     */
    private static final String EXTRA_WORKOUT = "workout";
    private static final String EXTRA_NAME = "name";

    @InjectView(R.id.imgvWorkoutImage)
    private ImageView mImgvMealImage;

    @InjectView(R.id.rlWorkoutImage)
    private RelativeLayout mRlImage;

    @InjectView(R.id.txtvWorkoutDesc)
    private TextView mTxtvDesc;

    /**
     * The model class has the same simple name as this activity, so it is written fully qualified.
     */
    private pl.fenrolix.net.model.WorkoutActivity mWorkoutActivity;

    public static Intent getIntent(Context context, WorkoutEvent event) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(EXTRA_WORKOUT, event.getWorkoutActivity());
        intent.putExtra(EXTRA_NAME, event.getName());
        return intent;
    }

    /**
     * Same rule as in MealActivity: null, empty and one-character strings come back unchanged, and
     * "running" becomes "Running".
     */
    private String getWithUpperFirstLetter(String text) {
        return text != null && text.length() > 1 ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
    }

    /**
     * A null or empty image URL hides the whole image container. Otherwise the URL goes through
     * ThumborUtils.getBigImage and Picasso loads the result into the image view.
     */
    private void displayWorkout() {
        String url = mWorkoutActivity.getImage();

        // As for meals, a workout without an image hides the whole image area.
        if (!TextUtils.isEmpty(url)) {
            mRlImage.setVisibility(View.VISIBLE);
            ImageUtils.loadBigByPicasso(ThumborUtils.getBigImage(url, this), mImgvMealImage);
        } else {
            mRlImage.setVisibility(View.GONE);
        }

        mTxtvDesc.setTypeface(RobotoRegular.getTypeface());
        mTxtvDesc.setText(mWorkoutActivity.getDescription());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, since getId() is called on it right below.
        mWorkoutActivity = (pl.fenrolix.net.model.WorkoutActivity) getIntent().getSerializableExtra(EXTRA_WORKOUT);

        // A rating stored locally wins over the one the activity came with.
        Like like = DatabaseManager.getInstance().getFromActivityTable(mWorkoutActivity.getId());
        // A reference comparison against the constant that getFromActivityTable returns when no
        // row exists.
        if (like != Like.INVALID_LIKE) {
            mWorkoutActivity.setLiked(like.getValue());
        }

        setTitle(getWithUpperFirstLetter(getIntent().getStringExtra(EXTRA_NAME)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        displayWorkout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the rate menu is inflated, so this screen has no copy item.
        getMenuInflater().inflate(R.menu.menu_like, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after each accepted rating, through supportInvalidateOptionsMenu.
        MealActivity.setLikeIcon(menu.findItem(R.id.action_like), mWorkoutActivity.getLiked());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MealActivity.onLikeItemSelected(item, this)) {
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
        sendLike(MealActivity.LIKE_LIKE);
    }

    @Override
    public void onDislike() {
        sendLike(MealActivity.LIKE_DISLIKE);
    }

    @Override
    public void onNeutral() {
        sendLike(MealActivity.LIKE_NEUTRAL);
    }

    /**
     * Uses MealActivity's like values (2 like, 1 dislike, 0 neutral). The success callback saves
     * the rating locally and then updates the model and the menu, while a failure changes neither.
     */
    private void sendLike(final int value) {
        MealActivity.sendLike(this, "https://api2.mealplanner.example/api/activities/like",
                WorkoutLikeRequest.getJson(mWorkoutActivity.getId(), value, this), new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getInstance().insertActivityLike(new Like(mWorkoutActivity.getId(), value));
                        mWorkoutActivity.setLiked(value);
                        supportInvalidateOptionsMenu();
                    }
                });
    }
}
