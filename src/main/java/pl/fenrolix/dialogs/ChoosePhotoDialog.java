/*
 * Offers camera, gallery and remove choices for the profile photo, and reports the choice on the
 * application event bus rather than to a listener. The camera and gallery rows share one click
 * handler, which posts a ChoosePhotoEvent whose flag is true only for the camera. Remove clears
 * both stored avatar settings before posting a RemovePhotoEvent. The remove row is hidden when
 * both settings are already empty.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.ChoosePhotoEvent;
import pl.fenrolix.events.RemovePhotoEvent;

import roboguice.fragment.RoboDialogFragment;

public class ChoosePhotoDialog extends RoboDialogFragment {

    private AlertDialog mDialog;

    private LinearLayout mLlCamera, mLlGallery, mLlRemove;

    private void findViews(View dialogView) {
        mLlCamera = (LinearLayout) dialogView.findViewById(R.id.llCamera);
        mLlGallery = (LinearLayout) dialogView.findViewById(R.id.llGallery);
        mLlRemove = (LinearLayout) dialogView.findViewById(R.id.llRemove);
    }

    private void setListeners() {
        // One handler serves both rows: the clicked view's identity decides the flag, so the
        // gallery gives false.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                FenrolixApplication.getEventBus().post(new ChoosePhotoEvent(view == mLlCamera));
            }
        };

        mLlCamera.setOnClickListener(listener);
        mLlGallery.setOnClickListener(listener);

        mLlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both keys are cleared before the event is posted, so subscribers that read the
                // settings already see no avatar.
                FenrolixApplication.saveToSettings("profile_avatar_file", "");
                FenrolixApplication.saveToSettings("profile_avatar", "");

                mDialog.dismiss();

                FenrolixApplication.getEventBus().post(new RemovePhotoEvent());
            }
        });
    }

    private void setContent() {
        String avatar = FenrolixApplication.loadStringFromSettings("profile_avatar"), avatarFile = FenrolixApplication.loadStringFromSettings("profile_avatar_file");

        // Remove stays visible if either setting holds text; only when both are null or empty is
        // it hidden.
        if (TextUtils.isEmpty(avatar) && TextUtils.isEmpty(avatarFile)) {
            mLlRemove.setVisibility(View.GONE);
        } else {
            mLlRemove.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_photo, null, false);

        findViews(dialogView);

        // Both calls use the views found just above, so they must follow findViews.
        setListeners();
        setContent();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        mDialog = dialogBuilder.create();
        // Clearing both flags makes the dialog window focusable and lets it interact with the
        // input method.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        return mDialog;
    }
}
