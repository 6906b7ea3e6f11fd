/*
 * Variant of the share dialog whose text and subject depend on the stored gender setting. onAttach
 * keeps the host as a MainActivity. onCreateDialog inflates the shared layout and calls setContent
 * to fill the title, description and gendered share strings. It then sets fonts, creates the
 * AlertDialog and wires the buttons. Share sends an ACTION_SEND intent with the bundled image,
 * mSubject and mText through the system chooser, and Cancel only closes.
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
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;

import roboguice.fragment.RoboDialogFragment;

public class ShareTargetDialog extends RoboDialogFragment {

    private TextView mTxtvDesc;
    private TextView mTxtvShare;
    private TextView mTxtvCancel;
    private TextView mTxtvTitle;

    private MainActivity mActivity;

    private AlertDialog mDialog;
    /**
     * Share text and subject, built once by setContent and read by the Share handler. Both stay
     * null until onCreateDialog runs.
     */
    private String mText;
    private String mSubject;

    private void findViews(View view) {
        this.mTxtvShare = (TextView) view.findViewById(R.id.txtvDialogShare);
        this.mTxtvCancel = (TextView) view.findViewById(R.id.txtvDialogCancel);
        this.mTxtvTitle = (TextView) view.findViewById(R.id.txtvDialogTitle);
        this.mTxtvDesc = (TextView) view.findViewById(R.id.txtvDialogDesc);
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

                // Resource path to a drawable inside this app's package, passed as the image
                // stream.
                Uri screenshotUri = Uri.parse("android.resource://" + mActivity.getPackageName() +"/drawable/share_fenrolix_day");

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, mText);

                if (screenshotUri != null) {
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                }

                // Lets the receiving app read the stream URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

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

    /**
     * Needs mActivity, which onAttach sets before onCreateDialog calls this method.
     */
    private void setContent() {
        this.mTxtvTitle.setText(this.mActivity.getResources().getString(R.string.dialog_share_target_title));
        this.mTxtvDesc.setText(this.mActivity.getResources().getString(R.string.dialog_share_target_desc));

        String isMaleString = FenrolixApplication.loadStringFromSettings("profile_is_male");

        // Male is the default. Only a stored value equal to the string "false" switches to the
        // female wording, so an empty or unexpected value gives the male text.
        boolean isMale = true;

        if (isMaleString.equals(Boolean.FALSE.toString())) {
            isMale = false;
        }

        // The gendered fragment is substituted into the format string of the base text. The
        // subject below is built the same way.
        this.mText = this.mActivity.getResources().getString(R.string.dialog_share_target_text,
                isMale ? this.getResources().getString(R.string.dialog_share_target_text_male) : this.getResources().getString(R.string.dialog_share_target_text_female));

        this.mSubject = this.mActivity.getResources().getString(R.string.dialog_share_target_subject,
                isMale ? this.getResources().getString(R.string.dialog_share_target_subject_male) : this.getResources().getString(R.string.dialog_share_target_subject_female));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_share, null, false);

        findViews(dialogView);
        setContent();
        // setFonts leaves the description in its layout typeface.
        setFonts();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        this.mDialog = builder.create();
        this.mDialog.setCancelable(true);
        this.mDialog.setCanceledOnTouchOutside(true);
        this.mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Listeners are attached after mDialog exists, since both handlers dismiss it.
        setListeners();

        return this.mDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a MainActivity.
        this.mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }
}
