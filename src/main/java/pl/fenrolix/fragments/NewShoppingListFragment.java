/*
 * Lets the user pick days of the coming week and a number of people, then sends the stored recipes
 * and snacks for those days to the server as a new shopping list. onViewCreated builds seven
 * checkable day rows, each tagged with its date, and shows the current people choice. The menu's
 * create button first checks that at least one row is selected. loadItems then reads the selected
 * tags on the main thread, builds the JSON body from the local database in the background and
 * hands it to sendRequest. On success the back stack is cleared and the returned list is shown.
 * mActivity is null after detach, and the asynchronous callbacks check it before touching the
 * screen.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.ShoppingListItems;
import pl.fenrolix.dialogs.ChangePeopleDialog;
import pl.fenrolix.dialogs.ShoppingSuccessDialog;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.ChangePeopleListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.model.ShoppingData;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class NewShoppingListFragment extends RoboEventFragment {

    // Widoki
    @InjectView(R.id.txtvNewShoppingTitle)
    private TextView mTxtvTitle;
    @InjectView(R.id.txtvNewShoppingInfo)
    private TextView mTxtvInfo;
    @InjectView(R.id.txtvShoppingNewPeople)
    private TextView mTxtvPeople;
    @InjectView(R.id.llShoppingNewDays)
    private LinearLayout mLlDays;
    @InjectView(R.id.rlShoppingNewPeople)
    private RelativeLayout mRlPeople;

    // Zmienne
    private ArrayList<String> mSelectedDays = new ArrayList<>(); // Przechowuje zaznaczone dni
    /**
     * Set only in onAttach when the host is a MainActivity and cleared in onDetach; the
     * asynchronous callbacks test it for null before using it.
     */
    private MainActivity mActivity;
    /**
     * Index into the shopping_list_people array, starting at 0; the portion count sent is this
     * index plus one, so index 0 means one portion.
     */
    private int mCurrentPersons;

    /**
     * Metoda dodająca "0" przed miesiące i dni
     *
     * @param date liczba do zdublowania
     * @return zdublowaną date
     */
    private String getDoubleInt(int date) {
        // Only values below 10 get the leading zero: 7 becomes "07" and 12 stays "12", which gives
        // the two-digit month and day in the date tag that setDays builds.
        if (date < 10) {
            return "0" + date;
        } else {
            return date + "";
        }
    }

    /**
     * Metoda ustawiająca dane o ilości osób
     */
    private void setPersons() {
        String[] values = getResources().getStringArray(R.array.shopping_list_people);
        // mCurrentPersons is used directly as the array index, so it must stay within the array's
        // bounds.
        mTxtvPeople.setText(values[mCurrentPersons]);
    }

    /**
     * Metoda ustawiąca kliknięcia
     */
    private void setListeners() {
        mRlPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current value and reports the new one back; the callback
                // stores it and refreshes the label, and loadItems later reads that stored value.
                ChangePeopleDialog dialog = ChangePeopleDialog.getDialog(mCurrentPersons, new ChangePeopleListener() {
                    @Override
                    public void onValueChange(int people) {
                        mCurrentPersons = people;
                        setPersons();
                    }
                });

                // Shown through the host's support fragment manager, so mActivity must be attached
                // when the row is clicked.
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Metoda ustawiąca fonty
     */
    private void setFonts() {
        mTxtvTitle.setTypeface(RobotoMedium.getTypeface());
        mTxtvInfo.setTypeface(RobotoMedium.getTypeface());
    }

    /**
     * Metoda dodająca widoki z dniami
     */
    private void setDays() {
        // Starts from today, so the rows cover today and the following six days; Calendar.add
        // handles the move into a new month or year.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // Calendar.MONTH counts from 0, hence the +1. The yyyy-MM-dd string becomes the row
            // tag and is later matched exactly against the forDay of stored shopping items.
            String date = calendar.get(Calendar.YEAR) + "-" + getDoubleInt(calendar.get(Calendar.MONTH) + 1) + "-" + getDoubleInt(calendar.get(Calendar.DAY_OF_MONTH));
            mLlDays.addView(getLayout(date, calendar.get(Calendar.DAY_OF_WEEK)));

            // Zwiekszamy na kolejny dzień
            calendar.add(Calendar.DATE, 1);
        }
        // The rows were just created unselected, so the selection list starts empty as well.
        mSelectedDays.clear();
    }

    /**
     * Metoda zwracająca layout z danymi
     *
     * @param date format daty: yyyy-mm-dd
     * @param day dzień tygodnia z Calendar.DAY_OF_WEEK
     * @return layout z danymi
     */
    private RelativeLayout getLayout(String date, int day) {
        // The row is the unit of selection: loadItems and isAnySelectedDay read its tag (the date)
        // and its selected state, not the checkbox.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.row_shopping_day, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);

        layout.setTag(date);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking anywhere on the row flips the checkbox and copies the new state onto
                // the row.
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                layout.setSelected(checked);
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tap on the checkbox itself does not go through the row's listener, so this
                // listener copies the checked state onto the parent row; the instanceof test also
                // rejects a null parent.
                ViewParent parent = buttonView.getParent();
                if (parent != null
                        && parent instanceof RelativeLayout) {
                    ((RelativeLayout) parent).setSelected(isChecked);
                }
            }
        });
        checkBox.setTypeface(RobotoMedium.getTypeface());

        String[] values = date.split("-"); // Rozbijamy date
        String[] week = mActivity.getResources().getStringArray(R.array.copy_meal_week); // Pobieramy dni tygodnia
        String[] months = mActivity.getResources().getStringArray(R.array.calendar_month); // Pobieramy miesiace

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the week array must start with
        // Sunday. The month text "03" parses to 3 and picks months[2]. The label reads as weekday,
        // day, month name and year.
        checkBox.setText(week[day - 1] + ", " + values[2] + " " + months[Integer.parseInt(values[1]) - 1] + " " + values[0]);

        return layout;
    }

    /**
     * Metoda zwracajaca element z listy
     * @param forDay data dnia
     * @param items lista elementow
     * @return element dla danego dnia albo null
     */
    private ShoppingListItems getItem(String forDay, List<ShoppingListItems> items) {
        // Returns the first item whose forDay equals the date string exactly, or null when nothing
        // is stored for that day.
        for (ShoppingListItems item : items) {
            if (item.getForDay().equals(forDay)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Metoda pobierająca przepisy z danego listy i wysylajaca ja na serwer
     */
    private void loadItems() {
        AsyncTask<Void, Void, JSONObject> loader = new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // Pobieramy wybrane dni
                mSelectedDays.clear();
                // Runs on the main thread before doInBackground, so the views are read here and
                // only the list of date strings is used off the main thread.
                int childs = mLlDays.getChildCount();
                for (int i = 0; i < childs; i++) {
                    if (mLlDays.getChildAt(i).isSelected()) {
                        mSelectedDays.add((String) mLlDays.getChildAt(i).getTag());
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // The database read runs on the background thread.
                List<ShoppingListItems> items = DatabaseManager.getInstance().getShoppingListItems();

                try {
                    JSONObject data = new JSONObject();
                    JSONArray recipes = new JSONArray();
                    JSONArray snacks = new JSONArray();

                    // Selected dates with no stored item add nothing, so the body can end up with
                    // empty arrays.
                    for (String date : mSelectedDays) {
                        ShoppingListItems day = getItem(date, items);
                        if (day != null) {
                            // The recipes string is a "-"-separated list of id_portion pairs;
                            // empty pieces from a leading, trailing or doubled separator are
                            // skipped.
                            String[] idRecipes = day.getRecipes().split("-");
                            for (String s : idRecipes) {
                                if (!s.equals("")) {
                                    String[] id = s.split("_");
                                    JSONObject recipe = new JSONObject();
                                    recipe.put("recipe_id", Integer.parseInt(id[0]));
                                    int portion = Integer.parseInt(id[1]);
                                    // The portion count sent is the larger of the stored one and
                                    // the chosen people count: with mCurrentPersons 2 (3
                                    // portions), "12_2" is sent as 3 and "7_4" stays 4.
                                    int portions = mCurrentPersons + 1;

                                    if (portion <= portions) {
                                        portion = portions;
                                    }
                                    recipe.put("portions", portion);
                                    recipes.put(recipe); // Dodajemy do tablicy
                                }
                            }

                            // Snacks are stored as plain "-"-separated ids, and each one gets the
                            // chosen people count as its portions.
                            String[] idSnacks = day.getSnacks().split("-");
                            for (String s : idSnacks) {
                                if (!s.equals("")) {
                                    JSONObject snack = new JSONObject();
                                    snack.put("snack_id", Integer.parseInt(s));
                                    snack.put("portions", mCurrentPersons + 1);
                                    snacks.put(snack); // Dodajemy do tablicy
                                }
                            }
                        }
                    }

                    // The resulting body is {"snacks":[{snack_id, portions}],
                    // "recipes":[{recipe_id, portions}]}; a recipe stored on two selected days
                    // appears twice.
                    data.put("snacks", snacks);
                    data.put("recipes", recipes);

                    return data;
                } catch (JSONException e) {
                }
                // Reached only when building the JSON throws a JSONException; onPostExecute then
                // logs the failure and sends nothing.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                // Nothing is sent once the fragment is detached (mActivity is null then).
                if (mActivity == null) {
                    return;
                }
                if (object != null) {
                    sendRequest(object);
                } else {
                    Log.e(FenrolixApplication.TAG, "brak czegokolwiek");
                }
            }
        };

        loader.execute();
    }

    /**
     * Metoda wysylajaca request
     *
     * @param jsonObject dane listy zakupow
     */
    private void sendRequest(JSONObject jsonObject) {
        // Whichever callback runs while the activity is still attached hides this progress dialog.
        mActivity.showDialog();

        String url = "https://api2.app.example/api/shopping_list";
        // Volley runs both listeners on the main thread once the POST completes; each checks
        // mActivity because the fragment may have been detached in the meantime.
        JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mActivity != null) {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // The response is mapped onto ShoppingData, and its shopping list becomes the
                    // content of the next screen.
                    ShoppingData data = gson.fromJson(jsonObject.toString(), ShoppingData.class);

                    mActivity.hideDialog();
                    // The back stack is cleared before the list screen is set, so going back does
                    // not return to this form.
                    mActivity.clearBackStackToFragment();
                    mActivity.setFragment(ShoppingListFragment.getInstance(data.getShoppingList()), false);

                    ShoppingSuccessDialog dialog = new ShoppingSuccessDialog();
                    dialog.show(mActivity.getSupportFragmentManager(), "dialog");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mActivity != null) {
                    mActivity.hideDialog();

                    // A missing connection gets its own message; any other error shows the default
                    // message and logs the response body when the server sent one.
                    if (volleyError instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));

                        if (volleyError.networkResponse != null
                                && volleyError.networkResponse.data != null) {
                            Log.e(FenrolixApplication.TAG, "error: " + new String(volleyError.networkResponse.data));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        // Adding the request to the shared queue only schedules it; the results arrive through the
        // listeners above.
        FenrolixApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Metoda zwracająca czy jakikolwiek dzień został zaznaczony
     *
     * @return true - jeśli cos zaznaczyliśmy || false - jeśli nic nie zaznaczyliśmy
     */
    private boolean isAnySelectedDay() {
        // Uses the same selected-row test as onPreExecute; it runs before loading so that an empty
        // selection shows a message instead of sending a request.
        int childs = mLlDays.getChildCount();
        for (int i = 0; i < childs; i++) {
            if (mLlDays.getChildAt(i).isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Metoda ustawiajaca tytul ekranu
     */
    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.new_list));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_shopping_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setDays inflates the rows with mActivity, which onAttach has already set at this point.
        setToolbarTitle();
        setFonts();
        setListeners();
        setDays();
        setPersons();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host leaves mActivity null.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked and the create button never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item uses a custom TextView as its action view, so clicks reach the listener set on
        // that view rather than onOptionsItemSelected, and the view's own text is what the user
        // sees.
        TextView txtvSave = new TextView(mActivity);
        txtvSave.setText(getResources().getString(R.string.menu_create));
        txtvSave.setTextColor(getResources().getColor(R.color.main_green));
        txtvSave.setBackgroundResource(R.drawable.menu_drawer_bg);
        txtvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnySelectedDay()) {
                    mActivity.showToast(getResources().getString(R.string.shopping_list_empty));
                } else {
                    loadItems();
                }
            }
        });
        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        txtvSave.setPadding(padding, padding, padding * 2, padding);
        txtvSave.setTypeface(RobotoMedium.getTypeface());
        // The float overload of setTextSize takes the size in sp.
        txtvSave.setTextSize(14f);

        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save)
                .setActionView(txtvSave)
                .setShowAsAction(MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
