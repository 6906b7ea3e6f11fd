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
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.DailyPlanListener;

import roboguice.fragment.RoboDialogFragment;

/**
 * Tells the user that today's plan can't be changed because a meal is already eaten. OK closes it
 * and reports to the listener, which may be null.
 */
public class MenuChangePlanDialog extends RoboDialogFragment {

    /**
     * Kept so the OK handler can dismiss the same dialog that onCreateDialog returned.
     */
    private AlertDialog mDialog;

    private TextView mTxtvOk;

    private boolean mIsDefaultPlan;
    private DailyPlanListener mListener;

    /**
     * isDefaultPlan tells whether the refused change was the return to the default plan. The first
     * flag is false at every call site and has no effect.
     */
    public static MenuChangePlanDialog getDialog(boolean isChangePossible, boolean isDefaultPlan, DailyPlanListener listener) {
        MenuChangePlanDialog dialog = new MenuChangePlanDialog();
        dialog.mIsDefaultPlan = isDefaultPlan;
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_change_plan, null, false);

        TextView txtvTitle = (TextView) dialogView.findViewById(R.id.txtvDialogMenuChangePlanTitle);
        TextView txtvDesc = (TextView) dialogView.findViewById(R.id.txtvDialogMenuChangePlanDesc);
        mTxtvOk = (TextView) dialogView.findViewById(R.id.txtvDialogMenuChangePlanOk);
        txtvTitle.setTypeface(RobotoMedium.getTypeface());
        txtvDesc.setTypeface(RobotoRegular.getTypeface());
        mTxtvOk.setTypeface(RobotoMedium.getTypeface());

        // Only this description depends on isDefaultPlan; the title and OK text come from the
        // layout.
        txtvDesc.setText(mIsDefaultPlan ? R.string.dialog_menu_change_plan_desc_default : R.string.dialog_menu_change_plan_desc);

        mTxtvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so onSuccess runs with it
                // already closing.
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        mDialog = builder.create();
        // A touch outside does not close it, so the user has to press OK.
        mDialog.setCanceledOnTouchOutside(false);
        // AlertDialog may set these flags when its view holds no text field. Clearing them lets
        // the window take focus and the soft keyboard.
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
