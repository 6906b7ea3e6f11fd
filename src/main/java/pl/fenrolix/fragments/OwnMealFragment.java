/*
 * Gives the user a free-text field for a meal and hands the text to the caller's EditMealListener
 * on save. getFragment stores the listener and the starting description in fields only, not in the
 * arguments. onViewCreated then applies the font, the title and that description. The menu's save
 * button requires non-empty text; it then sets mIsOtherMeal on the host activity, calls
 * eatOtherMeal on the listener and goes back.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.EditMealListener;

import roboguice.inject.InjectView;

public class OwnMealFragment extends RoboEventFragment {

    // Widoki
    @InjectView(R.id.edtOwnMeal)
    private MaterialEditText mEdtMeal;

    // Zmienne
    private MainActivity mActivity;
    /**
     * Supplied only through getFragment, so it is null when the system recreates the fragment.
     */
    private EditMealListener mListener;
    /**
     * Starting text, copied into the field once the view exists.
     */
    private String mDescription;

    /**
     * Factory
     * @param description - opis posilku
     * @param listener - listener
     * @return instancja fragmentu
     */
    public static OwnMealFragment getFragment(String description, EditMealListener listener) {
        OwnMealFragment fragment = new OwnMealFragment();
        fragment.setListener(listener);
        fragment.setText(description);

        return fragment;
    }
    private void setListener(EditMealListener listener) {
        mListener = listener;
    }
    private void setText(String text) {
        mDescription = text;
    }

    /**
     * Metoda ustawiąca fonty
     */
    private void setFonts() {
        mEdtMeal.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * Metoda ustawiająca tytuł
     */
    private void setToolbarTitle() {
        // Uses the host's setActionBarTitle, so it needs mActivity, which onAttach sets.
        mActivity.setActionBarTitle(getResources().getString(R.string.other_meal));
    }

    /**
     * Metoda ustawiająca opis posilku
     */
    private void setMealDescription() {
        // TextUtils.isEmpty covers null, so a missing description leaves the field as it was
        // inflated.
        if (!TextUtils.isEmpty(mDescription)) {
            mEdtMeal.setText(mDescription);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_own_meal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setFonts();
        setToolbarTitle();
        setMealDescription();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves mActivity null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The listener cannot be restored when the system recreates the fragment, so the
        // recreated screen closes itself instead of failing on save.
        if (mListener == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TextView txtvSave = new TextView(mActivity);
        txtvSave.setText(getResources().getString(R.string.menu_save));
        txtvSave.setTextColor(getResources().getColor(R.color.main_green));
        txtvSave.setBackgroundResource(R.drawable.menu_drawer_bg);
        txtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a message and keeps the screen open; otherwise the text is
                // read again and passed on.
                if (!TextUtils.isEmpty(mEdtMeal.getText().toString())) {
                    // The activity flag is set before the listener is called and before going
                    // back.
                    mActivity.mIsOtherMeal = true; // Inny posilek
                    mListener.eatOtherMeal(mEdtMeal.getText().toString(), false, null); // Zjedzmy ten posilek
                    // Going back through onBackPressed removes this screen after the meal has been
                    // passed on.
                    mActivity.onBackPressed(); // Wracamy
                } else {
                    mActivity.showToast(getResources().getString(R.string.feedback_text_empty));
                }
            }
        });
        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        txtvSave.setPadding(padding, padding, padding * 2, padding);
        txtvSave.setTypeface(RobotoMedium.getTypeface());
        // The size comes from an integer resource, and the float overload of setTextSize reads it
        // as sp.
        txtvSave.setTextSize(getResources().getInteger(R.integer.menu_text_size));

        menu.add(Menu.NONE,getResources().getInteger(R.integer.menu_id),1, R.string.menu_save)
                .setActionView(txtvSave)
                .setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
