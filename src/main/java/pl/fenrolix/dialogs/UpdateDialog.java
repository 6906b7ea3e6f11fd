/*
 * Asks the user about an update with OK, Cancel and a checkbox, and reports the answer to an
 * UpdateListener. getDialog stores the listener, and onCreate closes a fragment that has none.
 * onCreateDialog inflates the layout, looks up the views, sets fonts and wires both buttons.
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

import com.rey.material.widget.CheckBox;

import pl.fenrolix.R;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.UpdateListener;

import roboguice.fragment.RoboDialogFragment;

public class UpdateDialog extends RoboDialogFragment {
    private TextView mTxtvOk;
    private TextView mTxtvCancel;

    /**
     * Read only when Cancel is pressed, to decide whether onCancel is reported.
     */
    private CheckBox mCheckbox;

    private UpdateListener mListener;
    private AlertDialog mDialog;

    private void findViews(View view) {
        this.mTxtvOk = (TextView) view.findViewById(R.id.txtvDialogPremiumOk);
        this.mTxtvCancel = (TextView) view.findViewById(R.id.txtvDialogPremiumCancel);
        this.mCheckbox = (CheckBox) view.findViewById(R.id.cbUpdate);

        this.mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        this.mTxtvOk.setTypeface(RobotoMedium.getTypeface());
    }

    private void setListeners() {
        this.mTxtvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Called without a null check, so a listener must be supplied through getDialog; a
                // fragment recreated without it closes itself in onCreate.
                mListener.onUpdate();
            }
        });

        this.mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // Cancel calls onCancel only when the box is ticked. When it is unticked, or on
                // back press or an outside tap, the listener hears nothing.
                if (mCheckbox.isChecked()) {
                    mListener.onCancel();
                }
            }
        });

    }

    /**
     * The listener is kept only in a field and not in the arguments.
     */
    public static UpdateDialog getDialog(UpdateListener listener) {
        UpdateDialog fragment = new UpdateDialog();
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
        View dialogView = inflater.inflate(R.layout.dialog_update, null, false);

        // findViews also sets the button typefaces, and it must run before setListeners, which
        // uses those views.
        findViews(dialogView);
        setListeners();

        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvDialogPremiumTitle);
        txtvTitle.setTypeface(RobotoMedium.getTypeface());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        this.mDialog = builder.create();
        this.mDialog.setCancelable(true);
        this.mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the window take focus and work with the input method.
        this.mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return this.mDialog;
    }
}
