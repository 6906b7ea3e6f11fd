/*
 * Shows a confirmation with a single OK button that only closes the dialog and reports nothing
 * back to the caller. onCreateDialog inflates the layout, sets the medium typeface on the title
 * and button, and builds a cancelable AlertDialog.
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

import roboguice.fragment.RoboDialogFragment;

public class ShoppingSuccessDialog extends RoboDialogFragment {
    private AlertDialog mDialog;

    @Override
    @NonNull
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_shopping_success, null, false);

        TextView txtvOk = (TextView) dialogView.findViewById(R.id.txtvOk);
        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvTitle);

        txtvTitle.setTypeface(RobotoMedium.getTypeface());
        txtvOk.setTypeface(RobotoMedium.getTypeface());

        txtvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialog is read when the button is clicked, by which time the assignment below
                // has run.
                mDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        mDialog = builder.create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Clearing these flags lets the dialog window take focus and work with the input method.
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
