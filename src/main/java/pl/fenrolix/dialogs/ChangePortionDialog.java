/*
 * Shows a picker of portion sizes taken from an int array, preselects the current portion, and
 * reports the chosen size to a ChangeValueListener when Save is tapped. getDialog stores the
 * array, current portion and listener in fields before the fragment is shown. onCreateDialog then
 * inflates the layout, finds the views, wires the clicks and fills the content. The picker's own
 * values are indices into mItems, with the portion numbers shown as displayed strings, and Save
 * maps the selected index back to its array element. Cancel, back and tapping outside only close
 * the dialog.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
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
import pl.fenrolix.listeners.ChangeValueListener;

import roboguice.fragment.RoboDialogFragment;

public class ChangePortionDialog extends RoboDialogFragment {

    private TextView mTxtvDescription, mTxtvSave, mTxtvCancel;

    private AlertDialog mDialog;

    private NumberPicker mNumberPicker;

    private ChangeValueListener mListener;

    private int mCurrentPortion;

    private int[] mItems;

    /**
     * Called only from getDialog; the values live in fields and are not put into fragment
     * arguments.
     */
    private void setData(ChangeValueListener listener, int[] items, int currentPortions) {
        mListener = listener;
        mItems = items;
        mCurrentPortion = currentPortions;
    }

    private void findViews(View root) {
        mTxtvDescription = (TextView) root.findViewById(R.id.txtvDialogChangePortionDesc);
        mTxtvSave = (TextView) root.findViewById(R.id.txtvDialogChangePortionSave);
        mTxtvCancel = (TextView) root.findViewById(R.id.txtvDialogChangePortionCancel);
        mNumberPicker = (NumberPicker) root.findViewById(R.id.numberPicker);
    }

    private void setListeners() {
        mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then mItems at the picker's selected index is
                // reported; e.g. items {1, 2, 4} with index 2 selected sends 4. With no listener
                // nothing is reported.
                mDialog.dismiss();

                if (mListener != null) {
                    mListener.onValueChange(mItems[mNumberPicker.getValue()]);
                }
            }
        });

        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Turns each portion into its decimal text, so the wheel shows real portions while its
     * internal value stays an index from 0 to length - 1.
     */
    private String[] getStringItems(int[] items) {
        String[] array = new String[items.length];

        for (int i = 0; i < items.length; i++) {
            array[i] = Integer.toString(items[i]);
        }

        return array;
    }

    private void setContent() {
        // The resource string is formatted with the current portion and parsed as HTML, so it may
        // carry markup.
        mTxtvDescription.setText(Html.fromHtml(FenrolixApplication.getAppContext().getResources().getString(R.string.dialog_change_portion_description, mCurrentPortion)));

        // Blocking descendant focus and disabling the inner text field stop the wheel from taking
        // typed input or opening the keyboard.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        disableNumberPickerManualEditing(mNumberPicker);
        mNumberPicker.setMinValue(0);
        // The range is index-based and spans exactly mItems.length entries, matching the count of
        // displayed strings set next.
        mNumberPicker.setMaxValue(mItems.length - 1);
        mNumberPicker.setDisplayedValues(getStringItems(mItems));
        mNumberPicker.setValue(getCurrentValue());
        mNumberPicker.setWrapSelectorWheel(true);

        setDividerColor(mNumberPicker, FenrolixApplication.getAppContext().getResources().getColor(R.color.main_green));
    }

    /**
     * Linear search for the first index whose entry equals mCurrentPortion; e.g. items {1, 2, 4}
     * with current 2 gives 1. Duplicates resolve to the earliest match, and a portion not in the
     * array falls back to index 0, the first item.
     */
    private int getCurrentValue() {
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i] == mCurrentPortion) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Looks for the first EditText child, the picker's text field, and makes it unfocusable,
     * disabled and without an input type. The loop stops at that first match, and if no child is
     * an EditText nothing changes.
     */
    private void disableNumberPickerManualEditing(NumberPicker numPicker) {
        View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

        int childCount = numPicker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = numPicker.getChildAt(i);
            if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                editText.setFocusable(false);
                editText.setEnabled(false);
                // Replaces any focus listener on the field with one that does nothing.
                editText.setOnFocusChangeListener(fcl);
                editText.setInputType(InputType.TYPE_NULL);
                break;
            }
        }
    }

    // NumberPicker has no public setter for the divider, so its private drawable field is replaced
    private void setDividerColor(NumberPicker picker, int color) {
        // Searches only the fields declared by NumberPicker itself, by name; if none is named
        // that, the loop ends and the divider is left unchanged.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    // A failed write is only printed, and the picker keeps its default divider.
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * The dialog has to be made through this method, because setContent reads mItems and would
     * find it null otherwise.
     */
    public static ChangePortionDialog getDialog(int[] items, int currentPortion, ChangeValueListener listener) {
        ChangePortionDialog dialog = new ChangePortionDialog();
        dialog.setData(listener, items, currentPortion);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_portion, null, false);

        // findViews must run before setListeners and setContent, since both use the views it looks
        // up.
        findViews(dialogView);
        setListeners();
        setContent();

        final TextView textTitle = (TextView) dialogView.findViewById(R.id.txtvDialogChangePortionTitle);
        textTitle.setTypeface(RobotoMedium.getTypeface());

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing both flags makes the dialog window focusable and lets it interact with the
        // input method.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
