/*
 * Shows a shopping list split into up to seven category tabs and lets the user tick items as
 * bought. The list comes from the factory argument, else from AppCache, else from a GET request.
 * prepare shows only the categories the list contains, fills mCategoriesMap and each tab's tick,
 * then clicks the first visible tab. A tab click fades the header and list and rebinds the adapter
 * through refresh; a row click sends a POST through purchase and updates the item's flag when it
 * succeeds. onDestroy writes the possibly edited list back to AppCache, so the next start can skip
 * the network.
 */
package pl.fenrolix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.fonts.RobotoBold;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.UnitType;
import pl.fenrolix.net.model.ShoppingCategory;
import pl.fenrolix.net.model.ShoppingData;
import pl.fenrolix.net.model.ShoppingIngredient;
import pl.fenrolix.net.model.ShoppingList;
import pl.fenrolix.net.requests.IngredientRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.views.CustomTypefaceSpan;

import roboguice.inject.InjectView;

/**
 * Fragment that owns the category tabs, the ingredient list and both network calls; all of its
 * state lives in instance fields and is rebuilt by startFragment.
 */
public class ShoppingListFragment extends RoboEventFragment {

    /**
     * Count of category children scanned in mLlCategories by prepare and saveToCache; it must
     * match the seven tabs that setTags numbers 1 to 7.
     */
    private static final int CATEGORIES_NUMBER = 7;

    /**
     * Category ids, compared with ShoppingCategory.getId() and also stored as the tabs' view tags,
     * so one value identifies both a server category and its tab.
     */
    private static final int ITEMS_IN_FRIDGE = 1;
    private static final int ITEMS_FRUITS = 2;
    private static final int ITEMS_WHEAT = 3;
    private static final int ITEMS_DAIRY = 4;
    private static final int ITEMS_MEAT = 5;
    private static final int ITEMS_DRINKS = 6;
    private static final int ITEMS_OTHERS = 7;

    /**
     * HTTP status the list request treats as "user has no list yet".
     */
    private static final int NO_SHOPPING_LIST = 404;

    /**
     * Category id to ingredient array, filled by prepare; refresh, purchase and saveToCache all
     * read it, and mCurrentIngredients points at one of these same arrays.
     */
    private HashMap<Integer, ShoppingIngredient[]> mCategoriesMap = new HashMap<>();
    /**
     * Tab layout to its "all bought" tick, used by checkCurrent; filled by setTicks, which must
     * run before prepare.
     */
    private HashMap<RelativeLayout, ImageView> mTicks = new HashMap<>();

    @InjectView(R.id.rlShoppingFridge)
    private RelativeLayout mRlFridge;
    @InjectView(R.id.rlShoppingFruits)
    private RelativeLayout mRlFruits;
    @InjectView(R.id.rlShoppingWheat)
    private RelativeLayout mRlWheat;
    @InjectView(R.id.rlShoppingDairy)
    private RelativeLayout mRlDairy;
    @InjectView(R.id.rlShoppingMeat)
    private RelativeLayout mRlMeat;
    @InjectView(R.id.rlShoppingDrinks)
    private RelativeLayout mRlDrinks;
    @InjectView(R.id.rlShoppingOthers)
    private RelativeLayout mRlOthers;

    @InjectView(R.id.imgvShoppingFridgeBought)
    private ImageView mImgvFridgeThick;
    @InjectView(R.id.imgvShoppingFruitsBought)
    private ImageView mImgvFruitsThick;
    @InjectView(R.id.imgvShoppingWheatBought)
    private ImageView mImgvWheatThick;
    @InjectView(R.id.imgvShoppingDairyBought)
    private ImageView mImgvDairyThick;
    @InjectView(R.id.imgvShoppingMeatBought)
    private ImageView mImgvMeatThick;
    @InjectView(R.id.imgvShoppingDrinksBought)
    private ImageView mImgvDrinksThick;
    @InjectView(R.id.imgvShoppingOtherBought)
    private ImageView mImgvOtherThick;

    /**
     * Tab whose ingredients are listed; its tag tells purchase which category a row belongs to.
     */
    private View mCurrentSelected;
    private View mLastSelected;

    @InjectView(R.id.imgvShoppingMain)
    private ImageView mImgvMain;
    @InjectView(R.id.txtvShoppingMain)
    private TextView mTxtvMain;
    @InjectView(R.id.lvShopping)
    private ListView mListView;
    @InjectView(R.id.llShoppingCategories)
    private LinearLayout mLlCategories;

    private MainActivity mActivity;
    private ShoppingList mData;
    /**
     * Array shown by the adapter, taken from mCategoriesMap in refresh, so changing an element
     * here also changes the map entry.
     */
    private ShoppingIngredient[] mCurrentIngredients;
    /**
     * Set while a fade runs and cleared when the fade-in ends; tab clicks are ignored meanwhile.
     */
    private boolean mIsListAnimated;
    private ShoppingListAdapter mAdapter;
    /**
     * Set when the guide screen is launched, so onStart starts the fragment once afterwards.
     */
    private boolean mIsGuide;

    /**
     * The list is kept only in a field, not in an arguments bundle, so a fragment built without it
     * starts with mData null and startFragment falls back to the cache and then to the network.
     */
    public static ShoppingListFragment getInstance(ShoppingList data) {
        ShoppingListFragment fragment = new ShoppingListFragment();
        fragment.mData = data;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Links each tab to its tick image for checkCurrent.
     */
    private void setTicks() {
        mTicks.put(mRlFridge, mImgvFridgeThick);
        mTicks.put(mRlDairy, mImgvDairyThick);
        mTicks.put(mRlDrinks, mImgvDrinksThick);
        mTicks.put(mRlFruits, mImgvFruitsThick);
        mTicks.put(mRlMeat, mImgvMeatThick);
        mTicks.put(mRlOthers, mImgvOtherThick);
        mTicks.put(mRlWheat, mImgvWheatThick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty "guide_shopping_list" setting means the guide was never seen, so it is shown
        // first and the fragment's setup is left to onStart.
        if (TextUtils.isEmpty(FenrolixApplication.loadStringFromSettings("guide_shopping_list"))) {
            Intent intent = new Intent(mActivity, GuideActivity.class);
            intent.putExtra("guide_type", GuideActivity.GuideType.SHOPPING_LIST.getName());
            startActivity(intent);
            mIsGuide = true;
        } else {
            startFragment();
        }
    }

    // Fades the header and list out, runs the given action, then fades them back in.
    private void animateAlphaList(final Runnable runnable) {
        // Raised before anything starts so a second tab click during either fade is rejected by
        // the click listener.
        mIsListAnimated = true;

        int duration = 200;

        ObjectAnimator alpha1Icon = ObjectAnimator.ofFloat(mImgvMain, "alpha", 0, 1);
        alpha1Icon.setDuration(duration);
        ObjectAnimator alpha1Text = ObjectAnimator.ofFloat(mTxtvMain, "alpha", 0, 1);
        alpha1Text.setDuration(duration);
        ObjectAnimator alpha1List = ObjectAnimator.ofFloat(mListView, "alpha", 0, 1);
        alpha1List.setDuration(duration);

        // Fade-in set; only its end clears mIsListAnimated, so clicks stay blocked for both
        // phases, about 400 ms in total.
        final AnimatorSet in = new AnimatorSet();
        in.playTogether(alpha1Icon, alpha1Text, alpha1List);
        in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsListAnimated = false;
            }
        });

        ObjectAnimator alpha0Icon = ObjectAnimator.ofFloat(mImgvMain, "alpha", 1, 0);
        alpha0Icon.setDuration(duration);
        ObjectAnimator alpha0Text = ObjectAnimator.ofFloat(mTxtvMain, "alpha", 1, 0);
        alpha0Text.setDuration(duration);
        ObjectAnimator alpha0List = ObjectAnimator.ofFloat(mListView, "alpha", 1, 0);
        alpha0List.setDuration(duration);

        AnimatorSet out = new AnimatorSet();
        out.playTogether(alpha0Icon, alpha0Text, alpha0List);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade-in starts before the action runs; the tab listener's action only posts
                // the rebind, so the new data is bound once the views are already fading back in.
                in.start();
                runnable.run();
            }
        });
        out.start();
    }

    /**
     * Tags are the category ids; refresh casts them back to int, and setVisibility and saveToCache
     * look the map up by them.
     */
    private void setTags() {
        mRlFridge.setTag(ITEMS_IN_FRIDGE);
        mRlFruits.setTag(ITEMS_FRUITS);
        mRlWheat.setTag(ITEMS_WHEAT);
        mRlDairy.setTag(ITEMS_DAIRY);
        mRlMeat.setTag(ITEMS_MEAT);
        mRlDrinks.setTag(ITEMS_DRINKS);
        mRlOthers.setTag(ITEMS_OTHERS);
    }

    /**
     * One shared listener for all seven tabs; it identifies the tab only by the clicked view's
     * tag.
     */
    private void setListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Clicking the selected tab again, or any tab during a fade, does nothing.
                if (!mIsListAnimated && view != mCurrentSelected) {
                    // Moves the selected state from the previous tab to the new one; on the first
                    // click there is no previous tab, hence the null check.
                    mLastSelected = mCurrentSelected;
                    if (mLastSelected != null) {
                        mLastSelected.setSelected(false);
                    }
                    mCurrentSelected = view;
                    mCurrentSelected.setSelected(true);
                    animateAlphaList(new Runnable() {
                        @Override
                        public void run() {
                            // Posting puts refresh into a later main-looper message instead of
                            // running it inside the animator's end callback.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refresh((int) view.getTag());
                                }
                            });
                        }
                    });
                }
            }
        };

        mRlFridge.setOnClickListener(listener);
        mRlDairy.setOnClickListener(listener);
        mRlDrinks.setOnClickListener(listener);
        mRlFruits.setOnClickListener(listener);
        mRlMeat.setOnClickListener(listener);
        mRlOthers.setOnClickListener(listener);
        mRlWheat.setOnClickListener(listener);

    }

    /**
     * Rebinds the list to the given category and sets the header icon and title; an id outside 1
     * to 7 leaves the header unchanged.
     */
    private void refresh(int id) {
        // A fresh adapter is built for each category, because the adapter keeps the array it was
        // created with.
        mCurrentIngredients = mCategoriesMap.get(id);
        setAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        switch (id) {
            case ITEMS_IN_FRIDGE:
                update(R.drawable.ic_shoplist_fridge_normal, R.string.shopping_kitchen);
                break;
            case ITEMS_FRUITS:
                update(R.drawable.ic_shoplist_fruits_normal, R.string.shopping_fruits_vegetables);
                break;
            case ITEMS_WHEAT:
                update(R.drawable.ic_shoplist_wheat_normal, R.string.shopping_pastas_corns);
                break;
            case ITEMS_DAIRY:
                update(R.drawable.ic_shoplist_dairy_normal, R.string.shopping_dairy);
                break;
            case ITEMS_MEAT:
                update(R.drawable.ic_shoplist_meat_normal, R.string.shopping_meat);
                break;
            case ITEMS_DRINKS:
                update(R.drawable.ic_shoplist_drinks_normal, R.string.shopping_drink_alcohol);
                break;
            case ITEMS_OTHERS:
                update(R.drawable.ic_shoplist_other_normal, R.string.shopping_others);
                break;
        }
    }

    /**
     * Skipped once onDetach has cleared mActivity, since getResources needs an attached fragment.
     */
    private void update(int icon, int title) {
        if (mActivity != null) {
            mTxtvMain.setText(getResources().getString(title));
            mImgvMain.setImageResource(icon);
        }
    }

    /**
     * Returns the first category in mData with the given id, or null when the list has no such
     * category, which hides that tab.
     */
    @Nullable
    private ShoppingIngredient[] getIngredients(int categoryId) {
        for (ShoppingCategory category : mData.getCategories()) {
            if (category.getId() == categoryId) {
                return category.getIngredients();
            }
        }
        return null;
    }

    /**
     * Runs on every start, but the flag limits startFragment to once after the guide was launched.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(mIsGuide) {
            mIsGuide = false;
            startFragment();
        }
    }

    /**
     * Shows the tab's tick only when every ingredient is purchased; an empty array also counts as
     * all bought.
     */
    private void checkCurrent(ShoppingIngredient[] ingredients, View category) {
        boolean bought = true;
        for (ShoppingIngredient current : ingredients) {
            if (!current.isPurchased()) {
                bought = false;
                break;
            }
        }
        if (bought) {
            mTicks.get(category).setVisibility(View.VISIBLE);
        } else {
            mTicks.get(category).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the tab and stores its ingredients when mData has that category, otherwise removes the
     * tab from the layout with GONE.
     */
    private void setVisibility(RelativeLayout layout, int categoryId) {
        ShoppingIngredient[] ingredients = getIngredients(categoryId);
        if (ingredients != null) {
            layout.setVisibility(View.VISIBLE);
            mCategoriesMap.put(categoryId, ingredients);

            // The map is read back by the tab's tag, an Integer equal to categoryId after setTags,
            // so this is the array stored just above.
            checkCurrent(mCategoriesMap.get(layout.getTag()), layout);

        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the map from mData, shows or hides each tab, then selects the first visible tab as
     * though the user had clicked it.
     */
    private void prepare() {
        // Clearing first drops categories left over from an earlier list.
        mCategoriesMap.clear();

        setVisibility(mRlFridge, ITEMS_IN_FRIDGE);
        setVisibility(mRlFruits, ITEMS_FRUITS);
        setVisibility(mRlWheat, ITEMS_WHEAT);
        setVisibility(mRlDairy, ITEMS_DAIRY);
        setVisibility(mRlMeat, ITEMS_MEAT);
        setVisibility(mRlDrinks, ITEMS_DRINKS);
        setVisibility(mRlOthers, ITEMS_OTHERS);

        // Assumes the first seven children of mLlCategories are the tabs in layout order. For a
        // list with only meat and drinks, children 0 to 3 are GONE, so the meat tab is clicked. If
        // no tab is visible, nothing is selected and the list stays empty.
        for (int i = 0; i < CATEGORIES_NUMBER; i++) {
            if (mLlCategories.getChildAt(i).getVisibility() == View.VISIBLE) {
                mLlCategories.getChildAt(i).performClick();
                break;
            }
        }
    }

    /**
     * Uses the application context rather than the activity, so the adapter holds no reference to
     * the activity.
     */
    private void setAdapter() {
        mAdapter = new ShoppingListAdapter(FenrolixApplication.getAppContext(),
                R.layout.row_shopping, mCurrentIngredients);
    }

    /**
     * Loads the user's current list from the server while the activity's dialog is shown.
     */
    private void sendRequest() {
        mActivity.showDialog();

        JsonRequest objectRequest = new JsonRequest(Request.Method.GET,
                "https://api.grocerylist.example/api/shopping_list", null, new Response.Listener<JSONObject>() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(JSONObject response) {

                    // Callbacks can arrive after onDetach; with mActivity null the response is
                    // dropped and the dialog is left to the activity.
                    if(mActivity != null) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        // The body is a wrapper parsed by Gson into ShoppingData; only its
                        // shopping list is kept.
                        ShoppingData data = gson.fromJson(response.toString(), ShoppingData.class);
                        mData = data.getShoppingList();

                        mActivity.hideDialog();

                        prepare();
                    }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No connection gives a network toast; the no-list status replaces the back stack
                // with NewShoppingListFragment; any other failure gives a generic toast and logs
                // the body when one exists.
                if(mActivity != null) {
                    mActivity.hideDialog();
                    if(error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        if(error.networkResponse != null && error.networkResponse.statusCode == NO_SHOPPING_LIST) {
                            mActivity.clearBackStackToFragment();
                            mActivity.setFragment(new NewShoppingListFragment(), false);
                        } else {
                            mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                            if(error.networkResponse != null && error.networkResponse.data != null) {
                                Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                            }
                        }
                    }
                }
            }
        }) {
            // Both requests send the stored user token and the device time from DateUtils as
            // headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                return headers;
            }
        };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Sets one item's purchased state on the server. position is its index in the category array,
     * id is the item's shopping id, and tag is the category shown when the row was clicked, so the
     * result is applied even if the user switched tabs meanwhile.
     */
    private void  purchase(final int position, final boolean isPurchased, int id, final int tag) {
        // The path holds the list id and the item id, both formatted with %d; the body comes from
        // IngredientRequest.getJson with the new state.
        JsonRequest objectRequest = new JsonRequest(Request.Method.POST,
                String.format("https://api.grocerylist.example/api/shopping_list/%d/shopping_list_item/%d",
                        mData.getId(), id),
                IngredientRequest.getJson(isPurchased, mActivity), new Response.Listener<JSONObject>() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(JSONObject response) {
                if(mActivity != null) {
                    // If the category is still on screen, the shared array is updated and redrawn,
                    // and the tab tick is checked again.
                    if((int) mCurrentSelected.getTag() == tag) {
                        mCurrentIngredients[position].setPurchased(isPurchased);

                        mAdapter.notifyDataSetChanged();
                        checkCurrent(mCurrentIngredients, mCurrentSelected);
                    } else {
                        // The category is no longer shown, so only its stored array is changed;
                        // the next refresh of that tab shows the new state.
                        mCategoriesMap.get(tag)[position].setPurchased(isPurchased);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mActivity != null) {
                    // On failure the flag is left as it was; redrawing makes getView hide the
                    // row's progress bar and show its unchanged tick again.
                    mAdapter.notifyDataSetChanged();
                    if(error instanceof NoConnectionError) {
                        mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                    } else {
                        mActivity.showToast(getResources().getString(R.string.register_data_error_default));
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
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

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Rebuilds a ShoppingList from the tabs and the map, whose arrays hold any purchase changes,
     * and keeps the original id and timestamp.
     */
    private void saveToCache() {

        if(mData != null) {

            List<Integer> categoriesList = new ArrayList<>();

            // Visible tabs are taken in layout order. With fridge and meat visible, categoriesList
            // is [1, 5] and the cached list has two categories with those ids.
            for (int i = 0; i < CATEGORIES_NUMBER; i++) {
                if (mLlCategories.getChildAt(i).getVisibility() == View.VISIBLE) {
                    categoriesList.add((int) mLlCategories.getChildAt(i).getTag());
                }
            }
            ShoppingCategory[] categoriesArray = new ShoppingCategory[categoriesList.size()];
            for (int i = 0; i < categoriesArray.length; i++) {
                int categoryId = categoriesList.get(i);
                categoriesArray[i] = new ShoppingCategory(categoryId, mCategoriesMap.get(categoryId));
            }
            AppCache.getInstance().setShoppingList(
                    new ShoppingList(categoriesArray, mData.getId(), mData.getTimestamp()));
        }
    }

    private void setToolbarTitle() {
        mActivity.setTitle(getResources().getString(R.string.menu_shopping_list));
    }

    /**
     * Order matters: tags come before listeners and prepare because refresh and setVisibility read
     * them, and ticks must be linked before prepare calls checkCurrent.
     */
    private void startFragment() {
        setToolbarTitle();
        setTags();
        setListeners();
        setTicks();

        // A list passed to getInstance wins; otherwise the cached list is used, and the network
        // only when neither exists.
        if(mData != null) {
            prepare();
        } else {
            mData = AppCache.getInstance().getShoppingList();
            if(mData == null) {
                sendRequest();
            } else {
                prepare();
            }
        }
    }

    /**
     * The menu item uses a styled TextView as its action view, and a tap on it opens
     * NewShoppingListFragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        TextView textView = new TextView(mActivity);
        textView.setText(getResources().getString(R.string.menu_new));
        textView.setTextColor(getResources().getColor(R.color.main_green));
        textView.setBackgroundResource(R.drawable.menu_drawer_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setFragment(new NewShoppingListFragment(), true);
            }
        });
        // The right padding is twice the default padding.
        int padding = (int) getResources().getDimension(R.dimen.padding_default);
        textView.setPadding(padding, padding, padding * 2, padding);
        textView.setTypeface(RobotoMedium.getTypeface());
        textView.setTextSize(14f);

        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save).setActionView(textView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * mActivity stays null for any other host activity, and every callback guarded by it then does
     * nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    /**
     * Runs before super so the cache is written while mData and the tab views are still held.
     */
    @Override
    public void onDestroy() {
        saveToCache();
        super.onDestroy();
    }

    /**
     * Clearing the reference is what makes the request callbacks and update skip their work after
     * detachment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Binds one category's ingredients to rows showing name, amount and unit, with a tick and
     * strike-through for bought items.
     */
    class ShoppingListAdapter extends ArrayAdapter<ShoppingIngredient> {

        private final Context mContext;
        private final ShoppingIngredient[] mData;
        private final int mLayout;
        /**
         * Read once from the "profile_units" setting; METRIC gives whole numbers, any other value
         * gives one decimal.
         */
        private boolean mIsMetric;

        public ShoppingListAdapter(Context context, int resource, ShoppingIngredient[] objects) {
            super(context, resource, objects);
            mContext = context;
            this.mData = objects;
            mLayout = resource;

            // The setting is compared against METRIC's name, so any other stored value is treated
            // as non-metric.
            mIsMetric = FenrolixApplication.loadStringFromSettings("profile_units")
                    .equals(UnitType.METRIC.getName());
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled; the holder stored in the row's tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mLayout, parent, false);
                holder = new ViewHolder();
                holder.txtvName = (TextView) convertView.findViewById(R.id.txtvName);
                holder.imgvTick = (ImageView) convertView.findViewById(R.id.imgvTick);
                holder.pbLoad = (ProgressBar) convertView.findViewById(R.id.pbLoad);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The adapter reads its own array, which is the same array purchase updates before
            // calling notifyDataSetChanged.
            final ShoppingIngredient current = mData[position];
            final ViewHolder finalHolder = holder;

            String name = current.getName();
            // Built as name, space, amount, space, unit. For "Milk", 1.5 and "l": metric gives
            // "Milk 2 l" after rounding, and otherwise "Milk 1.5 l", using the default locale's
            // decimal separator.
            Spannable input = new SpannableString(
                    name + " " +
                            (mIsMetric ? Math.round(current.getValue())
                                    : String.format("%.1f", current.getValue())) +
                            " " + current.getUnit());
            // The name is bold and the rest, from the space after it, is regular.
            input.setSpan(new CustomTypefaceSpan("sans-serif", RobotoBold.getTypeface()),
                    0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            input.setSpan(new CustomTypefaceSpan("sans-serif", RobotoRegular.getTypeface()),
                    name.length(), input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.txtvName.setText(input);
            // Strike-through is set or cleared with bit operations so that a recycled row does not
            // keep the previous item's flag.
            if (current.isPurchased()) {
                holder.imgvTick.setSelected(true);
                holder.txtvName.setPaintFlags(holder.txtvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.imgvTick.setSelected(false);
                holder.txtvName.setPaintFlags(holder.txtvName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Every bind resets the loading state, which ends the progress shown by a click once
            // the list is redrawn.
            holder.pbLoad.setVisibility(View.INVISIBLE);
            holder.imgvTick.setVisibility(View.VISIBLE);

            // A click shows progress in place of the tick and asks the server for the opposite of
            // the current state, tagged with the shown category.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.pbLoad.setVisibility(View.VISIBLE);
                    finalHolder.imgvTick.setVisibility(View.INVISIBLE);
                    // The flag itself changes only in purchase's success callback, not here.
                    purchase(position, !current.isPurchased(), current.getShoppingId(), (int) mCurrentSelected.getTag());
                }
            });

            return convertView;
        }


        /**
         * Caches the three row views found when the row is inflated.
         */
        private class ViewHolder {
            public ImageView imgvTick;
            public TextView txtvName;
            public ProgressBar pbLoad;
        }

    }
}
