/*
 * Inflates the meals and workouts help layout and, once its ten text views are injected, sets each
 * view's font by its number: odd numbers get Roboto Medium, even numbers Roboto Regular. A view's
 * font depends only on which array holds it, so a new topic needs a field in each array.
 */
package pl.fenrolix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Help tab about the day plan, meals and workouts: five topics, each an odd-numbered title
 * followed by its text. The texts come from the layout; only their fonts are set here.
 */
public class HelpMealsExercisesFragment extends RoboFragment {

    @InjectView(R.id.txtvHelpMealsExercises1)
    private TextView mTxtv1;

    @InjectView(R.id.txtvHelpMealsExercises2)
    private TextView mTxtv2;

    @InjectView(R.id.txtvHelpMealsExercises3)
    private TextView mTxtv3;

    @InjectView(R.id.txtvHelpMealsExercises4)
    private TextView mTxtv4;

    @InjectView(R.id.txtvHelpMealsExercises5)
    private TextView mTxtv5;

    @InjectView(R.id.txtvHelpMealsExercises6)
    private TextView mTxtv6;

    @InjectView(R.id.txtvHelpMealsExercises7)
    private TextView mTxtv7;

    @InjectView(R.id.txtvHelpMealsExercises8)
    private TextView mTxtv8;

    @InjectView(R.id.txtvHelpMealsExercises9)
    private TextView mTxtv9;

    @InjectView(R.id.txtvHelpMealsExercises10)
    private TextView mTxtv10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_meals_exercises, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mTxtv1 through mTxtv9 in steps of two; a view left out of both arrays keeps the font
        // from the layout.
        for (TextView title : new TextView[]{mTxtv1, mTxtv3, mTxtv5, mTxtv7, mTxtv9}) {
            title.setTypeface(RobotoMedium.getTypeface());
        }

        // mTxtv2 through mTxtv10, each the text after the title before it; each getter call
        // returns the same cached typeface.
        for (TextView text : new TextView[]{mTxtv2, mTxtv4, mTxtv6, mTxtv8, mTxtv10}) {
            text.setTypeface(RobotoRegular.getTypeface());
        }
    }
}
