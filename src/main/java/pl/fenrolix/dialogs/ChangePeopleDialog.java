/*
 * Lets the user pick a number of people from a wheel labelled with the shopping_list_people string
 * array, and on Save passes the chosen position to the listener. getDialog stores the listener and
 * the starting position. onCreateDialog then inflates the layout, finds views, wires listeners and
 * fills the picker, so setContent must run after findViews. The value handed to onValueChange is
 * an index into the array, not the label text.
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
import pl.fenrolix.listeners.ChangePeopleListener;

import roboguice.fragment.RoboDialogFragment;

public class ChangePeopleDialog extends RoboDialogFragment {
    private NumberPicker mNumberPicker;

    private TextView mTxtvSave;
    private TextView mTxtvCancel;

    /**
     * A position in the shopping_list_people array, not a count. With a three-label array, 0 to 2
     * are valid and 1 selects the second label.
     */
    private int mCurrentNumber;

    private ChangePeopleListener mListener;
    private AlertDialog mDialog;

    private void setData(ChangePeopleListener listener, int currentNumber) {
        mListener = listener;
        mCurrentNumber = currentNumber;
    }

    private void findViews(View contentView) {
        mTxtvSave = (TextView) contentView.findViewById(R.id.txtvDialogChangePortionSave);
        mTxtvCancel = (TextView) contentView.findViewById(R.id.txtvDialogChangePortionCancel);

        mNumberPicker = (NumberPicker) contentView.findViewById(R.id.numberPicker);
    }

    private void setListeners() {
        mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Dismisses first, then reports the picker position. Without a listener, Save just
                // closes the dialog.
                if (mListener != null) mListener.onValueChange(mNumberPicker.getValue());
            }
        });

        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private void setContent() {
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());

        String[] items = FenrolixApplication.getAppContext().getResources().getStringArray(R.array.shopping_list_people);

        // Blocking descendant focus keeps the inner text field from taking focus, so touches
        // scroll the wheel instead of opening the keyboard.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        disableNumberPickerManualEditing(mNumberPicker);

        mNumberPicker.setMinValue(0);
        // The range 0 to length minus 1 matches the displayed labels one to one; for example, five
        // labels give the range 0 to 4.
        mNumberPicker.setMaxValue(items.length - 1);
        mNumberPicker.setDisplayedValues(items);
        // Applied after the range is set, since setValue works against the current minimum and
        // maximum.
        mNumberPicker.setValue(mCurrentNumber);
        mNumberPicker.setWrapSelectorWheel(true);

        setDividerColor(mNumberPicker, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
    }

    private void disableNumberPickerManualEditing(NumberPicker numPicker) {
        View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) { }
        };

        // Stops at the first EditText child, the field showing the current label. Disabling it and
        // giving it no input type means the value changes only by scrolling.
        final int count = numPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = (numPicker.getChildAt(i));
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setFocusable(false);
                editText.setEnabled(false);
                editText.setOnFocusChangeListener(fcl);
                editText.setInputType(InputType.TYPE_NULL);
                break;
            }
        }
    }

    private void setDividerColor(NumberPicker picker, int color) {
        // The divider drawable is private, so it is replaced via reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // Matched by the private field's name. If no field has that name, the loop ends with
            // the default divider unchanged.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    // Failures are only printed, so the dialog still opens with the default
                    // divider.
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public static ChangePeopleDialog getDialog(int currentNumber, ChangePeopleListener listener) {
        ChangePeopleDialog dialog = new ChangePeopleDialog();
        dialog.setData(listener, currentNumber);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_persons, null, false);

        findViews(contentView);
        setListeners();
        setContent();

        TextView textTitle = (TextView) contentView.findViewById(R.id.txtvDialogChangePortionTitle);
        textTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(contentView);
        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
