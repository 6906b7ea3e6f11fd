/*
 * Lists a meal's ingredients grouped by recipe and ingredient block, then a block of snacks, and
 * lets the user rescale a recipe's amounts and cycle each ingredient's like state. displayMeal
 * rebuilds the whole container from mMeal on every call, scaling amounts through mPortionsMap,
 * which maps a recipe id to the portion count picked in ChangePortionDialog and is kept in the
 * saved state across recreation. Each ingredient row reads its like value from the local database
 * on a background task. A tap reads it again, advances it, sends a PUT request, and only when that
 * succeeds stores the new value and swaps the icon.
 */
package pl.fenrolix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.Like;
import pl.fenrolix.dialogs.ChangePortionDialog;
import pl.fenrolix.fonts.RobotoBold;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.ChangeValueListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.Ingredient;
import pl.fenrolix.net.model.IngredientBlock;
import pl.fenrolix.net.model.IngredientEntry;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Recipe;
import pl.fenrolix.net.model.Snack;
import pl.fenrolix.net.requests.IngredientLikeRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.CustomTypefaceSpan;

import roboguice.inject.InjectView;

public class MealIngredientsFragment extends RoboEventFragment {

    private static final String EXTRA_MEAL = "meal";
    /**
     * Bundle key under which mPortionsMap is saved and restored.
     */
    private static final String EXTRA_PORTIONS = "portions";

    private Meal mMeal;

    private MealActivity mActivity;

    /**
     * Recipe id to the portion count the user picked; a missing entry means the recipe's own
     * portion count applies.
     */
    private HashMap<Integer, Integer> mPortionsMap = new HashMap<>();

    @InjectView(R.id.llContainer)
    private LinearLayout mLlContainer;

    private void displayMeal() {
        // Clearing first lets a portion change call this again without leaving the previous rows
        // in place.
        mLlContainer.removeAllViews();

        if (mMeal != null) {
            boolean isAnyRecipe = false;

            if (mMeal.getRecipes() != null && mMeal.getRecipes().length > 0) {
                isAnyRecipe = true;

                for (Recipe recipe : mMeal.getRecipes()) {
                    ArrayList<LinearLayout> ingredientBlocks = new ArrayList<>();

                    // Each ingredient block becomes one titled section; ingredients without an
                    // entry are skipped and get no row.
                    for (IngredientBlock block : recipe.getIngredientBlocks()) {
                        ArrayList<LinearLayout> ingredients = new ArrayList<>();

                        for (Ingredient ingredient : block.getIngredients()) {
                            IngredientEntry entry = ingredient.getIngredientEntry();

                            if (entry != null) {
                                // The amount is scaled for this recipe's chosen portions, and the
                                // unit name is lower-cased before the row text is built.
                                ingredients.add(getIngredientLayout(getCustomName(entry.getName(), getAmount(ingredient.getValue(), recipe.getRecipePortions(), recipe.getId()),
                                        ingredient.getUnit().getName().toLowerCase()), ingredient.getComment(), entry.getLiked(), entry.getId()));
                            }
                        }

                        ingredientBlocks.add(getBlockLayout(block.getBlockName(), ingredients, false));
                    }

                    // Passes the recipe's base portions, the portions shown as the user's, and the
                    // choices offered by the portion dialog.
                    mLlContainer.addView(getRecipeLayout(recipe.getName(), recipe.getRecipePortions(),
                            recipe.getPortions(), recipe.getAvailablePortions(), ingredientBlocks, recipe.getId()));
                }
            }

            if (mMeal.getSnacks() != null && mMeal.getSnacks().length > 0) {
                ArrayList<LinearLayout> snacks = new ArrayList<>();

                for (Snack snack : mMeal.getSnacks()) {
                    // A snack with id 0 that has an ingredient entry takes its like value and id
                    // from that entry; otherwise the snack's own id and like value are used.
                    if (snack.getId() == 0 && snack.getIngredientEntry() != null) {
                        // Snack amounts are passed with zero recipe portions, so getAmount never
                        // rescales them.
                        snacks.add(getIngredientLayout(getCustomName(snack.getName(), getAmount(snack.getAmount(), 0, 0), snack.getUnitName()), "",
                                snack.getIngredientEntry().getLiked(), snack.getIngredientEntry().getId()));
                    } else {
                        snacks.add(getIngredientLayout(getCustomName(snack.getName(), getAmount(snack.getAmount(), 0, 0), snack.getUnitName()), "",
                                snack.getLiked(), snack.getId()));
                    }
                }

                // The extras title appears only after recipes; an empty title hides the header
                // and, because this is the extras block, the divider too.
                mLlContainer.addView(getBlockLayout(isAnyRecipe ? getResources().getString(R.string.meal_ingredient_extras) : "", snacks, true));
            }
        }
    }

    /**
     * With recipe portions set, the amount is divided by them and multiplied by the chosen count:
     * 300 for 4 portions with 2 chosen gives 150, shown as "150". Amounts of 1 or more are
     * truncated, so 2.7 shows "2". Amounts below 1 keep two decimals in the default locale, so 0.5
     * shows "0.50" or "0,50". Zero gives an empty string.
     */
    private String getAmount(float amount, int recipePortions, int recipeId) {
        if (recipePortions != 0) {
            Integer currentPortion = mPortionsMap.get(recipeId);

            if (currentPortion == null || currentPortion == 0) {
                currentPortion = recipePortions;
            }

            amount = (amount / recipePortions) * currentPortion;
        }

        return amount == 0 ? "" : amount < 1 ? String.format("%.2f", amount) : (int) amount + "";
    }

    /**
     * Any value other than dislike or like, including neutral, shows the neutral icon.
     */
    private void setImage(int value, ImageView imageView) {
        switch (value) {
            case MealActivity.LIKE_DISLIKE:
                imageView.setImageResource(R.drawable.ic_ingredient_dislike);
                break;
            case MealActivity.LIKE_LIKE:
                imageView.setImageResource(R.drawable.ic_ingredient_like);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_ingredient_neutral);
                break;
        }
    }

    /**
     * The name gets an upper-case first letter, and the text is name, amount and unit separated by
     * spaces, e.g. "Rice 150 g". The bold span covers only "Rice"; the regular span covers the
     * rest.
     */
    private Spannable getCustomName(String name, String amount, String unit) {
        name = mActivity.getWithUpperFirstLetter(name);
        Spannable spannable = new SpannableString(name + " " + amount + " " + unit);
        spannable.setSpan(new CustomTypefaceSpan("sans-serif", RobotoBold.getTypeface()), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("sans-serif", RobotoRegular.getTypeface()), name.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * liked is the model's value and is used only when the database holds no record for the id;
     * both the first load and every tap look the database up first.
     */
    private LinearLayout getIngredientLayout(Spannable name, String comment, final int liked, final int id) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_ingredient, null);

        TextView txtvName = (TextView) layout.findViewById(R.id.txtvMealIngredientName);
        TextView txtvComment = (TextView) layout.findViewById(R.id.txtvMealIngredientComment);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        final ImageView imgvLiked = (ImageView) layout.findViewById(R.id.imgvMealIngredientLiked);

        // isClick false only sets the icon, so building a row sends nothing.
        checkIngredientLike(id, liked, imgvLiked, progressBar, false);

        if (!TextUtils.isEmpty(comment)) {
            txtvComment.setText(comment);
        } else {
            txtvComment.setVisibility(View.GONE);
        }

        txtvName.setText(name);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIngredientLike(id, liked, imgvLiked, progressBar, true);
            }
        });

        return layout;
    }

    /**
     * Runs the database read off the main thread and returns INVALID_LIKE lookups as the passed-in
     * value; onPostExecute runs on the main thread and either paints the icon or starts the
     * change.
     */
    private void checkIngredientLike(final int id, final int value, final ImageView imageView, final ProgressBar progressBar, final boolean isClick) {
        AsyncTask<Void, Void, Integer> loader = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                DatabaseManager databaseManager = DatabaseManager.getInstance();
                Like like = databaseManager.getFromIngredientTable(id);

                return like != Like.INVALID_LIKE ? like.getValue() : value;
            }

            @Override
            protected void onPostExecute(Integer val) {
                if (!isClick) {
                    setImage(val, imageView);
                } else {
                    // On click: neutral -> like, dislike -> neutral, like -> dislike
                    if (val == MealActivity.LIKE_NEUTRAL) {
                        sendData(id, MealActivity.LIKE_LIKE, imageView, progressBar, R.drawable.ic_ingredient_like);
                    } else if (val == MealActivity.LIKE_DISLIKE) {
                        sendData(id, MealActivity.LIKE_NEUTRAL, imageView, progressBar, R.drawable.ic_ingredient_neutral);
                    } else {
                        sendData(id, MealActivity.LIKE_DISLIKE, imageView, progressBar, R.drawable.ic_ingredient_dislike);
                    }
                }
            }
        };

        loader.execute();
    }

    /**
     * The new icon is set in onPreExecute on the main thread before the background insert; the
     * spinner is hidden and the icon shown only after the write finishes.
     */
    private void insertIngredientLike(final int id, final int value, final ImageView imageView, final ProgressBar progressBar, final int drawable) {
        AsyncTask<Void, Void, Void> saver = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                imageView.setImageResource(drawable);
            }

            @Override
            protected Void doInBackground(Void... params) {
                DatabaseManager databaseManager = DatabaseManager.getInstance();
                databaseManager.insertIngredientLike(new Like(id, value));

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                progressBar.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
            }
        };

        saver.execute();
    }

    /**
     * Shows the spinner in place of the icon until the request ends. On error the icon comes back
     * unchanged and nothing is stored, so the next tap reads the old value again.
     */
    private void sendData(final int id, final int value, final ImageView imageView, final ProgressBar progressBar, final int drawable) {
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);

        // The tracking event is recorded before the request, so it is counted even when the
        // request fails.
        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_changed_proposal_ingredient);

        JSONObject object = IngredientLikeRequest.getJson(id, value, mActivity);

        JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.mealplanner.example/api/ingredients/like", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The database write and the icon change happen only after the server
                        // accepted the new value.
                        if (mActivity != null) {
                            insertIngredientLike(id, value, imageView, progressBar, drawable);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mActivity != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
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
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Extras blocks get a bold title; recipe blocks get a medium 14sp title in a separate colour.
     * Titles are upper-cased.
     */
    private LinearLayout getBlockLayout(String title, ArrayList<LinearLayout> ingredients, boolean isExtras) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_ingredient_block, null);

        TextView txtvTitle = (TextView) layout.findViewById(R.id.txtvIngredientBlockName);
        View divider = layout.findViewById(R.id.vDivider);
        LinearLayout llContainer = (LinearLayout) layout.findViewById(R.id.llIngredientBlockContent);

        if (isExtras) {
            txtvTitle.setTypeface(RobotoBold.getTypeface());
        } else {
            txtvTitle.setTypeface(RobotoMedium.getTypeface());
            txtvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txtvTitle.setTextColor(getResources().getColor(R.color.register_info_sex));
        }

        if (!TextUtils.isEmpty(title)) {
            txtvTitle.setText(title.toUpperCase());
        } else {
            txtvTitle.setVisibility(View.GONE);

            if (isExtras) {
                divider.setVisibility(View.GONE);
            }
        }

        for (final LinearLayout ingredient : ingredients) {
            llContainer.addView(ingredient);
        }

        return layout;
    }

    /**
     * Returns one recipe section whose portions line is three parts: a lead-in, the current
     * servings, and the user's portions. userPortions 0 is shown as 1. Colour spans are placed
     * from the lengths of the first two parts, so only the servings part is green.
     */
    private LinearLayout getRecipeLayout(String title, int portions, int userPortions, int[] availablePortions, ArrayList<LinearLayout> ingredientBlocks, int recipeId) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_preparation, null);

        TextView txtvTitle = (TextView) layout.findViewById(R.id.txtvMealPreparationTitle);
        TextView txtvPortions = (TextView) layout.findViewById(R.id.txtvMealPreparationPortions);
        LinearLayout llContainer = (LinearLayout) layout.findViewById(R.id.llMealPreparationContainer);

        txtvTitle.setTypeface(RobotoBold.getTypeface());

        String first = getResources().getString(R.string.meal_ingredient_portions_first);
        Integer currentPortion = mPortionsMap.get(recipeId);
        // Servings come from mPortionsMap when the user picked a value, otherwise from the
        // recipe's own count; e.g. portions 4 with 2 picked shows "2" with the plural form for 2.
        int servings = currentPortion == null ? portions : currentPortion;
        String second = servings + " " + getResources().getQuantityString(R.plurals.servings, servings);
        int portionsInner = userPortions == 0 ? 1 : userPortions;
        String third = getResources().getString(R.string.meal_ingredient_portions_second, portionsInner, getResources().getQuantityString(R.plurals.servings, portionsInner));

        String result = first + second + third;

        Spannable word = new SpannableString(result);

        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_label)), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_green)), first.length(), first.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toolbar_label)), first.length() + second.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtvPortions.setText(word);

        // The line is tappable only when the recipe offers portion choices. The dialog opens on
        // the current value, and a pick is stored per recipe and triggers a full rebuild so every
        // amount is scaled again.
        if (availablePortions != null && availablePortions.length > 0) {
            txtvPortions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangePortionDialog dialog = ChangePortionDialog.getDialog(availablePortions, currentPortion == null ? portions : currentPortion, new ChangeValueListener() {
                        @Override
                        public void onValueChange(int portion) {
                            mPortionsMap.put(recipeId, portion);
                            displayMeal();
                        }
                    });

                    dialog.show(mActivity.getSupportFragmentManager(), "change portion dialog");
                }
            });
        }

        txtvTitle.setText(title);

        for (LinearLayout ingredientBlock : ingredientBlocks) {
            llContainer.addView(ingredientBlock);
        }

        return layout;
    }

    private void setData(Meal meal, MealActivity activity) {
        mActivity = activity;
        mMeal = meal;
    }

    public static MealIngredientsFragment getInstance(Meal meal, MealActivity activity) {
        MealIngredientsFragment fragment = new MealIngredientsFragment();
        fragment.setData(meal, activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MEAL, meal);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system gets the meal from its arguments, the activity from
        // its host and the chosen portions from its saved state.
        setData((Meal) getArguments().getSerializable(EXTRA_MEAL), (MealActivity) getActivity());
        // The restored map replaces the empty one created at construction, so portions picked
        // before recreation still apply.
        if (savedInstanceState != null) {
            mPortionsMap = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(EXTRA_PORTIONS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the picked portions so onCreate can restore them after the system recreates the
        // fragment.
        outState.putSerializable(EXTRA_PORTIONS, mPortionsMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meal_preparation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skips building when no meal was supplied, leaving the container empty.
        if (mMeal != null) {
            displayMeal();
        }
    }
}
