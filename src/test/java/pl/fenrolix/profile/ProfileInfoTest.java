/*
 * Robolectric tests of the profile's info tab, rendered with native graphics so drawables can be
 * read pixel by pixel. They check that the tab shows the account's data. A diet picked in the diet
 * dialog must end up in local settings and in the backend's user settings. A camera picture must
 * become a round avatar, and removing it must restore the placeholder icon. Last, the diet dialog
 * recreated by the system without its caller must dismiss itself.
 */
package pl.fenrolix.profile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's info tab — the user as the server has them, a diet change, and the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileInfoTest extends ProfileTestBase {

    @Test
    public void infoShowsTheUserAndAChangedDietIsSaved() throws Exception {
        MainActivity main = openProfile("i1@example.com", false);
        // The diet text appearing shows the info tab has been filled from the server.
        waitFor(() -> text(main, R.id.txtvProfileInfoDietSwitch).equals("Standard"));
        assertEquals("Ann", text(main, R.id.txtvProfileInfoName));
        assertEquals("34 years old", text(main, R.id.txtvProfileInfoAge));
        assertEquals("180 cm", text(main, R.id.txtvProfileInfoHeight));
        // The carbohydrate share is shown as a whole percentage.
        assertEquals("50%", text(main, R.id.txtvProfileInfoCarbohydrateValue));

        main.findViewById(R.id.txtvProfileInfoDietSwitch).performClick();
        Dialog dialog = dialog(main, "diet change dialog");
        RadioGroup diets = (RadioGroup) dialog.findViewById(R.id.rgDietContainer);
        // Clicks the radio button labelled "Low carb"; if none matches, nothing is picked and the
        // later wait times out.
        for (int i = 0; i < diets.getChildCount(); i++) {
            if (((CompoundButton) diets.getChildAt(i)).getText().toString().equals("Low carb")) {
                diets.getChildAt(i).performClick();
            }
        }
        dialog.findViewById(R.id.txtvDialogChangeDietSave).performClick();

        // Low carb is stored as 3, locally here and as special_diet in the backend below.
        waitFor(() -> FenrolixApplication.loadIntegerFromSettings("profile_special_diet") == 3);
        assertEquals("Low carb", text(main, R.id.txtvProfileInfoDietSwitch));
        assertEquals(3, call("GET", "/api/user/settings", "X-Access-Token", FenrolixApplication.loadUserToken(), null)
                .getJSONObject("data").getInt("special_diet"));
    }

    @Test
    public void pickedPictureBecomesRoundAvatarAndRemovingBringsBackSexIcon() throws Exception {
        MainActivity main = openProfile("i2@example.com", false);
        ImageView avatar = (ImageView) main.findViewById(R.id.imgvProfileInfoAvatar);
        avatar.performClick();
        // Choosing the camera makes the app start an activity for result, with the file to write
        // in its EXTRA_OUTPUT.
        dialog(main, "choose photo").findViewById(R.id.llCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(picture.getParentFile().isDirectory());  // the camera app writes into an existing folder
        // A 300x200 red PNG is written where the camera app would write its picture.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result is returned with RESULT_OK and no data intent, as a camera that writes to
        // EXTRA_OUTPUT does.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The centre pixel must be red, showing the picked picture is drawn; drawn() renders the
        // drawable again on each call.
        waitFor(() -> avatar.getDrawable() != null && drawn(avatar).getPixel(drawn(avatar).getWidth() / 2, drawn(avatar).getHeight() / 2) == Color.RED);
        assertEquals(picture.getAbsolutePath(), FenrolixApplication.loadStringFromSettings("profile_avatar_file"));
        // A fully transparent corner pixel shows the avatar is drawn as a round shape, not the
        // full rectangle.
        assertEquals(0, Color.alpha(drawn(avatar).getPixel(1, 1)));

        avatar.performClick();
        dialog(main, "choose photo").findViewById(R.id.llRemove).performClick();
        // Removing the picture clears the stored path to an empty string.
        waitFor(() -> FenrolixApplication.loadStringFromSettings("profile_avatar_file").isEmpty());
        Drawable icon = ((ImageView) main.findViewById(R.id.imgvDrawerProfileIcon)).getDrawable();
        // The drawer icon falls back to the male placeholder for this account.
        assertEquals(R.drawable.ic_profile_male_placeholder, shadowOf(icon).getCreatedFromResId());
    }

    private static Bitmap drawn(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Renders the drawable at its intrinsic size into an ARGB bitmap; bounds are set to that
        // size first so draw() fills the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The diet dialog, recreated by the system (as on rotation) without its caller, closes itself. */
    @Test
    public void dietDialogRecreatedBySystemClosesItself() throws Exception {
        MainActivity main = openProfile("i3@example.com", false);
        waitFor(() -> text(main, R.id.txtvProfileInfoDietSwitch).equals("Standard"));
        main.findViewById(R.id.txtvProfileInfoDietSwitch).performClick();
        dialog(main, "diet change dialog");
        // Recreating the activity while the dialog is shown makes the system restore the dialog
        // fragment without its caller.
        controller.recreate();
        // The test passes once no fragment with the dialog's tag remains.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("diet change dialog") == null);
    }
}
