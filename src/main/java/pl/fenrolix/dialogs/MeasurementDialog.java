/*
 * Shows a modal wheel picker for entering a measurement and reports the chosen value to a
 * MeasurementListener. getDialog stores the listener, texts and starting value in fields, and puts
 * the number list in the fragment arguments. onCreate reloads that list and closes a fragment that
 * has no listener. onCreateDialog then inflates the layout, wires the buttons and fills the wheels
 * through setContent. The first wheel shows the given numbers by index, and an optional second
 * wheel adds one decimal digit, so Save reports either a whole number or a value with tenths, such
 * as 72.6.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.MeasurementListener;

import roboguice.fragment.RoboDialogFragment;

public class MeasurementDialog extends RoboDialogFragment {
    private TextView mTxtvDescription;
    private TextView mTxtvTitle;
    private TextView mTxtvUnit;
    private TextView mTxtvDot;
    private TextView mTxtvSave;
    private TextView mTxtvCancel;
    private NumberPicker mNumberPicker;
    private NumberPicker mNumberPickerSecond;

    /**
     * Receives the result on Save. It is null when the system recreates the fragment, and onCreate
     * treats that as a reason to close.
     */
    private MeasurementListener mListener;
    /**
     * Set in onCreateDialog and used by the click handlers to close the window. The handlers only
     * run after it has been assigned.
     */
    private AlertDialog mDialog;

    private String mTitle;
    private String mDescription;
    private String mUnit;
    /**
     * When true, setContent shows the dot and the tenths wheel, and getResult adds that wheel's
     * digit.
     */
    private boolean mIsSecondPicker;
    /**
     * Starting value, used only to preselect the wheels.
     */
    private float mCurrentValue;
    /**
     * Values of the first wheel in display order. The wheel holds indexes into this array, not the
     * numbers themselves.
     */
    private int[] mItems;
    /**
     * Tenths digits, where the index equals the digit, so wheel position 6 means 0.6.
     */
    private int[] mSecondItems = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Only the numbers are also kept in the arguments: a fragment recreated by the system has
     * mListener null and closes itself, and needs just the numbers to build its wheel meanwhile.
     */
    private void setData(MeasurementListener listener, int[] numbers, String title, String description, String unit, boolean isSecondPicker, float currentValue) {
        this.mListener = listener;
        this.mItems = numbers;
        this.mTitle = title;
        this.mDescription = description;
        this.mUnit = unit;
        this.mIsSecondPicker = isSecondPicker;
        this.mCurrentValue = currentValue;
    }

    /**
     * Must run before setListeners and setContent, because both dereference these views.
     */
    private void findViews(View view) {
        this.mTxtvDescription = (TextView) view.findViewById(R.id.txtvDialogChangePortionDesc);
        this.mTxtvTitle = (TextView) view.findViewById(R.id.txtvDialogChangePortionTitle);
        this.mTxtvDot = (TextView) view.findViewById(R.id.txtvDialogChangePortionDot);
        this.mTxtvUnit = (TextView) view.findViewById(R.id.txtvDialogChangePortionUnit);
        this.mTxtvSave = (TextView) view.findViewById(R.id.txtvDialogChangePortionSave);
        this.mTxtvCancel = (TextView) view.findViewById(R.id.txtvDialogChangePortionCancel);
        this.mNumberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        this.mNumberPickerSecond = (NumberPicker) view.findViewById(R.id.numberPicker2);
    }

    private void setListeners() {
        this.mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. The pickers still hold their
                // positions, so getResult reads the user's choice.
                mDialog.dismiss();

                if (mListener != null) {
                    mListener.onSuccess(getResult());
                }
            }
        });

        this.mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports nothing to the listener.
                mDialog.dismiss();
            }
        });
    }

    /**
     * Linear search that returns the index of the first entry equal to value. With duplicates the
     * first one wins. When value is absent it returns 0, so the wheel opens on the first number.
     * For items {60, 70, 80} and value 70 the result is 1.
     */
    private int getCurrentValue(int value, int[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == value) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Maps wheel positions back to numbers. With items {71, 72, 73}, the first wheel at index 1
     * and the second wheel at 6, the result is 72 + 6 / 10.0f = 72.6.
     */
    private float getResult() {
        float result = mItems[this.mNumberPicker.getValue()];

        if (this.mIsSecondPicker) {
            result += this.mSecondItems[this.mNumberPickerSecond.getValue()] / 10.0f;
        }

        return result;
    }

    /**
     * Builds the labels shown on a wheel, one decimal string per entry in the same order, so label
     * i names numbers[i].
     */
    private String[] getStringItems(int[] numbers) {
        String[] items = new String[numbers.length];

        for (int i = 0; i < numbers.length; i++) {
            items[i] = Integer.toString(numbers[i]);
        }

        return items;
    }

    private void setContent() {
        this.mTxtvTitle.setText(mTitle);

        this.mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        this.mTxtvSave.setTypeface(RobotoMedium.getTypeface());
        this.mTxtvSave.setText(FenrolixApplication.getAppContext().getResources().getString(R.string.measurement_add_text_dialog));

        this.mTxtvDescription.setText(mDescription);
        this.mTxtvUnit.setText(mUnit);
        this.mTxtvUnit.setVisibility(TextView.VISIBLE);

        // The main wheel is always built. The second wheel's views are touched only when
        // mIsSecondPicker is set.
        setMainPicker();

        if (this.mIsSecondPicker) {
            setSecondPicker();
        }
    }

    private void setMainPicker() {

        // Blocking descendant focus, together with disableNumberPickerManualEditing, keeps the
        // wheel scroll-only, so no keyboard opens over it.
        this.mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        disableNumberPickerManualEditing(this.mNumberPicker);

        this.mNumberPicker.setMinValue(0);
        // The wheel runs over indexes 0 to length minus one. An empty mItems would give a maximum
        // of minus one, so at least one number is needed.
        this.mNumberPicker.setMaxValue(this.mItems.length - 1);
        this.mNumberPicker.setDisplayedValues(getStringItems(this.mItems));
        // Wrapping lets scrolling past the last number continue at the first.
        this.mNumberPicker.setWrapSelectorWheel(true);
        // The current value is rounded to the nearest whole number before lookup, or with the
        // second wheel to the nearest tenth, whose whole part is picked here; 72.6 selects 73 if
        // present, or 72 with the second wheel.
        this.mNumberPicker.setValue(getCurrentValue(this.mIsSecondPicker ? Math.round(this.mCurrentValue * 10) / 10
                : Math.round(this.mCurrentValue), this.mItems));

        setDividerColor(this.mNumberPicker, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
    }

    private void setSecondPicker() {
        this.mTxtvDot.setVisibility(TextView.VISIBLE);
        this.mNumberPickerSecond.setVisibility(NumberPicker.VISIBLE);

        this.mNumberPickerSecond.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        disableNumberPickerManualEditing(this.mNumberPickerSecond);

        this.mNumberPickerSecond.setMinValue(0);
        // The second wheel always spans digits 0 to 9 and starts at the current value's tenths.
        this.mNumberPickerSecond.setMaxValue(this.mSecondItems.length - 1);
        this.mNumberPickerSecond.setDisplayedValues(getStringItems(this.mSecondItems));
        // Rounding before taking the remainder keeps this digit consistent with the whole part
        // picked on the main wheel: 72.6 gives 726 % 10 = 6.
        this.mNumberPickerSecond.setValue(Math.round(this.mCurrentValue * 10) % 10);
        this.mNumberPickerSecond.setWrapSelectorWheel(true);
        setDividerColor(this.mNumberPickerSecond, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
    }

    /**
     * Finds the first EditText child of the picker and turns off its focus, enabled state and text
     * input, so tapping the centre number cannot open an editor. The loop stops after the first
     * match. The empty focus listener replaces any focus handling on that child.
     */
    private void disableNumberPickerManualEditing(NumberPicker numPicker) {
        View.OnFocusChangeListener fl = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        };

        final int count = numPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = numPicker.getChildAt(i);
            if (child instanceof EditText) {
                EditText edit = (EditText) child;
                edit.setFocusable(false);
                edit.setEnabled(false);
                edit.setOnFocusChangeListener(fl);
                edit.setInputType(InputType.TYPE_NULL);
                break;
            }
        }
    }

    /**
     * Walks the fields declared by NumberPicker for one named mSelectionDivider and sets a solid
     * ColorDrawable of the given color on it. If no field has that name nothing changes. If the
     * set fails, the error is only printed and the default divider stays.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        // The divider drawable is private, so it is replaced via reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Factory that supplies everything through setData. The number array also goes into the
     * arguments under "numbers", so onCreate can read it back.
     */
    public static MeasurementDialog getDialog(int[] numbers, MeasurementListener listener, String title, String description, String unit, boolean isSecondPicker, float currentValue) {
        MeasurementDialog fragment = new MeasurementDialog();
        Bundle bundle = new Bundle();
        bundle.putIntArray("numbers", numbers);
        fragment.setArguments(bundle);

        fragment.setData(listener, numbers, title, description, unit, isSecondPicker, currentValue);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments makes the list available even when setData was never called
        // on this instance.
        mItems = getArguments().getIntArray("numbers");
        if (mListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_change_portion, null, false);

        findViews(dialogView);
        setListeners();
        setContent();

        // The title gets the medium typeface here, after setContent has set its text.
        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvDialogChangePortionTitle);
        txtvTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        mDialog = builder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these window flags lets the dialog window take focus and work with the input
        // method.
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
