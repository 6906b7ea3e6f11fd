/*
 * Renders a meal's preparation as cards built at runtime inside one container. The meal arrives
 * through getInstance or, after the system recreates the fragment, through onCreate, and the view
 * is filled once in onViewCreated by displayMeal. displayMeal asks getTitleLayout for one card per
 * recipe and fills each card with step-block views from getStepBlockLayout. It then asks
 * getCommentLayout for the comment card and tells it whether recipe cards came first. When neither
 * kind of card is added, the no-recipe message is made visible instead.
 */
package pl.fenrolix.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.fenrolix.R;
import pl.fenrolix.activities.MealActivity;
import pl.fenrolix.fonts.RobotoBold;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Recipe;
import pl.fenrolix.net.model.Step;
import pl.fenrolix.net.model.StepBlock;

import roboguice.inject.InjectView;

/**
 * Shows the preparation steps of one meal: one card per recipe, then an optional comment card. The
 * meal is passed through getInstance, which also puts it in the arguments, so a fragment recreated
 * by the system reads it back in onCreate.
 */
public class MealPreparationFragment extends RoboEventFragment {

    /**
     * Key under which the meal is kept in the arguments Bundle; getInstance writes it and onCreate
     * reads it back.
     */
    private static final String EXTRA_MEAL = "meal";

    // Variables
    private MealActivity mActivity;
    /**
     * Set by setData, first from getInstance and again from the arguments in onCreate; while it is
     * null, displayMeal adds no cards.
     */
    private Meal mMeal;

    // Views
    @InjectView(R.id.llContainer)
    private LinearLayout mLlContainer;
    @InjectView(R.id.txtvMealPreparationNoRecipe)
    private TextView mTxtvNoRecipe;

    /**
     * Appends cards to mLlContainer in order, so it expects a freshly inflated view; calling it
     * twice on the same view would add every card again.
     */
    private void displayMeal() {
        if (mMeal != null) {
            boolean isRecipe = false;
            boolean isComment = false;

            // A null recipe array and an empty one are treated the same: no recipe cards, and
            // isRecipe stays false.
            if (mMeal.getRecipes() != null
                    && mMeal.getRecipes().length > 0) {

                isRecipe = true;
                for (Recipe recipe : mMeal.getRecipes()) {
                    // Step-block views for this recipe are collected first and handed to
                    // getTitleLayout, which adds them under the recipe title.
                    ArrayList<LinearLayout> layouts = new ArrayList<>();
                    for (StepBlock stepBlock : recipe.getStepBlocks()) {
                        Step[] steps = stepBlock.getSteps();

                        // Steps are joined as "order. name" with a blank line between them and
                        // none after the last, so steps 1 "Boil" and 2 "Drain" give "1. Boil\n\n2.
                        // Drain"; an empty step array gives an empty string.
                        String text = "";
                        for (int i = 0; i < steps.length; i++) {
                            text += steps[i].getStepOrder() + ". " + steps[i].getName();
                            if (i != steps.length - 1) {
                                text += "\n\n";
                            }
                        }

                        layouts.add(getStepBlockLayout(stepBlock.getBlockName(), text));
                    }

                    mLlContainer.addView(getTitleLayout(recipe.getName(), recipe.getRecipePortions(), layouts));
                }
            }

            // TextUtils.isEmpty also covers null, so the comment card appears only for text with
            // at least one character; text made only of spaces still counts.
            if (mMeal.getComment() != null
                    && !TextUtils.isEmpty(mMeal.getComment())) {

                isComment = true;
                // isRecipe tells the comment card whether recipe cards come before it, which
                // decides whether its title is kept.
                mLlContainer.addView(getCommentLayout(mMeal.getComment(), isRecipe));
            }

            // The placeholder shows only when both card kinds are missing; a null meal skips this
            // whole block.
            if (!isRecipe && !isComment) {
                mTxtvNoRecipe.setVisibility(View.VISIBLE);
            }
        }
    }

    private LinearLayout getStepBlockLayout(String blockName, String blockContent) {
        // Inflated with no parent, so the caller decides where the view is attached; the other two
        // builders work the same way.
        LinearLayout llLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_step_block, null);

        TextView txtvBlockName = (TextView) llLayout.findViewById(R.id.txtvStepBlockName);
        TextView txtvBlockContent = (TextView) llLayout.findViewById(R.id.txtvStepBlockContent);

        // A null or empty block name hides the header with GONE, so it takes no space and the
        // content moves to the top of the block.
        if (!TextUtils.isEmpty(blockName)) {
            txtvBlockName.setText(blockName.toUpperCase());
        } else {
            txtvBlockName.setVisibility(View.GONE);
        }
        txtvBlockContent.setText(blockContent);

        return llLayout;
    }

    private LinearLayout getTitleLayout(String recipeName, int recipePortions, ArrayList<LinearLayout> layouts) {
        LinearLayout llLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_preparation, null);

        TextView txtvTitle = (TextView) llLayout.findViewById(R.id.txtvMealPreparationTitle);
        TextView txtvPortions = (TextView) llLayout.findViewById(R.id.txtvMealPreparationPortions);
        LinearLayout llContainer = (LinearLayout) llLayout.findViewById(R.id.llMealPreparationContainer);

        txtvTitle.setTypeface(RobotoBold.getTypeface());
        txtvPortions.setTypeface(RobotoMedium.getTypeface());
        txtvPortions.setTextColor(getResources().getColor(R.color.toolbar_label));
        txtvPortions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        // The format string receives the portion count and the plural form of the servings word
        // chosen for that count, so 1 and 4 can get different words depending on the locale's
        // plural rules.
        txtvPortions.setText(getResources().getString(R.string.meal_preparation_portions, recipePortions, getResources().getQuantityString(R.plurals.servings, recipePortions)));
        txtvTitle.setText(recipeName);

        for (LinearLayout layout : layouts) {
            llContainer.addView(layout);
        }

        return llLayout;
    }

    private LinearLayout getCommentLayout(String recipeComment, boolean isRecipe) {
        LinearLayout llLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_meal_comment, null);

        TextView txtvTitle = (TextView) llLayout.findViewById(R.id.txtvMealCommentTitle);
        TextView txtvComment = (TextView) llLayout.findViewById(R.id.txtvMealCommentContent);

        if (isRecipe) {
            txtvTitle.setTypeface(RobotoBold.getTypeface());
        } else {
            /*
            Jesli przepis nie istnieje to wtedy poka≈ºemy tylko comment i usuneniemy tytul
             */
            txtvTitle.setVisibility(View.GONE);
            // Without a title the comment stands alone, so it gets the large padding on all four
            // sides.
            int padding = (int) getResources().getDimension(R.dimen.padding_large);
            txtvComment.setPadding(padding, padding, padding, padding);
        }
        txtvComment.setText(recipeComment);

        return llLayout;
    }

    private void setData(Meal meal, MealActivity activity) {
        mActivity = activity;
        mMeal = meal;
    }

    /**
     * Factory. The data is set directly on the instance, and the meal also in the arguments.
     */
    public static MealPreparationFragment getInstance(Meal meal, MealActivity activity) {
        MealPreparationFragment fragment = new MealPreparationFragment();
        fragment.setData(meal, activity);
        Bundle bundle = new Bundle();
        // Keeping the meal in the arguments lets it survive recreation by the system;
        // putSerializable requires Meal to be Serializable.
        bundle.putSerializable(EXTRA_MEAL, meal);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to MealActivity, so any other host activity makes this throw a
        // ClassCastException.
        setData((Meal) getArguments().getSerializable(EXTRA_MEAL), (MealActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meal_preparation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after the superclass callback, so the injected view fields are in place before
        // displayMeal uses them.
        displayMeal();
    }
}
