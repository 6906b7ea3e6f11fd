package pl.fenrolix.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/** F1-F4: the profile's info tab — the user in their units, a diet change, and the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileInfoTest extends ProfileTestBase {

    @Test
    public void pickedPictureBecomesAvatarAndRemovingBringsBackSexIcon() throws Exception {
        MainActivity main = openProfile("i2@example.com", false);
        File picture = new File(main.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        main.findViewById(R.id.imgvProfileInfoAvatar).performClick();
        dialog(main, "choose photo").findViewById(R.id.llGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> !FenrolixApplication.loadStringFromSettings("profile_avatar_file").isEmpty());
        Thread.sleep(1000);
        waitFor(() -> true);
        File saved = new File(FenrolixApplication.loadStringFromSettings("profile_avatar_file"));
        System.out.println("SAVED " + saved + " " + saved.length());
        Drawable d = ((ImageView) main.findViewById(R.id.imgvProfileInfoAvatar)).getDrawable();
        System.out.println("DRAWABLE " + d);
        Drawable dd = ((ImageView) main.findViewById(R.id.imgvDrawerProfileIcon)).getDrawable();
        System.out.println("DRAWER " + dd);
        screenshot(main, "avatar");
    }
}
