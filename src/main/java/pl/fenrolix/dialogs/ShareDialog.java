/*
 * Offers to share a fixed image and text from the app, and on Share hands an ACTION_SEND intent to
 * the system chooser. The hosting activity supplies the package name, string resources and
 * startActivity; it is cast to MainActivity in onAttach and cleared in onDetach. onCreateDialog
 * inflates the layout, sets fonts and creates the AlertDialog. Only then does it attach the click
 * handlers, which need mDialog.
 */
package pl.fenrolix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.fonts.RobotoMedium;

import roboguice.fragment.RoboDialogFragment;

public class ShareDialog extends RoboDialogFragment {

    private TextView mTxtvShare;
    private TextView mTxtvCancel;
    private TextView mTxtvTitle;

    /**
     * Set in onAttach and null after onDetach. The click handlers use it, so they must run while
     * the fragment is attached.
     */
    private MainActivity mActivity;

    private AlertDialog mDialog;

    private void findViews(View view) {
        this.mTxtvShare = (TextView) view.findViewById(R.id.txtvDialogShare);
        this.mTxtvCancel = (TextView) view.findViewById(R.id.txtvDialogCancel);
        this.mTxtvTitle = (TextView) view.findViewById(R.id.txtvDialogTitle);
    }

    private void setFonts() {
        this.mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
        this.mTxtvShare.setTypeface(RobotoMedium.getTypeface());
        this.mTxtvTitle.setTypeface(RobotoMedium.getTypeface());
    }

    private void setListeners() {
        this.mTxtvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // Points by resource path at a drawable inside this app's package. Receiving apps
                // read it through the stream extra.
                Uri screenshotUri = Uri.parse("android.resource://" + mActivity.getPackageName() +"/drawable/share_fenrolix_day");

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // The wildcard image type lets the chooser list apps that accept any image.
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.dialog_share_subject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getResources().getString(R.string.dialog_share_text));

                if (screenshotUri != null) {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                }

                // Grants the chosen app read access to the stream URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Wrapping the intent in a chooser makes the system ask which app to use, instead
                // of using a default.
                mActivity.startActivity(Intent.createChooser(sharingIntent, mActivity.getResources().getString(R.string.dialog_share_action)));
            }
        });

        this.mTxtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_share, null, false);

        findViews(dialogView);
        setFonts();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        this.mDialog = builder.create();
        this.mDialog.setCancelable(true);
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setListeners();

        return this.mDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MainActivity.
        this.mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }
}
