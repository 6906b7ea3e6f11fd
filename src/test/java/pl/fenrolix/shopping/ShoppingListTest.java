package pl.fenrolix.shopping;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import pl.fenrolix.AppTestBase;
import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.fragments.NewShoppingListFragment;
import pl.fenrolix.fragments.ShoppingListFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShoppingListTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        createAccountAndLogIn("shop@example.com");
        FenrolixApplication.saveToSettings("guide_dashboard", "true");
        FenrolixApplication.saveToSettings("guide_shopping_list", "true");
        String token = FenrolixApplication.loadUserToken();
        backend.makePaid(token);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        call("POST", "/api/scenarios/meals/swap", "X-Access-Token", token, "{\"meal_id\":8,\"meal_type\":\"lunch\",\"for_day\":\"" + tomorrow + "\"}");
        call("POST", "/api/scenarios/meals/swap", "X-Access-Token", token, "{\"meal_id\":5,\"meal_type\":\"dinner\",\"for_day\":\"" + tomorrow + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DatabaseManager.getInstance().getShoppingListItems().size() == 7);
        System.out.println("DB " + DatabaseManager.getInstance().getShoppingListItems().get(1).getRecipes());
        waitFor(() -> main.findViewById(R.id.imgvDrawerListLock).getVisibility() == View.GONE);
        main.findViewById(R.id.rlDrawerShoppingList).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewShoppingListFragment);
        LinearLayout days = (LinearLayout) main.findViewById(R.id.llShoppingNewDays);
        days.getChildAt(1).performClick();
        main.findViewById(R.id.rlShoppingNewPeople).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(2);
        d.findViewById(R.id.txtvDialogChangePortionSave).performClick();
        waitFor(() -> true);
        System.out.println("NEW " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "newlist");
        for (View v : main.findViewById(R.id.toolbar).getTouchables()) {
            if (v instanceof TextView && "Create".equals(((TextView) v).getText().toString())) v.performClick();
        }
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShoppingListFragment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        System.out.println("LIST " + shownTexts(main.getWindow().getDecorView()));
        System.out.println("SERVER " + call("GET", "/api/shopping_list", "X-Access-Token", token, null));
        ShadowDialog.getLatestDialog().dismiss();
        screenshot(main, "list");
    }
}
