/*
 * Asks if an activity was done, offering two radio buttons, and reports the choice to an
 * EditWorkoutListener when the user saves. The listener is handed over only through getDialog.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.EditWorkoutListener;

import roboguice.fragment.RoboDialogFragment;

public class DoneActivityDialog extends RoboDialogFragment
{
    private AlertDialog mDialog;

    private TextView mTxtvTitle;
    private TextView mTxtvSave;
    private TextView mTxtvCancel;
    private RadioButton mRbDone;
    private RadioButton mRbNotDone;

    private RadioButton mCurrentRadioButton;
    /**
     * Stays null when the fragment is built any other way than getDialog, and save then only
     * closes the dialog.
     */
    private EditWorkoutListener mListener;

    private void setListener(EditWorkoutListener listener)
    {
        mListener = listener;
    }

    public static DoneActivityDialog getDialog(EditWorkoutListener listener)
    {
        DoneActivityDialog dialog = new DoneActivityDialog();

        dialog.setListener(listener);

        return dialog;
    }

    private void findViews(View layout)
    {
        mTxtvTitle = (TextView) layout.findViewById(R.id.txtvDialogEatenMealTitle);
        mTxtvSave = (TextView) layout.findViewById(R.id.txtvDialogActivityChange);
        mTxtvCancel = (TextView) layout.findViewById(R.id.txtvDialogActivityCancel);
        mRbDone = (RadioButton) layout.findViewById(R.id.rbDone);
        mRbNotDone = (RadioButton) layout.findViewById(R.id.rbNotDone);
    }

    private void setFonts()
    {
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mTxtvSave.setTypeface(RobotoMedium.getTypeface());
        mTxtvTitle.setTypeface(RobotoMedium.getTypeface());
    }

    private void setRadioButtonsListeners()
    {
        // Checking one button unchecks the one checked before, so at most one stays checked; the
        // uncheck event that follows is ignored because isChecked is false.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    if (mCurrentRadioButton != null) mCurrentRadioButton.setChecked(false);
                    mCurrentRadioButton = (RadioButton) buttonView;
                }
            }
        };

        mRbDone.setOnCheckedChangeListener(listener);
        mRbNotDone.setOnCheckedChangeListener(listener);

        // Done is the default; this call already runs the listener above, and the next line sets
        // the same button again.
        mRbDone.setChecked(true);
        mCurrentRadioButton = mRbDone;
    }

    private void setListeners()
    {
        mTxtvSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is closed before the listener runs.
                mDialog.dismiss();

                if (mListener != null)
                {
                    // Any choice other than the Done button counts as not done.
                    if (mCurrentRadioButton == mRbDone) mListener.onCompleted();
                    else mListener.onNotCompleted();
                }
            }
        });

        mTxtvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDialog.dismiss();
            }
        });

        setRadioButtonsListeners();
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(@NonNull Bundle savedInstanceState)
    {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_done_activity, null, false);

        // Must run first, because setListeners and setFonts use the views it looks up.
        findViews(dialogView);
        setListeners();
        setFonts();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        mDialog = dialogBuilder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
