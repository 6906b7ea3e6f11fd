/*
 * Displays a one-button notice and tells an AcceptListener when the user confirms. getDialog
 * stores the listener on a fresh fragment, and onCreate closes the fragment if it has none.
 * onCreateDialog inflates the layout, sets fonts and wires the OK button, whose click dismisses
 * the dialog and then calls onAccept.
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
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.AcceptListener;

import roboguice.fragment.RoboDialogFragment;

public class PremiumDialog extends RoboDialogFragment {
    private TextView mTxtvOk;

    private AcceptListener mListener;
    private AlertDialog mDialog;


    /**
     * Sets the OK label's typeface as soon as the view is found. findViews must run before
     * setListeners, which uses mTxtvOk.
     */
    private void findViews(View view) {
        this.mTxtvOk = (TextView) view.findViewById(R.id.txtvDialogPremiumOk);
        this.mTxtvOk.setTypeface(RobotoMedium.getTypeface());
    }

    private void setListeners() {
        this.mTxtvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The listener is called without a null check, so getDialog must receive a
                // non-null listener; a fragment recreated without it closes itself in onCreate.
                mListener.onAccept();
            }
        });
    }

    /**
     * The listener lives only in a field, not in the arguments, so it does not survive recreation
     * by the system.
     */
    public static PremiumDialog getDialog( AcceptListener listener) {
        PremiumDialog fragment = new PremiumDialog();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without its listener, the dialog closes itself.
        if (mListener == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_premium, null, false);

        findViews(dialogView);
        setListeners();

        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvDialogPremiumTitle);
        txtvTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        this.mDialog = builder.create();
        // Back press and taps outside close the dialog without calling the listener. Only OK
        // reaches onAccept.
        this.mDialog.setCancelable(true);
        this.mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the dialog window take focus and work with the input method.
        this.mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return this.mDialog;
    }
}
