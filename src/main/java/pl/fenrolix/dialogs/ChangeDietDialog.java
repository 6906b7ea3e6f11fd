package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.ChangeDietListener;
import pl.fenrolix.net.model.DietTypeItem;

import roboguice.fragment.RoboDialogFragment;

/**
 *
 * ChangeDietDialog is displayed when user want to change his diet.
 * All diet types are shown as radio buttons and the chosen one is passed to the listener.
 *
 */
public class ChangeDietDialog extends RoboDialogFragment {

    /**
     * Key for the diet items kept in the fragment arguments, which outlive recreation; the
     * listener is held only in a field.
     */
    private static final String EXTRA_ITEMS = "items";

    private RadioGroup mRgDiet;
    private TextView mTxtvCancel;
    private TextView mTxtvSave;
    private AlertDialog mDialog;

    private DietTypeItem[] mItems;
    private RadioButton mCurrentRadioButton;
    private ChangeDietListener mListener;

    private void findViews(View view) {
        mRgDiet = (RadioGroup) view.findViewById(R.id.rgDietContainer);
        mTxtvCancel = (TextView) view.findViewById(R.id.txtvDialogChangeDietCancel);
        mTxtvSave = (TextView) view.findViewById(R.id.txtvDialogChangeDietSave);
    }

    /**
     *
     * Set data to field.
     *
     * @param items DietTypeItems
     * @param listener ChangeDietListener
     */
    private void setData(DietTypeItem[] items, ChangeDietListener listener) {
        this.mItems = items;
        this.mListener = listener;
    }

    /**
     *
     * Adds a radio button for every diet type and sets on click listeners of dialog buttons.
     */
    private void setDietListeners() {
        // The stored diet code decides which radio button starts checked; if no item has that
        // code, none is checked and Save reports nothing.
        int currentDiet = FenrolixApplication.loadIntegerFromSettings("profile_special_diet");

        // Buttons are appended to the group, so this must run once per inflated view.
        for (DietTypeItem dietType : mItems) {
            mRgDiet.addView(getRadioButton(dietType.getName(), dietType.getDietCode(),  currentDiet));
        }

        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports the selection only if some button is checked; the tag
                // is the diet code stored as an Integer in getRadioButton.
                mDialog.dismiss();
                if (mCurrentRadioButton != null) {
                    mListener.onChanged((int) mCurrentRadioButton.getTag(), mCurrentRadioButton.getText().toString());
                }
            }
        });

    }

    private void setFonts() {
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     *
     * Returns RadioButton for all given diet.
     *
     * First, creates new RadioButton instance and than set
     * listener for RadioButtons and if RadioButtons is being checked
     * then all others RadioButtons will be unchecked.
     *
     * If tag code of RadioButton equals current user diet then
     * currently created is saved and set's checked to true.
     *
     * @param name String - Name of Diet type.
     * @param code int - Code of Diet type.
     * @param currentDiet int - Currently set user diet code.
     *
     * @return RadioButton
     */
    private RadioButton getRadioButton(String name, int code, int currentDiet) {
        // getDimension gives pixels; with padding_large at 16 px the button gets 16 left, 8 top
        // and bottom, 0 right, and an odd 15 gives 7.
        int paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);

        RadioButton radioButton = new RadioButton(FenrolixApplication.getAppContext());
        radioButton.setTag(code);
        radioButton.applyStyle(R.style.MaterialRadioButton);
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setTextColor(getResources().getColor(R.color.toolbar_label));
        radioButton.setText(name);
        radioButton.setPadding(paddingLarge, paddingLarge / 2, 0, paddingLarge / 2);
        radioButton.setTypeface(RobotoRegular.getTypeface());

        // Checking a button unchecks the one remembered before it and remembers the new one,
        // keeping a single selection by hand; unchecking does nothing here.
        RadioButton.OnCheckedChangeListener listener = new RadioButton.OnCheckedChangeListener() {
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

        // Attached before the initial check below, so pre-checking also runs through it and clears
        // any earlier button with the same code.
        radioButton.setOnCheckedChangeListener(listener);

        if (code == currentDiet) {
            radioButton.setChecked(true);
            mCurrentRadioButton = radioButton;
        }

        return radioButton;
    }

    /**
     *
     * @param items DietTypeItems that needs to be displayed.
     * @param listener ChangeDietListener
     *
     * @return ChangeDietDialog
     */
    public static ChangeDietDialog getInstance(DietTypeItem[] items, ChangeDietListener listener) {
        ChangeDietDialog dietDialog = new ChangeDietDialog();
        Bundle bundle = new Bundle();
        // Items go into the arguments for recreation; setData also sets them directly on this
        // instance along with the listener.
        bundle.putSerializable(EXTRA_ITEMS, items);
        dietDialog.setArguments(bundle);

        dietDialog.setData(items, listener);
        return dietDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system gets its items back from the arguments but not its
        // listener, so it closes itself instead of offering a Save that reaches no one.
        mItems = (DietTypeItem[]) getArguments().getSerializable(EXTRA_ITEMS);
        if (mListener == null) {
            dismiss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_diet_change, null, false);

        findViews(dialogView);
        setDietListeners();
        setFonts();

        TextView textTitle = (TextView) dialogView.findViewById(R.id.txtvDietChangeTitle);
        textTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the dialog window take focus and work with the soft keyboard
        // despite the custom view.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
