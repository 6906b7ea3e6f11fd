/*
 * Shows a dialog in which the user says which kind of meal was eaten (recommended, crisis, other
 * or nothing) and at what time, then reports that choice to an EditMealListener. getDialog stores
 * the meal label, plan type, listener and regular time in fields. onCreateDialog then finds the
 * views, reads the system 24-hour setting, builds the picker arrays, wires listeners, fills the
 * pickers and sets fonts, in that order, because later steps index into the arrays and read the
 * views. On save, the picked hour and minute become a time string and are compared with the
 * regular time to decide whether the meal was on time; choosing "other" opens OwnMealFragment in
 * the hosting MainActivity, which reports the entered name later.
 */
package pl.fenrolix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;

import java.lang.reflect.Field;
import java.util.Calendar;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fragments.OwnMealFragment;
import pl.fenrolix.listeners.EditMealListener;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.utils.DateUtils;

import roboguice.fragment.RoboDialogFragment;

public class EatenMealDialog extends RoboDialogFragment {

    private static final String AM = "AM";
    private static final String PM = "PM";

    /**
     * When this is PaymentsType.FREE, the recommended and crisis options are hidden and "other" is
     * preselected.
     */
    private PaymentsType mAppType;

    /**
     * Hour values indexed by hour-picker position: 0..23 in 24-hour mode, 0..11 in 12-hour mode,
     * where 0 is displayed as "12".
     */
    private int[] mHours;
    /**
     * Twelve five-minute steps, 0..55, so minute-picker position p stands for p * 5 minutes.
     */
    private int[] mMinutes;
    private String[] mAmPm;

    /**
     * Read from the system time format in onCreateDialog before setArrays, which sizes mHours from
     * it.
     */
    private boolean mIs24Hours;

    private EditMealListener mListener;

    /**
     * Expected as "hours:minutes" and split on ':'; when null the pickers are left unconfigured
     * and mCorrectCalendar stays null.
     */
    private String mRegularTime;
    private ScenarioMealType mLabel;

    /**
     * The one checked option; the radio buttons are kept mutually exclusive by the shared
     * listener, which unchecks whatever this points to.
     */
    private RadioButton mCurrentRadioButton;
    private RadioButton mRbRecommended;
    private RadioButton mRbCrisis;
    private RadioButton mRbOther;
    private RadioButton mRbNothing;

    /**
     * Today's date at the regular meal time, the reference point isOnTime measures against.
     */
    private Calendar mCorrectCalendar;

    private AlertDialog mDialog;

    private NumberPicker mNpHours;
    private NumberPicker mNpMinutes;
    private NumberPicker mNpAmPm;

    private TextView mTxtvTitle;
    private TextView mTxtvSave;
    private TextView mTxtvCancel;

    /**
     * Time string of the last save, read later by the callback given to OwnMealFragment.
     */
    private String mTime;

    /**
     * Set in onAttach and cleared in onDetach; needed to open OwnMealFragment when "other" is
     * saved.
     */
    private MainActivity mActivity;

    /**
     * Called only from getDialog; these values are held in plain fields rather than fragment
     * arguments.
     */
    private void setData(final ScenarioMealType label, final PaymentsType appType,
                         final EditMealListener listener, final String regularTime) {
        mListener = listener;
        mRegularTime = regularTime;
        mLabel = label;
        mAppType = appType;
    }

    /**
     * Must run before every other setup step, since they all dereference these view fields.
     */
    private void findViews(final View root) {
        mTxtvTitle = (TextView) root.findViewById(R.id.txtvDialogEatenMealTitle);
        mTxtvSave = (TextView) root.findViewById(R.id.txtvDialogMealEatenChange);
        mTxtvCancel = (TextView) root.findViewById(R.id.txtvDialogMealEatenCancel);
        mNpHours = (NumberPicker) root.findViewById(R.id.npHours);
        mNpMinutes = (NumberPicker) root.findViewById(R.id.npMinutes);
        mNpAmPm = (NumberPicker) root.findViewById(R.id.npAmPm);
        mRbRecommended = (RadioButton) root.findViewById(R.id.rbRecommended);
        mRbCrisis = (RadioButton) root.findViewById(R.id.rbCrisis);
        mRbOther = (RadioButton) root.findViewById(R.id.rbOther);
        mRbNothing = (RadioButton) root.findViewById(R.id.rbNothing);
    }

    /**
     * Example: in 12-hour mode mHours is {0..11} and mMinutes is {0, 5, ..., 55}; the picker value
     * is an index into these arrays, not the time itself.
     */
    private void setArrays() {
        this.mHours = new int[mIs24Hours ? 24 : 12];
        for (int i = 0; i < mHours.length; ++i) {
            mHours[i] = i;
        }
        this.mMinutes = new int[12];
        for (int i = 0; i < mMinutes.length; ++i) {
            mMinutes[i] = i * 5;
        }
        this.mAmPm = new String[]{AM, PM};
    }

    /**
     * Checking a button fires the listener, which unchecks the previous button (that second
     * callback has isChecked false and is ignored) and refreshes the pickers. The initial
     * setChecked(true) calls below also go through the listener, so enablePickers runs once during
     * setup.
     */
    private void setRadioButtonsListeners() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (mCurrentRadioButton != null) {
                        mCurrentRadioButton.setChecked(false);
                    }
                    mCurrentRadioButton = (RadioButton) compoundButton;
                    enablePickers();
                }
            }
        };
        mRbRecommended.setOnCheckedChangeListener(listener);
        mRbCrisis.setOnCheckedChangeListener(listener);
        mRbOther.setOnCheckedChangeListener(listener);
        mRbNothing.setOnCheckedChangeListener(listener);
        if (mAppType == PaymentsType.FREE) {
            mRbRecommended.setVisibility(View.GONE);
            mRbCrisis.setVisibility(View.GONE);
            mRbOther.setChecked(true);
            mCurrentRadioButton = mRbOther;
        } else {
            mRbRecommended.setChecked(true);
            mCurrentRadioButton = mRbRecommended;
        }
    }

    /**
     * Choosing "nothing" greys the dividers and text and disables all three pickers, since no time
     * is reported for it; any other option restores the active colours and re-enables them.
     */
    private void enablePickers() {
        if (mCurrentRadioButton == mRbNothing) {
            setDividerColor(mNpMinutes, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.picker_divider_disabled));
            setDividerColor(mNpHours, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.picker_divider_disabled));
            setDividerColor(mNpAmPm, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.picker_divider_disabled));
            setNumberPickerTextColor(mNpMinutes, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.register_info_sex));
            setNumberPickerTextColor(mNpHours, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.register_info_sex));
            setNumberPickerTextColor(mNpAmPm, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.register_info_sex));
            mNpHours.setEnabled(false);
            mNpMinutes.setEnabled(false);
            mNpAmPm.setEnabled(false);
        } else {
            setDividerColor(mNpMinutes, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.main_green));
            setDividerColor(mNpHours, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.main_green));
            setDividerColor(mNpAmPm, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.main_green));
            setNumberPickerTextColor(mNpMinutes, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.toolbar_label));
            setNumberPickerTextColor(mNpHours, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.toolbar_label));
            setNumberPickerTextColor(mNpAmPm, FenrolixApplication.getAppContext()
                    .getResources().getColor(R.color.toolbar_label));
            mNpHours.setEnabled(true);
            mNpMinutes.setEnabled(true);
            mNpAmPm.setEnabled(true);
        }
    }

    /**
     * Builds a calendar for today at the picked hour and minute and takes the difference from the
     * regular time in whole minutes, truncated toward zero. Example: regular 13:00, picked 12:40
     * gives -20, on time; picked 14:05 gives 65, not on time. Needs mCorrectCalendar, which exists
     * only when mRegularTime was non-null.
     */
    private boolean isOnTime(final int hours, final int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        int diffMinutes = (int) ((calendar.getTimeInMillis() - mCorrectCalendar.getTimeInMillis())/android.text.format.DateUtils.MINUTE_IN_MILLIS);
        return (diffMinutes >= -30 && diffMinutes <= 60);
    }

    /**
     * Save dismisses the dialog first and only then, if a listener exists, computes the time and
     * dispatches on the checked option.
     */
    private void setListeners() {
        mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    int hours = mHours[mNpHours.getValue()];
                    int finalHours;
                    if (mIs24Hours) {
                        finalHours = hours;
                    } else {
                        // Converts 12-hour picks to 24-hour: the "12" entry (index 0) with AM
                        // gives 0, with PM gives 12; 3 PM gives 3 + 12 = 15.
                        finalHours = hours + (mNpAmPm.getValue() == 0 ? 0 : 12);
                    }
                    int finalMinutes = mMinutes[mNpMinutes.getValue()];
                    mTime = DateUtils.getCurrentTime(finalHours, finalMinutes);
                    final boolean isOnTime = isOnTime(finalHours, finalMinutes);
                    if (mCurrentRadioButton == mRbRecommended) {
                        mListener.eatRecommendedMeal(isOnTime, mTime);
                    } else if (mCurrentRadioButton == mRbCrisis) {
                        mListener.eatCrisisMeal(isOnTime, mTime);
                    } else if (mCurrentRadioButton == mRbOther) {
                        // The fragment gets an empty string and a listener whose only active
                        // method forwards the entered name with isOnTime and mTime computed here,
                        // ignoring the time values the fragment passes back.
                        OwnMealFragment fragment = OwnMealFragment.getFragment("", new EditMealListener() {
                            @Override
                            public void eatRecommendedMeal(boolean isOnTime, String time) {
                            }

                            @Override
                            public void eatCrisisMeal(boolean isOnTime, String time) {
                            }

                            @Override
                            public void eatOtherMeal(String name, boolean isOnTime1, String time1) {
                                mListener.eatOtherMeal(name, isOnTime, mTime);
                            }

                            @Override
                            public void eatNothingMeal() {

                            }
                        });
                        // Relies on mActivity still being set, that is, on the dialog being
                        // attached at click time.
                        mActivity.setFragment(fragment, true);
                    } else {
                        mListener.eatNothingMeal();
                    }
                }
            }
        });

        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // Registered after the save and cancel handlers; this call also makes the initial option
        // selection.
        setRadioButtonsListeners();
    }

    /**
     * Pads single digits to two characters: 5 becomes "05", 10 stays "10".
     */
    private String getDoubleInt(final int i) {
        return i > 9 ? ("" + i) : ("0" + i);
    }

    /**
     * For 12-hour hours, 0 is shown as "12" and others unpadded, so 7 shows "7"; minutes and
     * 24-hour hours are zero-padded, so 5 shows "05".
     */
    private String[] getStringItems(final int[] items, final boolean isHours) {
        String[] array = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            if (isHours && !mIs24Hours) { // Basically it is for 12-hour format display
                if (items[i] == 0) {
                    array[i] = "12";
                } else {
                    array[i] = "" + items[i];
                }
            } else { // It is minutes or 24-hour hours
                array[i] = getDoubleInt(items[i]);
            }
        }
        return array;
    }

    /**
     * Example with regular time "13:40": the 24-hour hour picker shows 13; in 12-hour mode it
     * shows 13 % 12 = 1 and AM/PM is set to PM; minutes go to index 40 / 5 = 8. A minute that is
     * not a multiple of five rounds down, so 42 also lands on 40. A value without ':' or with
     * non-digits throws while parsing.
     */
    private void setContent() {
        if (mRegularTime != null) {
            String[] time = mRegularTime.split(":");
            mCorrectCalendar = Calendar.getInstance();
            mCorrectCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            mCorrectCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            // Blocking descendant focus, together with disableNumberPickerManualEditing, means
            // values change only by scrolling the wheel.
            mNpHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            disableNumberPickerManualEditing(mNpHours);
            mNpHours.setMinValue(0);
            mNpHours.setMaxValue(mHours.length - 1);
            mNpHours.setDisplayedValues(getStringItems(mHours, true));
            mNpHours.setValue(mIs24Hours ? Integer.parseInt(time[0]) : Integer.parseInt(time[0]) % 12);
            mNpHours.setWrapSelectorWheel(true);
            setDividerColor(mNpHours, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));

            mNpMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            disableNumberPickerManualEditing(mNpMinutes);
            mNpMinutes.setMinValue(0);
            mNpMinutes.setMaxValue(mMinutes.length - 1);
            mNpMinutes.setDisplayedValues(getStringItems(mMinutes, false));
            mNpMinutes.setValue(Integer.parseInt(time[1]) / 5);
            mNpMinutes.setWrapSelectorWheel(true);
            setDividerColor(mNpMinutes, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));

            // The AM/PM wheel is configured and shown only in 12-hour mode, and it does not wrap,
            // unlike hours and minutes.
            if (!mIs24Hours) {
                mNpAmPm.setVisibility(View.VISIBLE);
                mNpAmPm.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                disableNumberPickerManualEditing(mNpAmPm);
                mNpAmPm.setMinValue(0);
                mNpAmPm.setMaxValue(mAmPm.length - 1);
                mNpAmPm.setDisplayedValues(mAmPm);
                mNpAmPm.setValue(Integer.parseInt(time[0]) >= 12 ? 1 : 0);
                mNpAmPm.setWrapSelectorWheel(false);
                setDividerColor(mNpMinutes, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
            }
        }
        // Runs even when no regular time was given, so the title is always set.
        setTitle();
    }

    /**
     * Colours both the framework NumberPicker's private wheel paint, which draws the unselected
     * items, and its EditText child, which shows the selected value. Any exception, such as the
     * field not being found, is swallowed and leaves the colours unchanged.
     */
    public void setNumberPickerTextColor(NumberPicker numberPicker, final int color) {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                } catch(Exception ignored) {}
            }
        }
    }

    private void setFonts() {
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());
        mTxtvTitle.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Picks a title format string by meal label; any label not matched falls back to the appetizer
     * title. The gendered word chosen from the stored "profile_is_male" setting is then
     * substituted into that format.
     */
    private void setTitle() {
        int id;
        if (mLabel == ScenarioMealType.AFTERNOON_SNACK) {
            id = R.string.dialog_eaten_meal_title_afternoon_snack;
        } else if (mLabel == ScenarioMealType.BREAKFAST) {
            id = R.string.dialog_eaten_meal_title_breakfast;
        } else if (mLabel == ScenarioMealType.BRUNCH) {
            id = R.string.dialog_eaten_meal_title_brunch;
        } else if (mLabel == ScenarioMealType.LUNCH) {
            id = R.string.dialog_eaten_meal_title_lunch;
        } else if (mLabel == ScenarioMealType.DINNER) {
            id = R.string.dialog_eaten_meal_title_dinner;
        } else {
            id = R.string.dialog_eaten_meal_title_appetizer;
        }
        boolean isMale = FenrolixApplication.loadBooleanFromSettings("profile_is_male");
        mTxtvTitle.setText(getResources().getString(id, getResources().
                getString(isMale ? R.string.dialog_eaten_meal_title_male : R.string.dialog_eaten_meal_title_female)));
    }

    /**
     * Only the first EditText child is changed; it can no longer take focus or accept typing, and
     * the empty focus listener replaces any existing one.
     */
    private void disableNumberPickerManualEditing(NumberPicker numPicker) {
        View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };
        int childCount = numPicker.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = numPicker.getChildAt(i);
            if (!(childView instanceof EditText)) {
                continue;
            }
            EditText editText = (EditText) childView;
            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setOnFocusChangeListener(fcl);
            editText.setInputType(InputType.TYPE_NULL);
            break;
        }
    }

    /**
     * Swaps the private mSelectionDivider drawable for a plain colour. If no field with that name
     * is found, nothing happens; reflection failures are printed, not rethrown.
     */
    private void setDividerColor(final NumberPicker picker, final int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * The parameter order here differs from setData, so arguments are reordered when passed on.
     */
    public static EatenMealDialog getDialog(final ScenarioMealType label, final String regularTime,
                                            final EditMealListener listener, final PaymentsType appType) {
        EatenMealDialog dialog = new EatenMealDialog();
        dialog.setData(label, appType, listener, regularTime);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull final Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_eaten_meal, null, false);

        findViews(dialogView);
        // Has to be read before setArrays, which sizes mHours from it, and before setContent,
        // which decides whether to show AM/PM.
        this.mIs24Hours = android.text.format.DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
        setArrays();
        setListeners();
        setContent();
        setFonts();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these window flags lets the dialog's window take focus and the input method.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return mDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw.
        this.mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        this.mActivity = null;
        super.onDetach();
    }
}
