/*
 * Lets the user pick a target weight between a minimum and a maximum with a slider and plus and
 * minus buttons. While the user picks, it shows whether the target keeps, loses or gains weight,
 * with a week count looked up in a supplied map. getDialog stores the values, onCreate closes a
 * dialog that has no listener, and onCreateDialog finds the views, wires the clicks and fills the
 * content in that order. The slider works in offsets from the minimum, and its position listener
 * turns each offset into mChosenWeight and refreshes the texts. Save reports mChosenWeight to the
 * listener.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.Slider;

import java.util.HashMap;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.ChangeValueListener;

import roboguice.fragment.RoboDialogFragment;

public class ChangeTargetDialog extends RoboDialogFragment {

    private TextView mTxtvSummary, mTxtvDescription, mTxtvCancel, mTxtvSave, mTxtvCurrent;

    private ImageView mImgvPlus, mImgvMinus;

    private Slider mSbTarget;

    private AlertDialog mDialog;

    private ChangeValueListener mListener;

    /**
     * Weight when the dialog opens; the chosen weight is compared against it to pick the keep,
     * loose or gain texts.
     */
    private int mCurrentWeight;

    private int mMinWeight, mMaxWeight;

    /**
     * Absolute weight, equal to mMinWeight plus the slider value; the position listener updates it
     * and Save sends it.
     */
    private int mChosenWeight;

    private String mUnit;

    /**
     * Maps a target weight to a number of weeks; it is read for every chosen weight that differs
     * from the current one.
     */
    private HashMap<Integer, Integer> mWeeks;

    private void setData(int current, int min, int max, String unit, HashMap<Integer, Integer> weeks, ChangeValueListener listener) {
        mListener = listener;

        mMinWeight = min;
        mMaxWeight = max;

        mUnit = unit;

        mCurrentWeight = current;

        mWeeks = weeks;
    }

    private void findViews(View root) {
        mTxtvDescription = (TextView) root.findViewById(R.id.txtvDialogChangeTargetDesc);
        mTxtvCancel = (TextView) root.findViewById(R.id.txtvDialogChangeTargetCancel);
        mTxtvSave = (TextView) root.findViewById(R.id.txtvDialogChangeTargetSave);
        mTxtvSummary = (TextView) root.findViewById(R.id.txtvDialogChangeTargetSummary);
        mTxtvCurrent = (TextView) root.findViewById(R.id.txtvDialogChangeTargetCurrent);
        mImgvMinus = (ImageView) root.findViewById(R.id.imgvTargetMinus);
        mImgvPlus = (ImageView) root.findViewById(R.id.imgvTargetPlus);
        mSbTarget = (Slider) root.findViewById(R.id.sbTarget);
    }

    private void setListeners() {
        mImgvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One slider step is one unit of weight, and the move is animated. The position
                // listener then updates mChosenWeight and the texts.
                mSbTarget.setValue(mSbTarget.getValue() + 1, true);
            }
        });

        mImgvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSbTarget.setValue(mSbTarget.getValue() - 1, true);
            }
        });

        mTxtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (mListener != null) {
                    // Sends the absolute weight, not the slider offset.
                    mListener.onValueChange(mChosenWeight);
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

    private void setContent() {
        // The description is formatted with the minimum, the maximum and the unit, then parsed as
        // HTML.
        mTxtvDescription.setText(Html.fromHtml(FenrolixApplication.getAppContext().getResources().getString(R.string.change_target_desc, mMinWeight, mMaxWeight, mUnit)));

        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());

        // Slider runs from 0, its value is an offset from the minimum weight
        mSbTarget.setValueRange(0, mMaxWeight - mMinWeight, false);

        mSbTarget.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // Converts the offset back into a weight; e.g. minimum 50 and slider value 12 give
                // 62.
                mChosenWeight = mMinWeight + newValue;

                setProgressOnViews();
            }
        });

        // The chosen weight is set directly rather than left to the listener, and the slider is
        // placed at its offset; e.g. current 70 with minimum 50 puts it at 20.
        mChosenWeight = mCurrentWeight;
        mSbTarget.setValue(mCurrentWeight - mMinWeight, false);

        // An explicit refresh, so the texts show the current weight when the dialog opens.
        setProgressOnViews();
    }

    /**
     * Picks texts by comparing the chosen weight with the current one: equal gives the keep texts,
     * lower the loose text and higher the gain text. For a change, the summary joins the week
     * count from mWeeks with the plural form of week chosen by that count, e.g. 3 weeks.
     */
    private void setProgressOnViews() {
        String result;

        if (mChosenWeight == mCurrentWeight) {
            result = getResources().getString(R.string.change_target_summary_keep);
            mTxtvCurrent.setText(Html.fromHtml(getResources().getString(R.string.change_target_current_keep, mChosenWeight, mUnit)));
            mTxtvSummary.setText(getResources().getString(R.string.change_target_summary_keep));
        } else if (mChosenWeight < mCurrentWeight) {
            // The same week count is used both as the format argument and as the quantity that
            // selects the plural form.
            result = FenrolixApplication.getAppContext().getResources().getString(
                    R.string.target_summary_change,
                    mWeeks.get(mChosenWeight),
                    FenrolixApplication.getAppContext().getResources().getQuantityString(
                            R.plurals.week,
                            mWeeks.get(mChosenWeight)
                    )
            );

            mTxtvCurrent.setText(Html.fromHtml(getResources().getString(R.string.change_target_current_loose, mChosenWeight, mUnit)));
        } else {
            result = FenrolixApplication.getAppContext().getResources().getString(
                    R.string.target_summary_change,
                    mWeeks.get(mChosenWeight),
                    FenrolixApplication.getAppContext().getResources().getQuantityString(
                            R.plurals.week,
                            mWeeks.get(mChosenWeight)
                    )
            );

            mTxtvCurrent.setText(Html.fromHtml(getResources().getString(R.string.change_target_current_gain, mChosenWeight, mUnit)));
        }

        // All three branches end here, so the summary always shows result parsed as HTML.
        mTxtvSummary.setText(Html.fromHtml(result));
    }

    /**
     * Values live only in fields, which is why onCreate treats a missing listener as a dialog
     * recreated without them.
     */
    public static ChangeTargetDialog getDialog(int current, int min, int max, String unit, HashMap<Integer, Integer> weeks, ChangeValueListener listener) {
        ChangeTargetDialog dialog = new ChangeTargetDialog();
        dialog.setData(current, min, max, unit, weeks, listener);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system has lost its values and its listener, so it closes
        // itself instead of showing an empty range whose Save reaches no one.
        if (mListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_target_weight, null, false);

        // findViews must come first, since setListeners and setContent use the views it looks up.
        findViews(dialogView);
        setListeners();
        setContent();

        final TextView textTitle = (TextView) dialogView.findViewById(R.id.txtvDialogChangeTargetTitle);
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
