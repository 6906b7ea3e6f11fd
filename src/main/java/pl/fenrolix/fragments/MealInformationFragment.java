/*
 * Shows one meal's summary: a large image, a difficulty icon, the preparation time, the calories,
 * one row per recipe and one row listing the snack names. getInstance hands in the Meal and the
 * host MealActivity, and onCreate sets them again from the arguments and the host, so both are in
 * place before onViewCreated calls displayMeal. displayMeal fills the injected views through small
 * helpers, each turning one field into view state: loadImage shows or hides the image frame,
 * setDifficulty picks a drawable, getTimeText formats minutes, and getRecipeLayout inflates a
 * two-line row.
 */
package pl.fenrolix.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Recipe;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ThumborUtils;

import roboguice.inject.InjectView;

public class MealInformationFragment extends RoboEventFragment {

    /**
     * Bundle key for the serialized meal; onCreate reads it back under the same key, so the two
     * must match.
     */
    private static final String EXTRA_MEAL = "meal";

    private Meal mMeal;

    /**
     * Set by setData and used as the context when ThumborUtils builds the image address.
     */
    private MealActivity mActivity;

    @InjectView(R.id.txtvMealInformationKcal)
    private TextView mTxtvKcal;

    @InjectView(R.id.txtvMealInformationTime)
    private TextView mTxtvTime;

    @InjectView(R.id.imgvMealInformationImage)
    private ImageView mImgvMealImage;

    @InjectView(R.id.rlMealInformationImage)
    private RelativeLayout mRlImage;

    @InjectView(R.id.imgvMealInformationDifficulty)
    private ImageView mImgvDifficulty;

    @InjectView(R.id.llMealInformationContainer)
    private LinearLayout mLlContainer;

    /**
     * Does nothing while no meal is set; recipe rows are added before the single snack row, so
     * recipes always appear first.
     */
    private void displayMeal() {
        if (mMeal != null) {
            // Decides the snack row's heading: the plain ingredients label when the meal has no
            // recipes, the extras label when recipes were listed above it.
            boolean isAnyRecipe = false;

            loadImage(mMeal.getImageUrl());
            setDifficulty(mMeal.getDifficultyInt());
            mTxtvTime.setText(getTimeText(mMeal.getTimeNeeded()));
            // Calories are rounded to the nearest whole number, so 412.6 is shown as "413"
            // followed by the localized unit text.
            mTxtvKcal.setText(Math.round(mMeal.getKcal()) + " " + getResources().getString(R.string.dashboard_kcal));

            if (mMeal.getRecipes() != null && mMeal.getRecipes().length > 0) {
                isAnyRecipe = true;

                for (Recipe recipe : mMeal.getRecipes()) {
                    // Recipe rows put the author on the second line, coloured green because
                    // isAuthor is true.
                    mLlContainer.addView(getRecipeLayout(recipe.getName(), recipe.getAuthor(), true));
                }
            }

            if (mMeal.getSnacks() != null && mMeal.getSnacks().length > 0) {
                String result = "";

                // Joins the snack names with ", " placed before every name but the first, so
                // snacks A, B and C give "A, B, C".
                for (int i = 0; i < mMeal.getSnacks().length; i++) {
                    if (i != 0) {
                        result += ", ";
                    }

                    result += mMeal.getSnacks()[i].getName();
                }

                mLlContainer.addView(getRecipeLayout(getResources().getString(!isAnyRecipe ? R.string.ingredients : R.string.meal_ingredient_extras), result, false));
            }
        }
    }

    private void loadImage(String url) {
        // A null or empty URL hides the whole image frame instead of leaving an empty placeholder.
        if (url != null && !TextUtils.isEmpty(url)) {
            mRlImage.setVisibility(View.VISIBLE);
            ImageUtils.loadBigByPicasso(ThumborUtils.getBigImage(url, mActivity), mImgvMealImage);
        } else {
            mRlImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds hours and minutes separately: 135 gives "2h 15 min", 60 gives "1h", 45 gives "45
     * min", and 0 gives an empty string.
     */
    private String getTimeText(int totalMinutes) {
        String result = "";

        int hours = totalMinutes / 60;

        if (hours > 0) {
            result += hours + "h";
        }

        int minutes = totalMinutes % 60;

        if (minutes != 0) {
            if (!TextUtils.isEmpty(result)) {
                result += " ";
            }

            result += minutes + " min";
        }

        return result;
    }


    /**
     * Maps 2 to medium and 3 to hard; 1 and every other value fall back to the easy icon.
     */
    private void setDifficulty(int difficulty) {
        switch (difficulty) {
            case 2:
                mImgvDifficulty.setImageResource(R.drawable.meal_medium);
                break;
            case 3:
                mImgvDifficulty.setImageResource(R.drawable.meal_hard);
                break;
            case 1:
            default:
                mImgvDifficulty.setImageResource(R.drawable.meal_easy);
                break;
        }
    }

    private void setData(Meal meal, MealActivity activity) {
        mActivity = activity;
        mMeal = meal;
    }

    /**
     * Inflated with no parent, so the caller attaches the row; the top line always uses the medium
     * Roboto typeface.
     */
    private LinearLayout getRecipeLayout(String top, String bottom, boolean isAuthor) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_information, null);

        TextView txtvTop = (TextView) layout.findViewById(R.id.txtvRecipeTop);
        TextView txtvBottom = (TextView) layout.findViewById(R.id.txtvRecipeBottom);

        txtvTop.setText(top);
        txtvTop.setTypeface(RobotoMedium.getTypeface());

        txtvBottom.setText(bottom);

        if (isAuthor) {
            txtvBottom.setTextColor(getResources().getColor(R.color.main_green));
        }

        return layout;
    }

    /**
     * The meal is also put in the arguments, so a fragment recreated by the system reads it back
     * in onCreate, and the activity from its host.
     */
    public static MealInformationFragment getInstance(Meal meal, MealActivity activity) {
        MealInformationFragment fragment = new MealInformationFragment();
        fragment.setData(meal, activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MEAL, meal);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setData((Meal) getArguments().getSerializable(EXTRA_MEAL), (MealActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meal_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // displayMeal runs here, once the layout inflated in onCreateView exists, because it
        // writes into the views declared with InjectView.
        super.onViewCreated(view, savedInstanceState);

        displayMeal();
    }
}
