package pl.fenrolix.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileGalleryExploreTest extends ProfileTestBase {
    @Test
    public void gallery() throws Exception {
        MainActivity main = openProfile("g@example.com", false);
        File picture = new File(main.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView avatar = (ImageView) main.findViewById(R.id.imgvProfileInfoAvatar);
        avatar.performClick();
        dialog(main, "choose photo").findViewById(R.id.llGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> !FenrolixApplication.loadStringFromSettings("profile_avatar_file").isEmpty());
        waitFor(() -> avatar.getDrawable() != null);
        System.out.println("GALLERY OK " + FenrolixApplication.loadStringFromSettings("profile_avatar_file"));
    }
}
