/*
 * Asks the user to confirm logging out and calls AcceptListener.onAccept when the accept label is
 * tapped; Cancel, Back or a tap outside only close the dialog. The listener lives only in a field
 * set by the getDialog factory, so onCreate dismisses any instance that has no listener before it
 * is shown.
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

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.AcceptListener;

import roboguice.fragment.RoboDialogFragment;

public class LogOutDialog extends RoboDialogFragment {

    private AlertDialog mDialog;

    private TextView mTxtvCancel;
    private TextView mTxtvAccept;

    private AcceptListener mListener;

    /**
     * Use this factory, because the listener is set only here. A dialog recreated by the system
     * has no listener and closes itself.
     */
    public static LogOutDialog getDialog(final AcceptListener listener) {
        LogOutDialog dialog = new LogOutDialog();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked in onCreate, before onCreateDialog builds any views, so an instance without a
        // listener is dismissed rather than left with an accept button that would dereference
        // null.
        if (mListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull final Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_logout, null, false);
        mTxtvCancel = (TextView) dialogView.findViewById(R.id.txtvDialogLogoutCancel);
        mTxtvAccept = (TextView) dialogView.findViewById(R.id.txtvDialogLogoutAccept);
        mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        mTxtvAccept.setTypeface(RobotoMedium.getTypeface());
        TextView textTitle = (TextView) dialogView.findViewById(R.id.txtvDialogLogoutTitle);
        textTitle.setTypeface(RobotoMedium.getTypeface());

        // The accept label comes from the logout string resource and is upper-cased using the
        // default locale.
        mTxtvAccept.setText(FenrolixApplication.getAppContext().getResources().
                getString(R.string.logout).toUpperCase());

        // Called before mDialog exists; this is fine because the handlers read mDialog only when
        // clicked.
        setListeners();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        mDialog = dialogBuilder.create();
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    private void setListener(final AcceptListener listener) {
        mListener = listener;
    }

    private void setListeners() {
        mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The dialog is dismissed before onAccept runs, so the listener acts while the dialog is
        // already closing.
        mTxtvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mListener.onAccept();
            }
        });
    }
}
