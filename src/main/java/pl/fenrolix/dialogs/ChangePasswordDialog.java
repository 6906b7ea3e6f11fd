/*
 * Shows a dialog that asks for the password and calls the listener only when the typed text
 * matches the value stored in settings under profile_password. getDialog creates the fragment and
 * stores the listener on it directly. onCreateDialog inflates the layout and runs findViews before
 * setTypeface and setListeners, because both use the views found there. Cancel and a correct
 * Accept both dismiss the dialog. A wrong entry shows a short toast and leaves the dialog open for
 * another try.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.AcceptListener;

import roboguice.fragment.RoboDialogFragment;

public class ChangePasswordDialog extends RoboDialogFragment {

    private AcceptListener mListener;

    private TextView mTxtvCancel;
    private TextView mTxtvAccept;
    private TextView mTxtvTitle;
    private MaterialEditText mEdtPassword;

    private AlertDialog mDialog;

    public ChangePasswordDialog() {}

    private void findViews(View contentView) {
        mTxtvCancel = (TextView) contentView.findViewById(R.id.txtvDialogChangePasswordCancel);
        mTxtvAccept = (TextView) contentView.findViewById(R.id.txtvDialogChangePasswordAccept);

        mEdtPassword = (MaterialEditText) contentView.findViewById(R.id.metDialogChangePassword);

        mTxtvTitle = (TextView) contentView.findViewById(R.id.txtvDialogChangePasswordTitle);
    }

    private void setTypeface() {
        mTxtvTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvAccept.setTypeface(RobotoMedium.getTypeface());
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mEdtPassword.setTypeface(RobotoRegular.getTypeface());
    }

    private void setListeners() {
        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mTxtvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = FenrolixApplication.loadStringFromSettings("profile_password");

                // An exact, case-sensitive comparison of the stored value with the typed text. The
                // dialog is dismissed before onAccept runs, so the listener acts while the dialog
                // is already closing.
                if (password.equals(mEdtPassword.getText().toString())) {
                    mDialog.dismiss();
                    mListener.onAccept();
                }
                else {
                    // The toast uses the application context rather than the dialog's activity.
                    Toast.makeText(FenrolixApplication.getAppContext(),
                            FenrolixApplication.getAppContext().getResources().getString(R.string.change_password_incorrect),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static ChangePasswordDialog getDialog(AcceptListener listener) {
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.mListener = listener;

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_change_password, null, false);

        findViews(contentView);
        setTypeface();
        setListeners();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(contentView);
        mDialog = dialogBuilder.create();

        // Clearing these flags lets the edit text inside the custom-view AlertDialog take focus
        // and raise the keyboard. The soft input mode set below asks for the keyboard to open as
        // soon as the dialog appears.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return mDialog;
    }
}
