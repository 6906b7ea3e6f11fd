/*
 * Shows a dialog that cannot be cancelled by tapping outside it or by the usual cancel path. Its
 * only button opens the system Settings screen and finishes the host activity, while the Back key
 * finishes the host without opening Settings. onCreateDialog creates mDialog before calling
 * setListeners, because the key listener is attached to the dialog itself.
 */
package pl.fenrolix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoMedium;

import roboguice.fragment.RoboDialogFragment;

public class InvalidTimeDialog extends RoboDialogFragment {

    private AlertDialog mDialog;

    private TextView mTxtvOk;

    private AppCompatActivity mActivity;

    private void findViews(final View root) {
        mTxtvOk = (TextView) root.findViewById(R.id.txtvDialogPremiumOk);
        mTxtvOk.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Must run after mDialog is created, since it registers a key listener on the dialog and the
     * click handler dismisses it.
     */
    private void setListeners() {
        mTxtvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Opens the general device settings screen, then finishes the host so the user has
                // to return to it from scratch.
                mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                mActivity.finish();
            }
        });
        // Because the dialog is not cancelable, Back would otherwise do nothing; this listener
        // consumes only Back and lets every other key pass through.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    consumed = true;
                    mDialog.dismiss();
                    mActivity.finish();
                }
                return consumed;
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull final Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invalid_time, null, false);
        findViews(dialogView);
        TextView textTitle = (TextView) dialogView.findViewById(R.id.txtvDialogPremiumTitle);
        textTitle.setTypeface(RobotoMedium.getTypeface());

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        mDialog = dialogBuilder.create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setListeners();
        return mDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws.
        this.mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onDetach() {
        // Clearing the reference means the click and key handlers must not run after detach, since
        // they dereference mActivity.
        super.onDetach();
        this.mActivity = null;
    }
}
