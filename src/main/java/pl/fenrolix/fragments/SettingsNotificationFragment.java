/*
 * Lets the user pick a notification offset either once for everything through five radio buttons
 * (standard mode, switch on) or separately for seven items through spinners (custom mode, switch
 * off). The offset values used are 60, 30, 10, 0 and -1. onViewCreated fills the spinners,
 * restores both modes from settings, then attaches listeners. The toolbar's save action writes
 * seven offset keys plus a "notification_standard" flag, resets notifications through
 * FenrolixManager and leaves the screen. mCurrentRadioButton is shared by the loading code and the
 * radio listener so that only one radio button stays checked.
 */
package pl.fenrolix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.views.CustomSpinner;

import roboguice.inject.InjectView;

public class SettingsNotificationFragment extends RoboEventFragment {

    @InjectView(R.id.scNotifications)
    private SwitchCompat mSwitch;
    @InjectView(R.id.llNotificationCustom)
    private LinearLayout mLlCustomOptions;
    @InjectView(R.id.llNotificationStandard)
    private LinearLayout mLlStandardOptions;
    @InjectView(R.id.txtvNotificationsDescription)
    private TextView mTxtvDescription;
    @InjectView(R.id.rlNotification60)
    private RadioButton mRl60;
    @InjectView(R.id.rlNotification30)
    private RadioButton mRl30;
    @InjectView(R.id.rlNotification10)
    private RadioButton mRl10;
    @InjectView(R.id.rlNotification0)
    private RadioButton mRl0;
    @InjectView(R.id.rlNotificationNo)
    private RadioButton mRlNo;
    @InjectView(R.id.sAfternoonSnack)
    private CustomSpinner mSAfternoonSnack;
    @InjectView(R.id.sAppetizer)
    private CustomSpinner mSAppetizer;
    @InjectView(R.id.sBreakfast)
    private CustomSpinner mSBreakfast;
    @InjectView(R.id.sBrunch)
    private CustomSpinner mSBrunch;
    @InjectView(R.id.sDinner)
    private CustomSpinner mSDinner;
    @InjectView(R.id.sLunch)
    private CustomSpinner mSLunch;
    @InjectView(R.id.sWorkout)
    private CustomSpinner mSWorkout;

    /**
     * Set only in onAttach, and only when the host is a MainActivity; it is null after onDetach.
     * The adapter, title, toast and menu view all depend on it being set.
     */
    private MainActivity mActivity;
    /**
     * Tracks the checked radio button. The five buttons are not grouped, so the listener in
     * setListeners unchecks this one whenever another becomes checked.
     */
    private RadioButton mCurrentRadioButton;

    /**
     * When the user flips the switch off, the listener calls this while the switch is already
     * unchecked, so setChecked(false) does not fire another change event.
     */
    private void setCustom() {
        mSwitch.setChecked(false);
        mTxtvDescription.setText(getResources().getString(R.string.settings_notifications_description_custom));
        animate(mLlStandardOptions, mLlCustomOptions);
    }

    private void setStandard() {
        mSwitch.setChecked(true);
        mTxtvDescription.setText(getResources().getString(R.string.settings_notifications_description_standard));
        animate(mLlCustomOptions, mLlStandardOptions);
    }

    /**
     * Runs in two steps: first fades out over 200 ms, and only when that ends is it set GONE,
     * second set VISIBLE and faded in for another 200 ms. The swap takes about 400 ms in all, and
     * the two views are never both visible.
     */
    private void animate(final View first, final View second) {

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(second, "alpha", 0f, 1f);
        fadeIn.setDuration(200);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(first, "alpha", 1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                first.setVisibility(View.GONE);
                second.setVisibility(View.VISIBLE);
                fadeIn.start();
            }
        });
        fadeOut.start();

    }

    private void setListeners() {
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    setStandard();
                } else {
                    setCustom();
                }
            }
        });

        // A shared listener that makes the radio buttons exclusive. Unchecking the previous button
        // fires this listener again with isChecked false, which falls through and changes nothing.
        // For example, checking mRl10 while mRl30 is current unchecks mRl30 and makes mRl10
        // current.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (mCurrentRadioButton != null) {
                        mCurrentRadioButton.setChecked(false);
                    }
                    mCurrentRadioButton = (RadioButton) compoundButton;
                }
            }
        };

        mRl60.setOnCheckedChangeListener(listener);
        mRl30.setOnCheckedChangeListener(listener);
        mRl10.setOnCheckedChangeListener(listener);
        mRl0.setOnCheckedChangeListener(listener);
        mRlNo.setOnCheckedChangeListener(listener);

    }

    /**
     * Maps spinner position to offset: 0 gives 60, 1 gives 30, 2 gives 10, 3 gives 0. Any other
     * position, including position 4 or no selection, gives -1. For example, position 2 saves 10.
     * This must stay the inverse of loadSpinner and follow the order of the
     * notification_offset_short array.
     */
    private void saveSpinner(CustomSpinner spinner, String key) {
        int offset;
        switch (spinner.getSelectedItemPosition()) {
            case 0:
                offset = 60;
                break;
            case 1:
                offset = 30;
                break;
            case 2:
                offset = 10;
                break;
            case 3:
                offset = 0;
                break;
            default:
                offset = -1;
        }
        FenrolixApplication.saveToSettings(key, offset);
    }

    private void setSpinners() {
        // One adapter serves all seven spinners, and its string array order defines the positions
        // that saveSpinner and loadSpinner translate.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spn, getResources().getStringArray(R.array.notification_offset_short));
        arrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        mSAfternoonSnack.setAdapter(arrayAdapter);
        mSAppetizer.setAdapter(arrayAdapter);
        mSBreakfast.setAdapter(arrayAdapter);
        mSBrunch.setAdapter(arrayAdapter);
        mSDinner.setAdapter(arrayAdapter);
        mSLunch.setAdapter(arrayAdapter);
        mSWorkout.setAdapter(arrayAdapter);
    }

    /**
     * The inverse of saveSpinner: a stored 30 selects position 1. Any value other than 0, 10, 30
     * or 60, such as -1, selects position 4, so the array needs at least five entries.
     */
    private void loadSpinner(CustomSpinner spinner, String key) {
        final int offset = FenrolixApplication.loadIntegerFromSettings(key);
        switch (offset) {
            case 0:
                spinner.setSelection(3);
                break;
            case 10:
                spinner.setSelection(2);
                break;
            case 30:
                spinner.setSelection(1);
                break;
            case 60:
                spinner.setSelection(0);
                break;
            default:
                spinner.setSelection(4);
        }
    }

    /**
     * Called before setListeners, so the switch and radio changes made here do not reach the
     * listeners. This is why loadStandardOffset sets mCurrentRadioButton by hand.
     */
    private void setDefaultValues() {
        final String isStandard = FenrolixApplication.loadStringFromSettings("notification_standard");
        // Only the exact string "true" restores standard mode; any other stored string restores
        // custom mode.
        if (isStandard.equals(Boolean.TRUE.toString())) {
            setStandard();
        } else {
            setCustom();
        }
        loadStandardOffset();
        loadSpinner(mSAfternoonSnack, "notification_offset_afternoon_snack");
        loadSpinner(mSAppetizer, "notification_offset_appetizer");
        loadSpinner(mSBreakfast, "notification_offset_breakfast");
        loadSpinner(mSBrunch, "notification_offset_brunch");
        loadSpinner(mSDinner, "notification_offset_dinner");
        loadSpinner(mSLunch, "notification_offset_lunch");
        loadSpinner(mSWorkout, "notification_offset_workout");
    }

    private void loadStandardOffset() {
        final int offset = FenrolixApplication.loadIntegerFromSettings("notification_offset_afternoon_snack");
        // The standard radio buttons can only show one offset for every meal, so a button is
        // picked only when all seven offsets are equal; any mix falls back to the 30 button.
        if (offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_appetizer") &&
                offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_breakfast") &&
                offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_brunch") &&
                offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_dinner") &&
                offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_lunch") &&
                offset == FenrolixApplication.loadIntegerFromSettings("notification_offset_workout")) {
            // All seven keys hold the same value here. Any shared value outside 0, 10, 30 and 60,
            // for example -1 as written by saveStandard, checks mRlNo.
            switch (offset) {
                case 0:
                    mCurrentRadioButton = mRl0;
                    mRl0.setChecked(true);
                    break;
                case 10:
                    mCurrentRadioButton = mRl10;
                    mRl10.setChecked(true);
                    break;
                case 30:
                    mCurrentRadioButton = mRl30;
                    mRl30.setChecked(true);
                    break;
                case 60:
                    mCurrentRadioButton = mRl60;
                    mRl60.setChecked(true);
                    break;
                default:
                    mCurrentRadioButton = mRlNo;
                    mRlNo.setChecked(true);
                    break;
            }
        } else {
            mCurrentRadioButton = mRl30;
            mRl30.setChecked(true);
        }
    }

    /**
     * The first checked button in the order 60, 30, 10, 0 decides the offset. If none of them is
     * checked (mRlNo or nothing), the offset is -1. The same value goes to all seven keys, so
     * loadStandardOffset later finds them equal and checks the same button. For example, with
     * mRl10 checked, 10 is stored under every key.
     */
    private void saveStandard() {
        int offset;
        if (mRl60.isChecked()) {
            offset = 60;
        } else if (mRl30.isChecked()) {
            offset = 30;
        } else if (mRl10.isChecked()) {
            offset = 10;
        } else if (mRl0.isChecked()) {
            offset = 0;
        } else {
            offset = -1;
        }
        FenrolixApplication.saveToSettings("notification_offset_afternoon_snack", offset);
        FenrolixApplication.saveToSettings("notification_offset_appetizer", offset);
        FenrolixApplication.saveToSettings("notification_offset_breakfast", offset);
        FenrolixApplication.saveToSettings("notification_offset_brunch", offset);
        FenrolixApplication.saveToSettings("notification_offset_dinner", offset);
        FenrolixApplication.saveToSettings("notification_offset_lunch", offset);
        FenrolixApplication.saveToSettings("notification_offset_workout", offset);

    }

    private void saveNotifications() {
        // In custom mode each spinner writes its own key. In standard mode the spinners are
        // ignored and all seven keys get the radio offset, so the next time the screen loads,
        // every spinner shows that shared value.
        if (!mSwitch.isChecked()) {
            FenrolixApplication.saveToSettings("notification_standard", Boolean.FALSE.toString());
            saveSpinner(mSAfternoonSnack, "notification_offset_afternoon_snack");
            saveSpinner(mSAppetizer, "notification_offset_appetizer");
            saveSpinner(mSBreakfast, "notification_offset_breakfast");
            saveSpinner(mSBrunch, "notification_offset_brunch");
            saveSpinner(mSDinner, "notification_offset_dinner");
            saveSpinner(mSLunch, "notification_offset_lunch");
            saveSpinner(mSWorkout, "notification_offset_workout");
        } else {
            FenrolixApplication.saveToSettings("notification_standard", Boolean.TRUE.toString());
            saveStandard();
        }
        // Runs only after every settings key has been written. It is followed by the toast and
        // onBackPressed, which closes this screen.
        FenrolixManager.getInstance(mActivity).resetNotifications();
        mActivity.showToast(getResources().getString(R.string.settings_wake_up_success));
        mActivity.onBackPressed();
    }

    //##############################################################################################
    //#                                  GUI METHODS                                               #
    //##############################################################################################

    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.settings_notifications));
    }

    //##############################################################################################
    //#                                    LIFECYCLE                                               #
    //##############################################################################################

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. Spinners need their adapter before loadSpinner calls setSelection,
        // and saved values are restored before the listeners are attached, so restoring state does
        // not trigger the switch or radio handlers.
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle();
        setSpinners();
        setDefaultValues();
        setListeners();
    }

    //##############################################################################################
    //#                                    OPTIONS MENU                                            #
    //##############################################################################################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called, and the save action
        // would not appear.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu item uses this TextView as its action view, so the click is handled by the
        // TextView's own listener, which calls saveNotifications.
        final TextView textView = new TextView(mActivity);
        textView.setText(getResources().getString(R.string.menu_save));
        textView.setTextColor(getResources().getColor(R.color.main_green));
        textView.setBackgroundResource(R.drawable.menu_drawer_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNotifications();
            }
        });

        final int padding = (int) getResources().getDimension(R.dimen.padding_default);
        // The right padding is doubled, which leaves extra space between the text and the
        // toolbar's edge.
        textView.setPadding(padding, padding, padding * 2, padding);
        textView.setTypeface(RobotoMedium.getTypeface());
        textView.setTextSize(14.0f);
        // The item id comes from an integer resource, and SHOW_AS_ACTION_ALWAYS keeps save in the
        // toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save)
                .setActionView(textView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //##############################################################################################
    //#                                     OVERRIDE                                               #
    //##############################################################################################

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves mActivity null, which breaks the calls in this fragment that use
        // it.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the fragment holds no activity after detaching. Any later use of
        // mActivity sees null.
        mActivity = null;
    }


}
