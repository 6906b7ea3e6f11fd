package pl.fenrolix.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.GuideActivity;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.adapters.DashboardItem;
import pl.fenrolix.adapters.DashboardItemType;
import pl.fenrolix.adapters.DashboardMealType;
import pl.fenrolix.adapters.DashboardPagerAdapter;
import pl.fenrolix.adapters.DashboardPagerItem;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.db.entity.DayMeals;
import pl.fenrolix.db.entity.DayScenario;
import pl.fenrolix.dialogs.DoneActivityDialog;
import pl.fenrolix.dialogs.EatenMealDialog;
import pl.fenrolix.dialogs.MenuChangePlanDialog;
import pl.fenrolix.dialogs.ShareTargetDialog;
import pl.fenrolix.dialogs.WakeUpDialog;
import pl.fenrolix.events.CrisisMealEvent;
import pl.fenrolix.events.ItemSwapEvent;
import pl.fenrolix.events.MealEvent;
import pl.fenrolix.events.TodayEvent;
import pl.fenrolix.events.WorkoutEvent;
import pl.fenrolix.fonts.RobotoBold;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.fonts.RobotoRegular;
import pl.fenrolix.listeners.ChangePlanListener;
import pl.fenrolix.listeners.DailyPlanListener;
import pl.fenrolix.listeners.EditMealListener;
import pl.fenrolix.listeners.EditWorkoutListener;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.DayNoteType;
import pl.fenrolix.net.enums.GearFunction;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.enums.WorkoutType;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.CurrentDayArrayData;
import pl.fenrolix.net.model.CurrentDayData;
import pl.fenrolix.net.model.ErrorResponse;
import pl.fenrolix.net.model.Meal;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioArray;
import pl.fenrolix.net.model.ScenarioMeal;
import pl.fenrolix.net.model.WorkoutActivity;
import pl.fenrolix.net.requests.CurrentDayScenario;
import pl.fenrolix.net.requests.GearCurrentDayRequest;
import pl.fenrolix.net.requests.MealStatusRequest;
import pl.fenrolix.net.requests.MealSwapRequest;
import pl.fenrolix.net.requests.WorkoutStatusRequest;
import pl.fenrolix.net.requests.WorkoutSwapRequest;
import pl.fenrolix.notification.FenrolixManager;
import pl.fenrolix.rich.FenrolixProviderService;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ObjectSerializer;
import pl.fenrolix.utils.ThumborUtils;
import pl.fenrolix.views.FillImageView;

import roboguice.inject.InjectView;

public class DashboardFragment extends RoboEventFragment
{
    /**
     * Injected by RoboGuice from fragment_dashboard. It shows one row per DashboardItem through a
     * DashboardListAdapter, and that adapter is replaced after each rebuild rather than updated in
     * place.
     */
    @InjectView(R.id.lvDashboard)
    private ListView mListView;

    /**
     * Banner shown in place of the three crystals on a FENROLIX day. setDay pops it in with
     * showView, and setCrystals shrinks it away with hideView when the note returns to NEUTRAL.
     */
    @InjectView(R.id.llDashboardFenrolix)
    private LinearLayout mLlFenrolix;
    /**
     * Banner for any other non-neutral day note. setDay(false) shows it, and setCrystals hides it
     * whenever the fenrolix banner is not the visible one.
     */
    @InjectView(R.id.llDashboardSaddie)
    private LinearLayout mLlSaddie;

    /**
     * Row holding the three day crystals. translateList moves the list content to this row's
     * bottom edge to reveal it, or to its top edge to cover it.
     */
    @InjectView(R.id.llDashboardCrystals)
    private LinearLayout mLlCrystals;

    /**
     * Container of the list. translateList changes its y position and then its height, so the list
     * fills the space the crystals row gives up or takes back.
     */
    @InjectView(R.id.rlDashboardContent)
    private RelativeLayout mRlContent;

    /**
     * Labels for today and the six following days. setDays fills their text and tags and binds
     * their taps. The tag of the selected label is the day string that uploadScenarioToNextDay
     * sends.
     */
    @InjectView(R.id.txtvDashboardDay1)
    private TextView mTxtvDay1;
    @InjectView(R.id.txtvDashboardDay2)
    private TextView mTxtvDay2;
    @InjectView(R.id.txtvDashboardDay3)
    private TextView mTxtvDay3;
    @InjectView(R.id.txtvDashboardDay4)
    private TextView mTxtvDay4;
    @InjectView(R.id.txtvDashboardDay5)
    private TextView mTxtvDay5;
    @InjectView(R.id.txtvDashboardDay6)
    private TextView mTxtvDay6;
    @InjectView(R.id.txtvDashboardDay7)
    private TextView mTxtvDay7;

    /**
     * Marker behind the selected day label. setDays centres it under the first label, and
     * animateCircle slides it to a tapped one, green for today and grey for any other day.
     */
    @InjectView(R.id.imgvDashboardCircle)
    private ImageView mImgvCircle;

    /**
     * Crystal containers. setDay slides them together and fades them out; setCrystals brings them
     * back to translation zero and full opacity.
     */
    @InjectView(R.id.rlDashboardActiveContainer)
    private RelativeLayout mRlActiveContainer;
    @InjectView(R.id.rlDashboardRegularContainer)
    private RelativeLayout mRlRegularContainer;
    @InjectView(R.id.rlDashboardDietContainer)
    private RelativeLayout mRlDietContainer;

    /**
     * Fill images for the three crystals. animateCrystals compares their getProgress values with
     * the day note percentages before starting animateView on each.
     */
    @InjectView(R.id.imgvDashboardActiveBg)
    private FillImageView mImgvActiveBg;
    @InjectView(R.id.imgvDashboardDietBg)
    private FillImageView mImgvDietBg;
    @InjectView(R.id.imgvDashboardRegularBg)
    private FillImageView mImgvRegularBg;

    /**
     * Tick images handed to animateView together with the matching fill image.
     */
    @InjectView(R.id.imgvDashboardActiveTick)
    private ImageView mImgvActiveTick;
    @InjectView(R.id.imgvDashboardDietTick)
    private ImageView mImgvDietTick;
    @InjectView(R.id.imgvDashboardRegularTick)
    private ImageView mImgvRegularTick;

    /**
     * Lock image that setAppType shows over the diet crystal on the FREE plan and removes on other
     * plans.
     */
    @InjectView(R.id.imgvDietLocked)
    private ImageView mImgvDietLocked;

    /**
     * Number of swap pages initViewPager adds after the current workout or the recommended meal.
     * With 4, a meal pager for today holds up to seven pages: own meal, crisis, recommended and
     * four swaps.
     */
    private static final int MEALS_TO_SWAP = 4;
    /**
     * True while the crystals row is shown. loadDay reads it to decide whether a day change must
     * slide the list or only fade it. translateList sets it before its animation starts.
     */
    private boolean mAreCrystalsVisible = true;
    /**
     * HTTP status compared with the reply status in several error handlers. A match starts
     * sendScenarioRequest, so a scenario is chosen and uploaded again before the days reload.
     */
    private static final int SCENARIO_NOT_ASSIGNED = 404;
    /**
     * Value compared with the status_code of an upload reply and with ErrorResponse.getStatusCode.
     * On a match, today's scenario is treated as no longer changeable.
     */
    private static final int AT_LEAST_ONE_MEAL_EATEN_SO_CANT_CHANGE_SCENARIO = 12;
    /**
     * Together with MEAL_UP_OFFSET_LIMIT, this bounds the window that isOnTime accepts: from 30
     * below the planned offset to 60 above it.
     */
    private static final int MEAL_BOTTOM_OFFSET_LIMIT = 30;
    private static final int MEAL_UP_OFFSET_LIMIT = 60;
    /**
     * Index into mSevenDays of the day on screen: 0 for today, up to 6. Day-label taps set it, and
     * loadData writes single-day replies into this slot.
     */
    private int mCurrentSelectedDay;
    /**
     * Set by onAttach only when the host is MainActivity, and cleared in onDetach. Request and
     * AsyncTask callbacks return early while it is null, so replies that arrive after detaching
     * change nothing on screen.
     */
    private MainActivity mActivity;

    /**
     * Set by translateList and cleared when the list fade-out ends. getView leaves rows unbound
     * while it is true, so rows are not rebuilt halfway through a slide.
     */
    private boolean mIsListAnimated;
    /**
     * Blocks further day-label taps from the moment of a tap until animateCircle's animation ends,
     * so only one day switch runs at a time.
     */
    private boolean mIsCircleAnimated;
    /**
     * Label of the selected day. animateCircle restores its old style before moving the circle,
     * and showWakeUpDialog reads its tag as the target day string.
     */
    private TextView mTxtvCurrentDay;

    /**
     * Set when onViewCreated opens the guide instead of loading. onStart then starts the dashboard
     * once the user comes back from the guide.
     */
    private boolean mIsGuide;

    /**
     * Maps a pager page position to the id that page published with ItemSwapEvent. initViewPager
     * clears it, and the swap button reads the entry for the page it was bound on. A missing entry
     * makes the button do nothing.
     */
    private HashMap<Integer, Integer> mSwapIds = new HashMap<>();

    /**
     * Today and the next six days, as last loaded; index 0 is today. loadData stores the array in
     * AppCache, and loadFromCache reads it back from there.
     */
    private CurrentDay[] mSevenDays;
    /**
     * Day whose items are on screen. addItemsToList, the adapter and the request builders read it,
     * and a day tap writes it back into its mSevenDays slot before switching.
     */
    private CurrentDay mCurrentDay;

    /**
     * Index in mDashboardItems of the expanded row, or -1 for none. checkNextItem keeps a valid
     * index and otherwise picks the next open item; loadDay resets it to -1 before rebuilding.
     */
    private int mCurrentChosenItem = -1;
    /**
     * Note type of the loaded day. loadData and loadFromCache copy its old value into
     * mLastDayNoteType before reading the new one, and onCompletedRunnable compares the two to
     * decide on a banner change.
     */
    private DayNoteType mCurrentDayNoteType;
    /**
     * Starts as NEUTRAL, so the first non-neutral note after launch counts as a change and
     * animates the banner in.
     */
    private DayNoteType mLastDayNoteType = DayNoteType.NEUTRAL;
    /**
     * Rows of the shown list, with the wake-up row at index 0. addItemsToList replaces the whole
     * list, and the adapter made by setAdapter wraps whichever instance is current at that call.
     */
    private ArrayList<DashboardItem> mDashboardItems = new ArrayList<>();
    /**
     * Maps a day index from 0 to 6 to its title: day of month, month name and year. setDays fills
     * it, and loadDay puts the entry in the toolbar.
     */
    private HashMap<Integer, String> mDays = new HashMap<>();
    private DashboardListAdapter mListAdapter;
    /**
     * Runs when the crystal animations finish and decides the banner change. Moving to NEUTRAL
     * brings the crystals back; moving to FENROLIX shows that banner and the share dialog; any
     * other new note shows the saddie banner. Example: last note NEUTRAL and current SADDIE takes
     * the last branch and calls setDay(false). It can be called once per crystal, up to three
     * times, so mIsAnimated lets only the first call act until the banner animators clear it.
     */
    private Runnable onCompletedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Calls made while a transition runs are dropped. showView and hideView reset
            // mIsAnimated when they end, which lets the next change through.
            if (!mIsAnimated)
            {
                mIsAnimated = true;
                // Only a note that differs from the previous load moves the banner.
                if (mLastDayNoteType != null && mLastDayNoteType != mCurrentDayNoteType)
                {
                    // Going back to NEUTRAL hides the fenrolix/saddie banner, shows the crystals
                    // again and forgets the stored note, so a later FENROLIX day can show the share
                    // dialog again.
                    if (mCurrentDayNoteType == DayNoteType.NEUTRAL)
                    {
                        setCrystals();
                        FenrolixApplication.clearSetting("dashboard_last_note");
                    }
                    else if (mCurrentDayNoteType == DayNoteType.FENROLIX)
                    {
                        // The FENROLIX banner replaces the crystals, and the share dialog is
                        // offered once for this state.
                        setDay(true);
                        showFenrolixDayDialog();
                    }
                    else
                    {
                        setDay(false);
                    }
                }
                else
                {
                    // Nothing is animating, so the flag is released here; left set, it would block
                    // every later banner change.
                    mIsAnimated = false;
                }
            }
        }
    };

    /**
     * True from the first onCompletedRunnable call that starts a banner change until showView or
     * hideView ends.
     */
    private boolean mIsAnimated;

    /**
     * Shows the share dialog at most once per FENROLIX state. The stored "dashboard_last_note" value
     * blocks repeats until a NEUTRAL day clears it.
     */
    private void showFenrolixDayDialog()
    {
        // Without an attached activity there is no fragment manager to show the dialog with.
        if (mActivity != null)
        {
            String day = FenrolixApplication.loadStringFromSettings("dashboard_last_note");
            // The setting remembers that the share dialog was already offered. It is written
            // before the dialog is shown, so a second FENROLIX load in the same state does
            // nothing.
            if (!day.equals(DayNoteType.FENROLIX.getName()))
            {
                FenrolixApplication.saveToSettings("dashboard_last_note", DayNoteType.FENROLIX.getName());
                ShareTargetDialog dialog = new ShareTargetDialog();
                // No dialog is shown once the activity reports its instance state saved. The
                // setting is already written at that point, so this FENROLIX state does not offer
                // the dialog again.
                if (!mActivity.mInstanceStateCalled)
                {
                    dialog.show(mActivity.getSupportFragmentManager(), "target dialog");
                }
            }
        }
    }

    /**
     * Compares the current offset from DateUtils.getWakeUpOffset with the planned one. Example: a
     * planned offset of 120 gives true for current values from 90 to 180 inclusive, and false for
     * 89 or 181.
     */
    private boolean isOnTime(int offset)
    {
        int currentOffset = DateUtils.getWakeUpOffset(offset);

        return currentOffset >= offset - MEAL_BOTTOM_OFFSET_LIMIT && currentOffset <= offset + MEAL_UP_OFFSET_LIMIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * A missing guide_dashboard setting means the guide has not been shown yet. GuideActivity
     * opens, and loading waits until onStart runs after the guide closes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(FenrolixApplication.loadStringFromSettings("guide_dashboard")))
        {
            Intent intent = new Intent(mActivity, GuideActivity.class);
            intent.putExtra("guide_type", GuideActivity.GuideType.DASHBOARD.getName());
            startActivity(intent);

            mIsGuide = true;
        }
        else
        {
            startFragment();
        }
    }

    /**
     * The flag is cleared before startFragment, so later onStart calls, such as returning from
     * another screen, do not load again.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (mIsGuide)
        {
            mIsGuide = false;

            startFragment();
        }
    }

    /**
     * The fragment needs a MainActivity host. startFragment and the request methods use mActivity
     * without a null check before sending.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof MainActivity)
        {
            mActivity = (MainActivity) activity;
        }
    }

    /**
     * Reloads when another screen asked for it through settings, or when the date has moved on
     * since the days were loaded.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshIfNecessary();
    }

    /**
     * Without this call the options menu callbacks below are not invoked for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The help item opens the help screen through the activity; any other item goes to the default
     * handling and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = false;
        if (item.getItemId() == R.id.action_help)
        {
            mActivity.goToHelpActivity();
            isHandled = true;
        }
        else
        {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Clearing the activity makes pending request and AsyncTask callbacks return without touching
     * views.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Records the id that a swap page published for its pager position. A later event for the same
     * position replaces the earlier id.
     */
    @Subscribe
    public void onMealSwap(ItemSwapEvent event)
    {
        mSwapIds.put(event.getPosition(), event.getId());
    }

    /**
     * Selects today by simulating a tap on the first label, so the same guards and animations
     * apply. The tap is ignored when today is already the selected label.
     */
    @Subscribe
    public void onTodaySelected(TodayEvent event)
    {
        mTxtvDay1.performClick();
    }

    /**
     * Builds the week strip starting from today. Label i gets the weekday name of today plus i
     * days, a title in mDays and a year-month-day tag. Each label's tap loads that day with
     * loadDay and then moves the circle.
     */
    private void setDays()
    {
        final String[] days = getResources().getStringArray(R.array.calendar_week);
        final String[] months = getResources().getStringArray(R.array.dashboard_month);
        Calendar currentDate = Calendar.getInstance();

        final TextView[] views = new TextView[]{mTxtvDay1, mTxtvDay2, mTxtvDay3, mTxtvDay4, mTxtvDay5, mTxtvDay6, mTxtvDay7};
        // The loop runs over the names array while indexing seven labels, so calendar_week must
        // hold exactly seven names.
        final int size = days.length;
        // Calendar.DAY_OF_WEEK counts from SUNDAY as 1, so subtracting 1 makes Sunday index 0.
        // Example: a Wednesday gives 3; label 0 shows days[3], and label 5 shows days[(3+5)%7],
        // which is days[1].
        final int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        for (int i = 0; i < size; i++)
        {
            int position = (currentDay + i) % 7;
            views[i].setText(days[position]);

            String date = "";
            // Month names come from dashboard_month, indexed by the zero-based Calendar.MONTH.
            date += currentDate.get(Calendar.DAY_OF_MONTH) + " ";
            date += months[currentDate.get(Calendar.MONTH)] + " ";
            date += currentDate.get(Calendar.YEAR);
            mDays.put(i, date);

            String tag = "";
            // The tag adds 1 to the zero-based month and uses no zero padding, so the fifth day of
            // the third month reads year-3-5. uploadScenarioToNextDay sends this string as the
            // day.
            tag += currentDate.get(Calendar.YEAR) + "-";
            tag += (currentDate.get(Calendar.MONTH) + 1) + "-";
            tag += currentDate.get(Calendar.DAY_OF_MONTH);
            views[i].setTag(tag);

            // Advancing the shared Calendar after each label makes label i carry today plus i
            // days, across month and year ends.
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        int i = 0;
        for (TextView textView : views)
        {
            // Each listener captures its own index for mSevenDays and mDays.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Taps are ignored while the circle is moving, on the label already selected,
                    // and before any days have loaded.
                    if (!mIsCircleAnimated && view != mTxtvCurrentDay && mSevenDays != null)
                    {
                        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_day_menu);
                        mIsCircleAnimated = true;
                        // The shown day is written back into the slot it came from before the
                        // index moves to the tapped day.
                        mSevenDays[mCurrentSelectedDay] = mCurrentDay;
                        mCurrentSelectedDay = finalI;

                        // The circle moves only after loadDay has swapped the list, by running
                        // this runnable.
                        Runnable circle = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animateCircle(view.getX(), (TextView) view, finalI);
                            }
                        };
                        if (mSevenDays != null)
                        {
                            loadDay(mSevenDays[finalI], finalI, circle);
                        }
                    }
                }
            });
            i++;
        }

        // Today's label starts selected, in a medium typeface, after setFonts has made all labels
        // light.
        mTxtvCurrentDay = mTxtvDay1;
        mTxtvCurrentDay.setTypeface(RobotoMedium.getTypeface());
        // Posted so that widths are measured first. The circle's left is set to the label's left
        // within the root plus half the width difference. Example: label left 40 and width 100,
        // with a circle 30 wide, gives 40 + 35 = 75.
        mImgvCircle.post(new Runnable()
        {
            @Override
            public void run()
            {
                mImgvCircle.setX(getRelativeLeft(mTxtvDay1) + (mTxtvDay1.getMeasuredWidth() - mImgvCircle.getMeasuredWidth()) / 2);
            }
        });
    }

    /**
     * Moves the selection circle to a tapped label over 400 ms. The old label returns to green if
     * it is today, or to the toolbar colour otherwise, in a light typeface. When the move ends,
     * the new label turns white and medium, and mIsCircleAnimated is released.
     */
    private void animateCircle(float x, final TextView view, final int position)
    {
        if (mTxtvCurrentDay == mTxtvDay1)
        {
            mTxtvCurrentDay.setTextColor(getResources().getColor(R.color.main_green));
        }
        else
        {
            mTxtvCurrentDay.setTextColor(getResources().getColor(R.color.toolbar_label));
        }
        mTxtvCurrentDay.setTypeface(RobotoLight.getTypeface());

        // Centres the circle under the label the same way setDays does: the label width minus the
        // circle width, halved, is added to x.
        x += ((view.getMeasuredWidth() - mImgvCircle.getMeasuredWidth()) / 2);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mImgvCircle, "x", x);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mTxtvCurrentDay = view;
                mTxtvCurrentDay.setTypeface(RobotoMedium.getTypeface());
                mTxtvCurrentDay.setTextColor(getResources().getColor(android.R.color.white));

                // Position 0 is today and gets the green circle; other days get the grey one.
                if (position == 0)
                {
                    mImgvCircle.setImageResource(R.drawable.circle_dashboard_green);
                }
                else
                {
                    mImgvCircle.setImageResource(R.drawable.circle_dashboard_grey);
                }

                mIsCircleAnimated = false;
            }
        });
        animator.start();
    }

    /**
     * Sends today's workout status with a PUT. On success, the local done table is updated to
     * match and the reply goes to loadData as a single day of today, which also hides the progress
     * dialog. On failure, the dialog is hidden here.
     */
    private void sendWorkoutStatus(final WorkoutType status)
    {
        JSONObject object = WorkoutStatusRequest.getJson(status, mActivity);
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.PUT, "https://api.dietplanner.example/api/workouts/current_day/workout_status", object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            DatabaseManager manager = DatabaseManager.getInstance();
                            // NOT_COMPLETED removes the workout from the done table; any other
                            // status adds it.
                            if (status == WorkoutType.NOT_COMPLETED)
                            {
                                manager.deleteItemDone(ScenarioMealType.WORKOUT.getName());
                            }
                            else
                            {
                                manager.insertItemDone(ScenarioMealType.WORKOUT.getName());
                            }
                            // The reply is one day, so loadData replaces only the selected slot of
                            // mSevenDays.
                            loadData(response, false, true, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                // A 404 reply starts the scenario choice again with
                                // sendScenarioRequest, which uploads a scenario and reloads the
                                // days.
                                if (error.networkResponse != null && error.networkResponse.statusCode == SCENARIO_NOT_ASSIGNED)
                                {
                                    sendScenarioRequest(false, false);
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }
                        }
                    }
                })
        {
            // Like the other requests in this class, it sends the stored user token and the device
            // time as headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Sends a meal status for today with a PUT. On the FREE plan, a FENROLIX meal is reported as
     * an other meal with the same timing. Crisis and not-eaten statuses pass through unchanged.
     */
    private void sendMealStatus(ScenarioMealStatus mealStatus, final ScenarioMealType type, final String otherMeal, String time)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));

        if (mActivity.mAppType == PaymentsType.FREE)
        {
            if (mealStatus == ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME)
            {
                mealStatus = ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME;
            }
            else if (mealStatus == ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME)
            {
                mealStatus = ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
            }
        }

        // otherMeal names an own meal, and time is the eating time. Callers pass an empty name for
        // recommended or crisis meals, and a null time when none was picked.
        JSONObject object = MealStatusRequest.getJson(mealStatus, type, otherMeal, time, mActivity);
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.PUT, "https://api.dietplanner.example/api/meals/current_day/meal_status", object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            // A named own meal sets the note to NEUTRAL before loadData copies it
                            // into mLastDayNoteType. The reply's note then counts as a change
                            // whenever it is not NEUTRAL.
                            if (!TextUtils.isEmpty(otherMeal))
                            {
                                mCurrentDayNoteType = DayNoteType.NEUTRAL;
                            }
                            // The reply has arrived, so the own-meal flag that keeps startFragment
                            // from loading is cleared.
                            mActivity.mIsOtherMeal = false;
                            loadData(response, false, true, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            // A failed own meal clears the flag too, and loads the day that
                            // startFragment skipped while it was set.
                            if (mActivity.mIsOtherMeal)
                            {
                                mActivity.mIsOtherMeal = false;
                                startFragment();
                            }
                            if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                // The reply body, when present, is written to the log as text.
                                if (error.networkResponse != null && error.networkResponse.data != null)
                                {
                                    Log.e(FenrolixApplication.TAG, "error: " + new String(error.networkResponse.data));
                                }
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Resets all seven labels to the light typeface; setDays then marks the selected one.
     */
    private void setFonts()
    {
        mTxtvDay1.setTypeface(RobotoLight.getTypeface());
        mTxtvDay2.setTypeface(RobotoLight.getTypeface());
        mTxtvDay3.setTypeface(RobotoLight.getTypeface());
        mTxtvDay4.setTypeface(RobotoLight.getTypeface());
        mTxtvDay5.setTypeface(RobotoLight.getTypeface());
        mTxtvDay6.setTypeface(RobotoLight.getTypeface());
        mTxtvDay7.setTypeface(RobotoLight.getTypeface());
    }

    /**
     * Rebuilds mDashboardItems for mCurrentDay: a wake-up row first, then the meals and the
     * workout sorted by DashboardItem's natural order. It also makes today's local done table
     * match the server. It runs on background threads, so it must not touch views, and it fills a
     * new list rather than the one the shown adapter reads; setAdapter hands it to the list.
     */
    private void addItemsToList()
    {
        mDashboardItems = new ArrayList<>();
        // Done-table changes below apply only when the day shown is today.
        boolean isToday = mCurrentDay.getForDay().equals(DateUtils.getCurrentDate());
        DatabaseManager manager = DatabaseManager.getInstance();
        // Cleared once any meal is eaten or the workout is completed, which removes the wake-up
        // adjustment from the first row.
        boolean isPossibleChangeWakeUp = true;
        for (ScenarioMeal meal : mCurrentDay.getScenario().getMeals())
        {
            ScenarioMealStatus status = meal.getMealStatus();
            // An uneaten meal keeps its planned offset; an eaten one uses the offset of its
            // recorded time.
            int offset = status == ScenarioMealStatus.NOT_EATEN
                    ? meal.getMealOffset() : DateUtils.getMealOffset(meal.getTime());

            // A planned offset of 0 replaces that value with the offset of the actual wake-up
            // time, or of the planned one when none is recorded, so such a meal sits at wake-up
            // whatever its status. Otherwise the offset chosen above is kept.
            DashboardItem item = new DashboardItem(
                    offset = meal.getMealOffset() == 0
                            ? DateUtils.getMealOffset(mCurrentDay.getWakeUpTime() != null ? mCurrentDay.getWakeUpTime() : mCurrentDay.getPlannedWakeUpTime())
                            : offset,
                    getResources().getString(meal.getMealName()),
                    false);
            item.setMealStatus(status);
            // The planned offset is kept apart from the shown one, because EatenMealDialog builds
            // its time from the planned value.
            item.setCorrectOffset(meal.getMealOffset());
            if (isToday)
            {
                if (status != ScenarioMealStatus.NOT_EATEN)
                {
                    // The done table mirrors the server by meal label name: eaten meals are
                    // inserted and uneaten ones deleted.
                    manager.insertItemDone(meal.getMealLabel().getName());
                    isPossibleChangeWakeUp = false;
                }
                else
                {
                    manager.deleteItemDone(meal.getMealLabel().getName());
                }
            }
            item.setMealType(meal.getMealType());
            item.setMealLabel(meal.getMealLabel());
            item.setDescription(meal.getDescription());
            mDashboardItems.add(item);
        }

        // The workout row takes its offset from the scenario, not from the workout itself.
        DashboardItem item = new DashboardItem(
                mCurrentDay.getScenario().getWorkoutOffset(),
                getResources().getString(R.string.dashboard_workout),
                true);
        item.setWorkout(mCurrentDay.getWorkout());
        if (isToday)
        {
            if (mCurrentDay.getWorkout().getStatus() == WorkoutType.COMPLETED)
            {
                manager.insertItemDone(ScenarioMealType.WORKOUT.getName());
                isPossibleChangeWakeUp = false;
            }
            else
            {
                manager.deleteItemDone(ScenarioMealType.WORKOUT.getName());
            }
        }
        item.setDescription(mCurrentDay.getWorkout().getWorkoutActivity().getDescription());
        mDashboardItems.add(item);

        // Sorts by DashboardItem's natural order before the wake-up row is added.
        Collections.sort(mDashboardItems);

        // The wake-up row is inserted at index 0 after sorting, so it stays first however its
        // offset compares.
        DashboardItem wakeUpItem = new DashboardItem(
                0,
                getResources().getString(R.string.dashboard_wake_up_label),
                false);

        wakeUpItem.setIsWakeUp(true);

        wakeUpItem.setIsWakeUpAdjustPossible(isPossibleChangeWakeUp);
        // The impossible text is used only for today with something done. Other days always get
        // the possible text.
        wakeUpItem.setDescription(
                getResources().getString(
                        !isPossibleChangeWakeUp && isToday
                                ? R.string.dashboard_wake_up_description_impossible
                                : R.string.dashboard_wake_up_description_possible));

        mDashboardItems.add(0, wakeUpItem);
    }

    /**
     * Marks the first upcoming item that is still open as next, and picks the expanded row. Items
     * are walked from the top, skipping the wake-up row and any item whose time has passed; the
     * first unfinished workout or uneaten meal wins.
     */
    private void checkNextItem()
    {
        boolean isNext = false;
        int i;
        // The loop stops right after the match, leaving i one past it. Example: wake-up, an eaten
        // breakfast and an uneaten lunch match at index 2; the increment leaves i at 3, and i - 1
        // gives back 2.
        for (i = 0; !isNext && i < mDashboardItems.size(); ++i)
        {
            DashboardItem item = mDashboardItems.get(i);
            if (!item.isWakeUp() && !DateUtils.isAfterMealTime(item.getOffset()))
            {
                if (item.isWorkout())
                {
                    if (item.getWorkout().getStatus() == WorkoutType.NOT_COMPLETED)
                    {
                        item.setIsNext(true);
                        isNext = true;
                    }
                }
                else
                {
                    if (item.getMealStatus() == ScenarioMealStatus.NOT_EATEN)
                    {
                        item.setIsNext(true);
                        isNext = true;
                    }
                }
            }
        }

        // A still-valid choice from before is kept. Otherwise the next item is expanded, and with
        // neither, no row is chosen.
        if (mCurrentChosenItem >= 0 && mCurrentChosenItem < mDashboardItems.size())
        {
            mDashboardItems.get(mCurrentChosenItem).setIsChosen(true);
        }
        else if (isNext)
        {
            mCurrentChosenItem = i - 1;
            mDashboardItems.get(mCurrentChosenItem).setIsChosen(true);
        }

        // With nothing left, the drawer shows the no-next text. The update is posted to the main
        // looper because this method runs in an AsyncTask background step.
        if (!isNext)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mActivity != null)
                    {
                        mActivity.setDrawerInfo(getResources().getString(R.string.drawer_no_next_item));
                    }
                }
            });
        }
        else
        {
            // Something is still to do, so a SADDIE note is treated as NEUTRAL.
            if (mCurrentDayNoteType == DayNoteType.SADDIE)
            {
                mCurrentDayNoteType =  DayNoteType.NEUTRAL;
            }
        }
    }

    /**
     * The adapter wraps mDashboardItems itself rather than a copy. A rebuild makes a new list, so
     * it shows up only through a new adapter made here.
     */
    private void setAdapter()
    {
        mListAdapter = new DashboardListAdapter(getActivity(), mDashboardItems, R.layout.list_item_dashboard);
    }

    /**
     * A tap moves the expanded state to the tapped row and redraws the list. Tapping the row that
     * is already expanded changes nothing.
     */
    private void setListeners()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                if (mCurrentChosenItem != position)
                {
                    if (mCurrentChosenItem >= 0)
                    {
                        mDashboardItems.get(mCurrentChosenItem).setIsChosen(false);
                    }
                    mDashboardItems.get(position).setIsChosen(true);

                    mCurrentChosenItem = position;
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sums getLeft up the parent chain until the parent is the root view. Example: a label at 20
     * inside a row at 100, whose parent is the root, gives 120.
     */
    private int getRelativeLeft(View myView)
    {
        if (myView.getParent() == myView.getRootView())
        {
            return myView.getLeft();
        }
        else
        {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Hides the three crystals and then pops in the fenrolix or saddie banner. The regular container
     * slides right by the diet-minus-regular distance and the active one slides left by the same
     * amount while all three fade out. Example: diet at 300 and regular at 100 move them by +200
     * and -200.
     */
    private void setDay(final boolean isFenrolix)
    {
        int difference = getRelativeLeft(mRlDietContainer) - getRelativeLeft(mRlRegularContainer);

        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofFloat("translationX", difference);
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("translationX", -difference);

        ValueAnimator translateRegular = ObjectAnimator.ofPropertyValuesHolder(mRlRegularContainer, pvhRight);
        ValueAnimator translateActive= ObjectAnimator.ofPropertyValuesHolder(mRlActiveContainer, pvhLeft);

        ObjectAnimator alphaRegular = ObjectAnimator.ofFloat(mRlRegularContainer, "alpha", 1f, 0f);
        ObjectAnimator alphaDiet = ObjectAnimator.ofFloat(mRlDietContainer, "alpha", 1f, 0f);
        ObjectAnimator alphaActive = ObjectAnimator.ofFloat(mRlActiveContainer, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateActive, translateRegular, alphaActive, alphaDiet, alphaRegular);
        set.setDuration(800);
        // The banner appears only after the crystals have faded out.
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                showView(isFenrolix ? mLlFenrolix : mLlSaddie).start();
            }
        });
        set.start();


    }

    /**
     * Reverses setDay. The visible banner shrinks first; then the containers slide back to
     * translation 0 and fade in together over 800 ms.
     */
    private void setCrystals()
    {
        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofFloat("translationX", 0f);
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("translationX", 0f);

        ValueAnimator translateActive = ObjectAnimator.ofPropertyValuesHolder(mRlActiveContainer, pvhRight);
        ValueAnimator translateRegular= ObjectAnimator.ofPropertyValuesHolder(mRlRegularContainer, pvhLeft);

        ObjectAnimator alphaRegular = ObjectAnimator.ofFloat(mRlRegularContainer, "alpha", 0f, 1f);
        ObjectAnimator alphaDiet = ObjectAnimator.ofFloat(mRlDietContainer, "alpha", 0f, 1f);
        ObjectAnimator alphaActive = ObjectAnimator.ofFloat(mRlActiveContainer, "alpha", 0f, 1f);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(translateRegular, translateActive, alphaActive, alphaDiet, alphaRegular);
        set.setDuration(800);

        // The fenrolix banner is hidden when it is visible, otherwise the saddie one.
        ValueAnimator animator = hideView(mLlFenrolix.getVisibility() == View.VISIBLE ? mLlFenrolix : mLlSaddie);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                set.start();
            }
        });
        animator.start();
    }

    /**
     * Pops a banner in. It starts invisible at zero scale, is made visible, and grows to full size
     * and opacity over 800 ms. The end clears mIsAnimated so the next note change can animate.
     */
    private ValueAnimator showView(final View view)
    {
        view.setAlpha(0);
        view.setScaleX(0);
        view.setScaleY(0);
        view.setVisibility(View.VISIBLE);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);

        ValueAnimator fenrolixAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        fenrolixAnimator.setDuration(800);
        fenrolixAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                mIsAnimated = false;
            }
        });

        return fenrolixAnimator;
    }

    /**
     * Shrinks and fades a view over 800 ms with an accelerating curve. At the end it sets the view
     * INVISIBLE, which keeps its space in the layout, and clears mIsAnimated.
     */
    private ValueAnimator hideView(final View view)
    {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0f);

        ValueAnimator fenrolixAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        fenrolixAnimator.setInterpolator(new AccelerateInterpolator());
        fenrolixAnimator.setDuration(800);
        fenrolixAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
                mIsAnimated = false;
            }
        });

        return fenrolixAnimator;
    }

    /**
     * Picks today's scenario from the list and stores it on the activity. On a weekend, the first
     * scenario matching the weekend-to-week offset wins; on a weekday, the first one marked
     * default. Returns null when nothing matches.
     */
    private Scenario getDefaultScenario(ScenarioArray scenarios)
    {
        if (DateUtils.isWeekend())
        {
            int offset = DateUtils.getOffsetBetweenWeekendAndWeek();
            for (Scenario scenario : scenarios.getScenarios())
            {
                if (scenario.isCorrectScenario(offset))
                {
                    mActivity.setDefaultScenario(scenario);
                    return scenario;
                }
            }
        }
        else
        {
            for (Scenario scenario : scenarios.getScenarios())
            {
                if (scenario.isDefault())
                {
                    mActivity.setDefaultScenario(scenario);
                    return scenario;
                }
            }
        }

        return null;
    }

    /**
     * Stores the scenario list and the weekday and weekend scenarios in settings from a background
     * task. loadData later reads scenario_week and scenario_weekend for days that arrive without a
     * scenario.
     */
    private void saveScenariosToSettings(final ScenarioArray scenarios)
    {
        AsyncTask<Void, Void, Void> saver = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                Optional<String> optArray = ObjectSerializer.getInstance().serialize(scenarios);
                if (optArray.isPresent())
                {
                    FenrolixApplication.saveToSettings("scenario_array", optArray.get());
                }

                Scenario defaultScenario = null;
                Scenario weekendScenario = null;
                int offset = DateUtils.getOffsetBetweenWeekendAndWeek();
                // There is no break, so the last default and the last offset match win when
                // several scenarios qualify.
                for (Scenario scenario : scenarios.getScenarios())
                {
                    if (scenario.isDefault())
                    {
                        defaultScenario = scenario;
                    }

                    if (scenario.isCorrectScenario(offset))
                    {
                        weekendScenario = scenario;
                    }
                }
                // Without a weekend match, the default also serves as the weekend scenario.
                if (weekendScenario == null)
                {
                    weekendScenario = defaultScenario;
                }

                if (defaultScenario != null)
                {
                    Optional<String> optScenario = ObjectSerializer.getInstance().serialize(defaultScenario);
                    if (optScenario.isPresent())
                    {
                        FenrolixApplication.saveToSettings("scenario_week", optScenario.get());
                    }
                }

                if (weekendScenario != null)
                {
                    Optional<String> optScenario = ObjectSerializer.getInstance().serialize(weekendScenario);
                    if (optScenario.isPresent())
                    {
                        FenrolixApplication.saveToSettings("scenario_weekend", optScenario.get());
                    }
                }

                return null;
            }
        };

        saver.execute();
    }

    /**
     * Chooses and uploads today's scenario once the list has arrived. A first request only saves
     * the list and loads the seven days. Otherwise the default found by getDefaultScenario is the
     * starting point, and nothing is uploaded when there is none.
     */
    private void checkScenarios(final ScenarioArray scenarios, final boolean isManualChange, final boolean isFirstScenarioRequest)
    {
        // Saving runs in its own background task and does not hold up the choice below.
        saveScenariosToSettings(scenarios);

        if (isFirstScenarioRequest)
        {
            sendCurrentDayRequest(true, null);
        }
        else
        {
            Scenario defaultScenario = getDefaultScenario(scenarios);
            if (defaultScenario != null)
            {
                int defaultScenarioId = defaultScenario.getId();
                // A manual change while the activity is off the default plan restores the default
                // and returns.
                if (isManualChange)
                {
                    if (!mActivity.isDefaultPlan())
                    {
                        uploadCurrentScenario(defaultScenario.getId(), true, true, null, null);
                        return;
                    }
                }

                // The list is searched for the scenario that matches the current wake-up offset.
                int offset = DateUtils.getWakeUpOffset();
                boolean isCurrentPlan = false;
                for (Scenario scenario : scenarios.getScenarios())
                {
                    if (scenario.isCorrectScenario(offset))
                    {
                        isCurrentPlan = true;
                        // An automatic check still uploads the default. When the matching scenario
                        // differs from it, the runnable offers the wake-up snackbar after the days
                        // have loaded.
                        if (!isManualChange)
                        {
                            Runnable runnable = null;
                            if (scenario.getId() != defaultScenarioId)
                            {
                                runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showWakeUpSnackbar();
                                    }
                                };
                            }
                            uploadCurrentScenario(defaultScenario.getId(), false, true, null, runnable);
                        }
                        else
                        {
                            // A manual change uploads the matching scenario, with the current time
                            // as the wake-up time.
                            uploadCurrentScenario(scenario.getId(), true, scenario.isDefault(), DateUtils.getCurrentTime(), null);
                        }
                        break;
                    }
                }

                // No matching scenario falls back to uploading the default.
                if (!isCurrentPlan)
                {
                    uploadCurrentScenario(defaultScenario.getId(), false, true, null, null);
                }
            }
        }
    }

    /**
     * Title for the wake-up dialog: the today text for today, or the weekday name of another day.
     */
    private String getWakeUpTitle()
    {
        String forDay = mCurrentDay.getForDay();
        return forDay.equals(DateUtils.getCurrentDate())
                ? getResources().getString(R.string.today) : DateUtils.getDayOfWeek(forDay);
    }

    /**
     * Opens the wake-up dialog. A chosen scenario is uploaded for today directly, or for another
     * day with the selected label's tag as its day string.
     */
    private void showWakeUpDialog()
    {
        WakeUpDialog dialog = WakeUpDialog.getDialog(new ChangePlanListener()
        {
            @Override
            public void onChange(Scenario scenario, boolean isDefault, String wakeUpTime)
            {
                if (mCurrentSelectedDay == 0)
                {
                    uploadCurrentScenario(scenario.getId(), true, isDefault, wakeUpTime, null);
                }
                else
                {
                    uploadScenarioToNextDay(scenario, wakeUpTime, (String) mTxtvCurrentDay.getTag());
                }
            }
        }, getWakeUpTitle());
        dialog.show(mActivity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Offers to adjust the plan. The message combines a male or female text taken from settings
     * with today's planned wake-up time, is given 10000 as its duration, and its action opens the
     * wake-up dialog.
     */
    private void showWakeUpSnackbar()
    {
        boolean isMale = FenrolixApplication.loadBooleanFromSettings("profile_is_male");
        String sexText = getResources().getString(isMale ? R.string.dashboard_snack_bar_male : R.string.dashboard_snack_bar_female);


        mActivity.showSnackbar(
                getResources().getString(R.string.dashboard_snack_bar, sexText, DateUtils.getTodayPlannedWakeUpTime(true)),
                getResources().getString(R.string.snackbar_action_dashboard),
                10000,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showWakeUpDialog();
                    }
                });
    }

    /**
     * Fetches the scenario list and hands it to checkScenarios. A manual change first records a
     * tracking event, telling adjusting the plan apart from restoring it by whether the activity
     * is on the default plan now.
     */
    private void sendScenarioRequest(final boolean isManualChange, final boolean isFirstScenarioRequest)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_check_scenarios));
        if (isManualChange)
        {
            if (mActivity.isDefaultPlan())
            {
                FenrolixApplication.addTrack(mActivity, R.string.mix_panel_adjust);
            }
            else
            {
                FenrolixApplication.addTrack(mActivity, R.string.mix_panel_restore_day_plan);
            }
        }
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET, "https://api.dietplanner.example/api/scenarios", null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            // Gson maps the reply text to ScenarioArray; pretty printing affects
                            // only output, not parsing.
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            checkScenarios(gson.fromJson(response.toString(), ScenarioArray.class), isManualChange, isFirstScenarioRequest);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            // Errors are checked in this order: device time rejected, token
                            // expired, no connection or timeout, then a generic message.
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Applies a scenario and wake-up time to the shown day locally. In the background, the day
     * gets both values, the scenario goes into the database, the list is rebuilt with the wake-up
     * row expanded, and notifications are reset; the new adapter is set on the main thread.
     */
    private void saveDay(final Scenario scenario, final String wakeUpTime)
    {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                if (mActivity != null)
                {
                    mCurrentDay.setScenario(scenario);
                    // Seconds are appended, so a wake-up of 07:30 is stored as 07:30:00.
                    mCurrentDay.setWakeUpTime(wakeUpTime + ":00");
                    DatabaseManager manager = DatabaseManager.getInstance();
                    Optional<String> optScenario = ObjectSerializer.getInstance().serialize(scenario);
                    if (optScenario.isPresent())
                    {
                        manager.insertDayScenario(new DayScenario(
                                mCurrentDay.getForDay(),
                                optScenario.get(),
                                mCurrentDay.getWakeUpTime()));
                    }

                    addItemsToList();
                    mDashboardItems.get(0).setIsChosen(true);

                    FenrolixManager.getInstance(mActivity).resetNotifications();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (mActivity != null)
                {
                    mActivity.hideDialog();
                    setAdapter();
                    mListView.setAdapter(mListAdapter);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        };

        loader.execute();
    }

    /**
     * Assigns a scenario to a future day. Only on success is the local copy changed: the seven days
     * are reloaded, because the new plan may hold meal slots whose meals the day does not have yet.
     */
    private void uploadScenarioToNextDay(final Scenario scenario, final String wakeUpTime, String forDay)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));
        // Fully qualified because the database entity of the same simple name is imported.
        JSONObject object = pl.fenrolix.net.requests.DayScenario.getJson(scenario.getId(), wakeUpTime, forDay, mActivity);

        JsonRequest objectRequest = new JsonRequest(
                Request.Method.PUT, "https://api.dietplanner.example/api/scenarios/next_seven_days", object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            // Reloads all seven days without the today handling, so the crystals
                            // and today's stored settings stay as they were.
                            sendCurrentDayRequest(false, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Uploads today's scenario with a PUT. isManualChange decides how a refusal is shown;
     * isDefaultPlan and wakeUpTime go into the body; runnable runs after the reloaded days are
     * shown.
     */
    private void uploadCurrentScenario(int id, final boolean isManualChange, final boolean isDefaultPlan, final String wakeUpTime, final Runnable runnable)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_upload_scenarios));
        JSONObject object = CurrentDayScenario.getJson(id, isDefaultPlan, wakeUpTime, mActivity);

        JsonRequest objectRequest = new JsonRequest(
                Request.Method.PUT, "https://api.dietplanner.example/api/scenarios/current_day", object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            // The reply's status_code says whether the change was accepted; see
                            // isChangePossibility for how a missing code is treated.
                            boolean isChangePossibility = isChangePossibility(response);

                            if (isChangePossibility)
                            {
                                sendCurrentDayRequest(true, runnable);
                            }
                            else
                            {
                                // Refused: a non-cancelable dialog is shown instead of reloading.
                                MenuChangePlanDialog dialog = MenuChangePlanDialog.getDialog(false, isDefaultPlan, null);
                                dialog.setCancelable(false);
                                dialog.show(mActivity.getSupportFragmentManager(), "change dialog");
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                // Only errors below 500 that carry a body are parsed. Other
                                // failures get the generic message.
                                if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode < 500)
                                {
                                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                    try
                                    {
                                        ErrorResponse errorResponse = gson.fromJson(new String(error.networkResponse.data), ErrorResponse.class);
                                        // The AT_LEAST_ONE_MEAL_EATEN code: a manual change shows
                                        // the plan dialog, while an automatic one just loads the
                                        // seven days with the scenario already set.
                                        if (errorResponse != null && errorResponse.getStatusCode() == AT_LEAST_ONE_MEAL_EATEN_SO_CANT_CHANGE_SCENARIO)
                                        {
                                            if (isManualChange)
                                            {
                                                MenuChangePlanDialog dialog = MenuChangePlanDialog.getDialog(false, isDefaultPlan, new DailyPlanListener()
                                                {
                                                    @Override
                                                    public void onSuccess()
                                                    {
                                                    }
                                                });
                                                dialog.setCancelable(false);
                                                dialog.show(mActivity.getSupportFragmentManager(), "change dialog");
                                            }
                                            else
                                            {
                                                sendCurrentDayRequest(true, null);
                                            }
                                        }
                                        else
                                        {
                                            mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                        }
                                    }
                                    catch (IllegalStateException | JsonSyntaxException e)
                                    {
                                        // A body that is not the expected JSON also gets the
                                        // generic message.
                                        mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                    }
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Asks whether today has a scenario. If it does and a scenario list is already saved, the
     * seven days load. Without a saved list, the list is fetched first so the week and weekend
     * fallbacks exist. A 404 starts the scenario choice.
     */
    private void checkIfScenarioAssigned()
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_upload_scenarios));
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET, "https://api.dietplanner.example/api/scenarios/current_day", null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            String scenario = FenrolixApplication.loadStringFromSettings("scenario_array");
                            if (!TextUtils.isEmpty(scenario))
                            {
                                sendCurrentDayRequest(true, null);
                            }
                            else
                            {
                                sendScenarioRequest(false, true);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                if (error.networkResponse != null && error.networkResponse.statusCode == SCENARIO_NOT_ASSIGNED)
                                {
                                    sendScenarioRequest(false, false);
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Returns true only when the reply holds an int status_code other than
     * AT_LEAST_ONE_MEAL_EATEN_SO_CANT_CHANGE_SCENARIO. A missing or non-numeric status_code throws
     * JSONException, which leaves false, so such a reply is treated as refused.
     */
    private boolean isChangePossibility(JSONObject object)
    {
        boolean isChange = false;
        try
        {
            if (object.getInt("status_code") != AT_LEAST_ONE_MEAL_EATEN_SO_CANT_CHANGE_SCENARIO)
            {
                isChange = true;
            }
        }
        catch (JSONException e)
        {
        }

        return isChange;
    }

    private void animateCrystals(int diet, int regular, int active)
    {
        // The diet crystal stays locked on the FREE plan (setAppType); filling it would show it.
        if (mActivity.mAppType == PaymentsType.FREE)
        {
            diet = 0;
        }
        // When all three crystals already match, no animation would finish, so the completion
        // runnable is called directly to keep banner changes going.
        if (diet == mImgvDietBg.getProgress() && regular == mImgvRegularBg.getProgress() && active == mImgvActiveBg.getProgress())
        {
            onCompletedRunnable.run();
        }
        else
        {
            mImgvDietBg.animateView(diet, mImgvDietTick, onCompletedRunnable);
            mImgvRegularBg.animateView(regular, mImgvRegularTick, onCompletedRunnable);
            mImgvActiveBg.animateView(active, mImgvActiveTick, onCompletedRunnable);
        }

        // The drawer takes the values as regular, diet, active, in that order, with diet already
        // zero on the FREE plan.
        mActivity.setDrawerCrystals(regular, diet, active);
    }

    /**
     * Writes the seven loaded days into the local database after calling clearDatabase. For each
     * day it stores the meal ids, the shopping list items and, where present, the serialised
     * scenario with the actual or planned wake-up time. Notifications are reset afterwards.
     */
    private void addSevenDaysToDatabase()
    {
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.clearDatabase();
        for (CurrentDay day : mSevenDays)
        {
            manager.insertDayMeals(new DayMeals(day.getForDay(), day.getMeals().getMealIds()));
            manager.insertShoppingListItems(day.getMeals().getShoppingListItems(day.getForDay()));

            if (day.getScenario() != null)
            {
                Optional<String> optScenario = ObjectSerializer.getInstance().serialize(day.getScenario());
                if (optScenario.isPresent())
                {
                    manager.insertDayScenario(new DayScenario(
                            day.getForDay(),
                            optScenario.get(),
                            day.getWakeUpTime() != null ? day.getWakeUpTime() : day.getPlannedWakeUpTime()
                    ));
                }
            }
        }

        FenrolixManager.getInstance(mActivity).resetNotifications();
    }

    /**
     * Saves today scenario to use it in Gear app.
     */
    private void saveCurrentDay(CurrentDay currentDay)
    {
        Optional<String> optString = ObjectSerializer.getInstance().serialize(currentDay);
        if (optString.isPresent())
        {
            FenrolixApplication.saveToSettings("gear_current_day", optString.get());
            // The same day is also sent to the connected accessory through sendMessage.
            sendMessage(GearCurrentDayRequest.getString(-1, GearFunction.CURRENT_DAY, currentDay));
        }
    }

    /**
     * Shows the days held in AppCache without a request. The background step selects the slot,
     * updates the note types and rebuilds the rows; the main-thread step swaps the adapter and
     * animates the crystals.
     */
    private void loadFromCache()
    {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                if (mActivity == null)
                {
                    return null;
                }
                mSevenDays = AppCache.getInstance().getSevenDays();
                mCurrentDay = mSevenDays[mCurrentSelectedDay];

                // Whether the plan is the default is read from slot 0, today, whatever day is
                // selected.
                mActivity.setIsPlanDefault(mSevenDays[0].getScenario().isDefault());
                if (mCurrentDayNoteType != null)
                {
                    mLastDayNoteType = mCurrentDayNoteType;
                }
                DateUtils.setTodayPlan();
                mCurrentDayNoteType = mCurrentDay.getDayNote().getType();
                addItemsToList();
                checkNextItem();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (mActivity == null)
                {
                    return;
                }
                setAdapter();
                setAppType();

                // The first visible row and its top pixel are read before setAdapter and restored
                // after it, so the list stays where it was. Example: row 3 with top -40 stays
                // scrolled 40 pixels into row 3.
                int index = mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                int top = (v != null) ? v.getTop() : 0;

                mListView.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();

                mListView.setSelectionFromTop(index, top);

                animateCrystals(
                        mCurrentDay.getDayNote().getDietPercent(),
                        mCurrentDay.getDayNote().getRegularPercent(),
                        mCurrentDay.getDayNote().getActivityPercent());
            }
        };

        loader.execute();
    }

    /**
     * Applies a server reply. isSevenDays says whether it holds all seven days or only the
     * selected one; isToday, whether it is today's data; runnable runs last on the main thread.
     * Parsing, caching, database writes and the rebuild run in the background. The main-thread
     * step swaps the adapter, hides the progress dialog and, for today, animates the crystals.
     */
    private void loadData(final JSONObject response, final boolean isSevenDays, final boolean isToday, final Runnable runnable)
    {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                if (mActivity == null)
                {
                    return null;
                }
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                if (isSevenDays)
                {
                    CurrentDayArrayData currentDayArray = gson.fromJson(response.toString(), CurrentDayArrayData.class);
                    mSevenDays = currentDayArray.getCurrentDays();
                    mCurrentDay = mSevenDays[mCurrentSelectedDay];

                    for (CurrentDay day : mSevenDays)
                    {
                        // Days without a scenario get the stored weekend or weekday scenario,
                        // depending on their own date.
                        if (day.getScenario() == null)
                        {
                            Optional<Object> optScenario = ObjectSerializer.getInstance().deserialize(
                                    FenrolixApplication.loadStringFromSettings(
                                            DateUtils.isWeekend(day.getForDay()) ? "scenario_weekend" : "scenario_week"));
                            if (optScenario.isPresent())
                            {
                                day.setScenario((Scenario) optScenario.get());
                            }
                        }
                    }
                    addSevenDaysToDatabase();
                }
                else
                {
                    CurrentDayData currentDay = gson.fromJson(response.toString(), CurrentDayData.class);
                    // A single day without a scenario keeps the scenario the shown day had.
                    if (currentDay.getCurrentDay().getScenario() == null)
                    {
                        currentDay.getCurrentDay().setScenario(mCurrentDay.getScenario());
                    }
                    mCurrentDay = currentDay.getCurrentDay();
                    mSevenDays[mCurrentSelectedDay] = mCurrentDay;
                }

                // Whether the plan is the default is taken from slot 0, even when another day was
                // reloaded.
                mActivity.setIsPlanDefault(mSevenDays[0].getScenario().isDefault());
                if (mCurrentDayNoteType != null)
                {
                    mLastDayNoteType = mCurrentDayNoteType;
                }

                // Only today is saved and sent to the accessory.
                if (mCurrentSelectedDay == 0)
                {
                    saveCurrentDay(mCurrentDay);
                }
                DateUtils.setTodayPlan();

                AppCache.getInstance().setSevenDays(mSevenDays);

                if (isToday)
                {
                    // Today's data changed, so the cached years and months are cleared, and the
                    // new note, the date and the wake-up time are stored.
                    AppCache.getInstance().setYears(null);
                    AppCache.getInstance().setMonths(null);
                    mCurrentDayNoteType = mCurrentDay.getDayNote().getType();
                    FenrolixApplication.saveToSettings("scenario_today_date", DateUtils.getCurrentDate());
                    FenrolixApplication.saveToSettings(
                            "scenario_today_wake_up_time",
                            mCurrentDay.getWakeUpTime() != null ? mCurrentDay.getWakeUpTime() : mCurrentDay.getPlannedWakeUpTime());
                }

                addItemsToList();
                checkNextItem();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (mActivity == null)
                {
                    return;
                }
                setAdapter();
                setAppType();

                // The progress dialog shown by the request methods is hidden here on success.
                mActivity.hideDialog();
                mActivity.invalidateOptionsMenu();

                int index = mListView.getFirstVisiblePosition();
                View v = mListView.getChildAt(0);
                int top = (v != null) ? v.getTop() : 0;

                mListView.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();

                mListView.setSelectionFromTop(index, top);

                if (isToday)
                {
                    animateCrystals(
                            mCurrentDay.getDayNote().getDietPercent(),
                            mCurrentDay.getDayNote().getRegularPercent(),
                            mCurrentDay.getDayNote().getActivityPercent());
                }
                // The runnable runs after the list and crystals are set, so a snackbar it shows
                // appears over the loaded day.
                if (runnable != null)
                {
                    runnable.run();
                }
            }
        };

        loader.execute();
    }

    /**
     * Sends a message to Gear.
     */
    public void sendMessage(final String message)
    {
        // Looks up the accessory connection for the stored id; with no map or no connection,
        // nothing is sent. The send runs on its own thread, and a failure is only printed.
        // getBytes uses the platform default charset.
        if (FenrolixApplication.getInstance().mConnectionsMap != null)
        {
            final FenrolixProviderService.HelloAccessoryProviderConnection connection = FenrolixApplication.getInstance().mConnectionsMap.get(
                    FenrolixApplication.getInstance().mConnectionId);
            if (connection == null)
            {
                return;
            }

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        connection.send(144, message.getBytes());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Fades the list out over 200 ms, installs the new adapter while the list is invisible, then
     * fades it in and moves the circle. mIsListAnimated is cleared before setAdapter, since
     * getView leaves rows unbound while it is set.
     */
    private void animateAlphaList(final Runnable circle)
    {
        final int duration = 200;
        final ObjectAnimator alphaTo1 = ObjectAnimator.ofFloat(mListView, "alpha", 0f, 1f);
        alphaTo1.setDuration(duration);
        ObjectAnimator alphaTo0 = ObjectAnimator.ofFloat(mListView, "alpha", 1f, 0f);
        alphaTo0.setDuration(duration);
        alphaTo0.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mIsListAnimated = false;

                mListView.setAdapter(mListAdapter);
                mListAdapter.notifyDataSetChanged();

                alphaTo1.start();
                circle.run();
            }
        });

        alphaTo0.start();
    }

    /**
     * Over 400 ms, slides the list content to the crystals row's bottom edge to show the crystals,
     * or to its top edge to hide them. It then resizes the content and fades in the new rows.
     */
    private void translateList(final boolean isVisible, final Runnable circle)
    {
        mIsListAnimated = true;
        mAreCrystalsVisible = isVisible;
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                mRlContent, "y", isVisible ? mLlCrystals.getBottom() : mLlCrystals.getTop());
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // When showing, the crystals become opaque as the slide starts; when hiding, they
                // turn transparent only after it ends.
                if (mAreCrystalsVisible)
                {
                    mLlCrystals.setAlpha(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

                if (mAreCrystalsVisible)
                {
                    // Showing trims the height by the crystals' bottom, and hiding adds it back.
                    // Example: a bottom of 300 and a height of 1000 give 700 when shown, and 1000
                    // grows to 1300 when hidden.
                    mRlContent.getLayoutParams().height = mRlContent.getHeight() - mLlCrystals.getBottom();
                    mRlContent.requestLayout();
                }
                else
                {
                    mRlContent.getLayoutParams().height = mRlContent.getHeight() + mLlCrystals.getBottom();
                    mRlContent.requestLayout();

                    mLlCrystals.setAlpha(0);
                }

                animateAlphaList(circle);
            }
        });
        animator.setDuration(400);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.start();
    }

    /**
     * Switches the list to another loaded day without a request. The title and mCurrentDay are set
     * on the main thread before the background rebuild, and the next item is marked only for
     * today.
     */
    private void loadDay(final CurrentDay currentDay, final int position, final Runnable circle)
    {
        AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                mCurrentDay = currentDay;
                mActivity.setTitle(mDays.get(position));
            }

            @Override
            protected Void doInBackground(Void... voids)
            {
                if (mActivity == null)
                {
                    return null;
                }
                // Reset so that checkNextItem picks the next item again instead of keeping a row
                // index from the previous day.
                mCurrentChosenItem = -1;
                addItemsToList();
                if (position == 0)
                {
                    checkNextItem();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if (mActivity == null)
                {
                    return;
                }
                setAdapter();
                boolean isAlpha = false;
                // Today needs the crystals row, and other days hide it. The list slides only when
                // that visibility must change; otherwise it just fades.
                if (position == 0)
                {
                    if (!mAreCrystalsVisible)
                    {
                        translateList(true, circle);
                    }
                    else
                    {
                        isAlpha = true;
                    }
                }
                else
                {
                    if (mAreCrystalsVisible)
                    {
                        translateList(false, circle);
                    }
                    else
                    {
                        isAlpha = true;
                    }
                }

                if (isAlpha)
                {
                    animateAlphaList(circle);
                }
            }
        };

        loader.execute();
    }

    /**
     * Requests the seven days and passes them to loadData as a full load. isToday and runnable
     * pass through unchanged.
     */
    private void sendCurrentDayRequest(final boolean isToday, final Runnable runnable)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_upload_scenarios));
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.GET, "https://api.dietplanner.example/api/scenarios/next_seven_days", null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            loadData(response, true, isToday, runnable);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                // A 404 reply starts the scenario choice instead of showing an
                                // error.
                                if (error.networkResponse != null && error.networkResponse.statusCode == SCENARIO_NOT_ASSIGNED)
                                {
                                    sendScenarioRequest(false, false);
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Swaps a meal for the shown day. Crisis meals use their own endpoint and set the crisis flag
     * in the body. The reply is a single day.
     */
    private void sendMealSwapRequest(int id, final ScenarioMealType type, final boolean isToday)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));

        boolean isCrisisMeal = type == ScenarioMealType.CRISIS_MEAL;

        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_changed_meal);
        JSONObject object = MealSwapRequest.getJson(id, type, mCurrentDay.getForDay(), mActivity, isCrisisMeal);
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.POST,
                isCrisisMeal
                        ? "https://api.dietplanner.example/api/scenarios/crisis_meals/swap"
                        : "https://api.dietplanner.example/api/scenarios/meals/swap",
                object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            loadData(response, false, isToday, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                if (error.networkResponse != null && error.networkResponse.statusCode == SCENARIO_NOT_ASSIGNED)
                                {
                                    sendScenarioRequest(false, false);
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Swaps the shown day's workout for the activity id chosen on a swap page; the reply is a
     * single day.
     */
    private void sendWorkoutSwapRequest(int id, final boolean isToday)
    {
        mActivity.showDialog(getResources().getString(R.string.dashboard_progress));

        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_changed_workout);
        JSONObject object = WorkoutSwapRequest.getJson(id, mCurrentDay.getForDay(), mActivity);
        JsonRequest objectRequest = new JsonRequest(
                Request.Method.POST,
                "https://api.dietplanner.example/api/scenarios/activities/swap",
                object,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            loadData(response, false, isToday, null);
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (mActivity != null)
                        {
                            mActivity.hideDialog();
                            if (FenrolixApplication.isInvalidTime(error))
                            {
                                mActivity.showTimeDialog();
                            }
                            else if (FenrolixApplication.isExpiredToken(error))
                            {
                                mActivity.logOutToIntro();
                            }
                            else if ((error instanceof NoConnectionError) || (error instanceof TimeoutError))
                            {
                                mActivity.showSnackbar(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                if (error.networkResponse != null && error.networkResponse.statusCode == SCENARIO_NOT_ASSIGNED)
                                {
                                    sendScenarioRequest(false, false);
                                }
                                else
                                {
                                    mActivity.showSnackbar(getResources().getString(R.string.register_data_error_default));
                                }
                            }

                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                headers.put("X-Device-Datetime", DateUtils.getHeaderTime());

                return headers;
            }
        };
        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    /**
     * Puts today's date in the toolbar, in the same day, month name and year form as the mDays
     * titles.
     */
    private void setToolbarTitle()
    {
        String[] months = getResources().getStringArray(R.array.dashboard_month);
        Calendar currentDate = Calendar.getInstance();
        String date = "";
        date += currentDate.get(Calendar.DAY_OF_MONTH) + " ";
        date += months[currentDate.get(Calendar.MONTH)] + " ";
        date += currentDate.get(Calendar.YEAR);

        mActivity.setTitle(date);
    }

    /**
     * On the FREE plan, the diet crystal's fill and tick are hidden and the lock is shown; other
     * plans remove the lock.
     */
    private void setAppType()
    {
        if (mActivity.mAppType == PaymentsType.FREE)
        {
            mImgvDietBg.setVisibility(View.INVISIBLE);
            mImgvDietTick.setVisibility(View.INVISIBLE);
            mImgvDietLocked.setVisibility(View.VISIBLE);
        }
        else
        {
            mImgvDietLocked.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads when the refresh_dashboard setting is not empty, then clears it. With days loaded,
     * the seven days are fetched again, counted as today only when the selected day is today;
     * without days, the scenario list is requested. Otherwise, if slot 0 no longer holds today's
     * date, the week strip is rebuilt and the scenario list requested.
     */
    private void refreshIfNecessary()
    {
        if (!FenrolixApplication.loadStringFromSettings("refresh_dashboard").equals(""))
        {
            if (mSevenDays != null)
            {
                sendCurrentDayRequest(mSevenDays[mCurrentSelectedDay].getForDay().equals(DateUtils.getCurrentDate()), null);
            }
            else
            {
                sendScenarioRequest(false, false);
            }
            FenrolixApplication.clearSetting("refresh_dashboard");
        }
        else if (mSevenDays != null && !mSevenDays[0].getForDay().equals(DateUtils.getCurrentDate()))
        {
            setToolbarTitle();
            setFonts();
            setListeners();
            setDays();
            mTxtvDay1.performClick();
            sendScenarioRequest(false, false);
        }
    }

    /**
     * Sets up the toolbar, labels, listeners and plan type, then loads data unless an own meal is
     * in progress. With today's plan set, cached days are shown or fetched; otherwise the server
     * is asked whether today has a scenario.
     */
    private void startFragment()
    {
        setToolbarTitle();
        setFonts();
        setListeners();
        setDays();
        setAppType();

        if (!mActivity.mIsOtherMeal)
        {
            if (DateUtils.isPlanSetToday())
            {
                if (AppCache.getInstance().getSevenDays() != null)
                {
                    loadFromCache();
                }
                else
                {
                    sendCurrentDayRequest(true, null);
                }
            }
            else
            {
                checkIfScenarioAssigned();
            }
        }
    }

    /**
     * Binds DashboardItem rows. As an inner class it reads the fragment's mCurrentDay, mSwapIds,
     * mActivity and list directly. A chosen row expands into a past panel with the result, or a
     * future panel with a pager of options and an action button.
     */
    class DashboardListAdapter extends ArrayAdapter<DashboardItem>
    {
        private final Context mContext;
        private final List<DashboardItem> mData;
        private final int mLayout;
        /**
         * One list, cleared and refilled for each expanded row before it goes to that row's
         * DashboardPagerAdapter.
         */
        private final List<DashboardPagerItem> mItems;
        private final int mPaddingLarge;

        public DashboardListAdapter(Context context, List<DashboardItem> data, int layout)
        {
            super(context, layout, data);
            this.mItems = new ArrayList<>();
            this.mContext = context;
            this.mData = data;
            this.mLayout = layout;
            // The large padding is read once here and reused by displayPastItem.
            this.mPaddingLarge = (int) this.mContext.getResources().getDimension(R.dimen.padding_large);
        }

        /**
         * Sets the two meal icons. The first shows which meal was eaten (crisis, recommended or
         * other), and the second whether it was on time. Example: EATEN_OTHER_MEAL_NOT_ON_TIME
         * gives the other icon and the failed icon. Any other status, NOT_EATEN included, shows
         * failed on both.
         */
        private void setMealCrystals(final ImageView diet, final ImageView regular, final ScenarioMealStatus status)
        {
            if (status == ScenarioMealStatus.EATEN_CRISIS_MEAL_NOT_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_crisis);
                regular.setImageResource(R.drawable.task_diet_failed);
            }
            else if (status == ScenarioMealStatus.EATEN_CRISIS_MEAL_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_crisis);
                regular.setImageResource(R.drawable.task_regular_done);
            }
            else if (status == ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_done);
                regular.setImageResource(R.drawable.task_diet_failed);
            }
            else if (status == ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_done);
                regular.setImageResource(R.drawable.task_regular_done);
            }
            else if (status == ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_other);
                regular.setImageResource(R.drawable.task_diet_failed);
            }
            else if (status == ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME)
            {
                diet.setImageResource(R.drawable.task_diet_other);
                regular.setImageResource(R.drawable.task_regular_done);
            }
            else
            {
                diet.setImageResource(R.drawable.task_diet_failed);
                regular.setImageResource(R.drawable.task_diet_failed);
            }
        }

        private void setCrystals(ViewHolder viewHolder, DashboardItem item, boolean isToday)
        {
            // Result icons show only on today's rows whose time has passed. A workout shows the
            // active icon, and a meal the two meal icons. Other rows hide all three with
            // INVISIBLE, which keeps the row layout.
            if (!item.isWakeUp() && isToday && DateUtils.getItemType(item) == DashboardItemType.AFTER)
            {
                if (item.isWorkout())
                {
                    viewHolder.mImgvDiet.setVisibility(View.INVISIBLE);
                    viewHolder.mImgvRegular.setVisibility(View.INVISIBLE);
                    viewHolder.mImgvActive.setVisibility(View.VISIBLE);

                    viewHolder.mImgvActive.setImageResource(item.getWorkout().getStatus() == WorkoutType.COMPLETED ? R.drawable.task_active_done : R.drawable.task_active_failed);
                }
                else
                {
                    viewHolder.mImgvDiet.setVisibility(View.VISIBLE);
                    viewHolder.mImgvRegular.setVisibility(View.VISIBLE);
                    viewHolder.mImgvActive.setVisibility(View.INVISIBLE);
                    setMealCrystals(viewHolder.mImgvDiet, viewHolder.mImgvRegular, item.getMealStatus());
                }
            }
            else
            {
                viewHolder.mImgvActive.setVisibility(View.INVISIBLE);
                viewHolder.mImgvDiet.setVisibility(View.INVISIBLE);
                viewHolder.mImgvRegular.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Fills the row's pager. A workout gets its current activity, then four swap pages. A meal
         * for today gets an own-meal page, a crisis page when the day has one, the recommended
         * meal and four swap pages. Another day's meal gets the recommended meal and the swaps.
         * The listener then sets the action button for each page.
         */
        private void initViewPager(final ViewHolder holder, final boolean isWorkout, final DashboardItem item, final boolean isToday, final boolean isLastItem)
        {
            mItems.clear();
            // Ids from the previous pager are dropped, so a swap uses only ids that its own pages
            // publish.
            mSwapIds.clear();
            if (isWorkout)
            {
                WorkoutActivity workoutActivity = mCurrentDay.getWorkout().getWorkoutActivity();
                mItems.add(DashboardPagerItem.createInstance(workoutActivity, true, item.getName(), true));
                for (int i = 0; i < MEALS_TO_SWAP; ++i)
                {
                    mItems.add(DashboardPagerItem.createInstance(i, workoutActivity.getId(), true, null, item.getName(), "", ""));
                }
            }
            else
            {
                if (isToday)
                {
                    mItems.add(DashboardPagerItem.createInstance(DashboardMealType.OTHER, mActivity, new EditMealListener()
                    {
                        @Override
                        public void eatOtherMeal(String mealName, boolean onTime, String time)
                        {
                            ScenarioMealStatus status = isOnTime(item.getOffset()) ? ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME : ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
                            sendMealStatus(status, item.getMealLabel(), mealName, time);
                        }

                        @Override
                        public void eatRecommendedMeal(boolean onTime, String time)
                        {

                        }

                        @Override
                        public void eatCrisisMeal(boolean onTime, String time)
                        {

                        }

                        @Override
                        public void eatNothingMeal()
                        {

                        }
                    }, item.getName()));

                    // The crisis page is added only when the day has a crisis meal, which shifts
                    // the pages after it by one.
                    Meal crisisMeal = mCurrentDay.getMeals().getMeal(ScenarioMealType.CRISIS_MEAL);
                    if (crisisMeal != null)
                    {
                        mItems.add(DashboardPagerItem.createInstance(crisisMeal, false, DashboardMealType.CRISIS, item.getName(), item.getMealType().getName(), item.getMealLabel().getName()));
                    }
                }

                // Without a recommended meal, the pager gets neither that page nor swap pages.
                Meal meal = mCurrentDay.getMeals().getMeal(item.getMealType());
                if (meal != null)
                {
                    mItems.add(DashboardPagerItem.createInstance(meal, false, DashboardMealType.RECOMMENDED, item.getName(), item.getMealType().getName(), item.getMealLabel().getName()));
                    for (int i = 0; i < MEALS_TO_SWAP; ++i)
                    {
                        mItems.add(DashboardPagerItem.createInstance(i, meal.getId(), false, DashboardMealType.RECOMMENDED, item.getName(), item.getMealType().getName(), item.getMealLabel().getName()));
                    }
                }
            }

            holder.mViewPager.setAdapter(new DashboardPagerAdapter(mActivity, mItems, mCurrentDay.getForDay()));
            // Two pages on each side stay built, and the side padding, with clipping off, shows
            // the neighbours' edges.
            holder.mViewPager.setOffscreenPageLimit(2);
            int padding = (int) getResources().getDimension(R.dimen.padding_large);
            holder.mViewPager.setPadding(padding, 0, padding, 0);
            holder.mViewPager.setClipToPadding(false);

            if (!isWorkout)
            {
                if (isToday)
                {
                    // Today's meal pager opens on page 2, which is the recommended meal when the
                    // crisis page was added.
                    holder.mViewPager.setCurrentItem(2);
                }
            }

            DashboardItemType type = DateUtils.getItemType(item);
            // The done button reports a FENROLIX meal on time while the item is PRESENT, and late
            // otherwise.
            final ScenarioMealStatus status = type == DashboardItemType.PRESENT
                    ? ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME
                    : ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME;

            // A recycled row's pager still holds the listener of the item it showed before.
            holder.mViewPager.clearOnPageChangeListeners();
            holder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(final int position)
                {
                    // On the own-meal page, the button is hidden because that page has its own
                    // entry.
                    if (!isWorkout && position == 0 && isToday)
                    {
                        holder.mBtnFuture.setVisibility(View.INVISIBLE);
                    }
                    else if (!isWorkout && position == 1 && isToday)
                    {
                        // Page 1 of today's meal pager, the crisis page when there is one: the
                        // button reports a crisis meal, timed by isOnTime.
                        holder.mBtnFuture.setVisibility(View.VISIBLE);
                        holder.mBtnFuture.setBackgroundResource(R.drawable.intro_green_button);
                        ((TextView) holder.mBtnFuture.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.white));
                        ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_done_meal));
                        holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                ScenarioMealStatus status = isOnTime(item.getOffset()) ? ScenarioMealStatus.EATEN_CRISIS_MEAL_ON_TIME : ScenarioMealStatus.EATEN_CRISIS_MEAL_NOT_ON_TIME;
                                sendMealStatus(status, item.getMealLabel(), "", null);
                                FenrolixApplication.addTrack(mActivity, R.string.mix_panel_eaten);
                            }
                        });
                    }
                    else if ((isWorkout && position == 0) || (!isWorkout && isToday && position == 2) || (!isWorkout && !isToday && position == 0))
                    {
                        // On the main page, the done button is shown for today and removed for
                        // other days.
                        if (isToday)
                        {
                            holder.mBtnFuture.setVisibility(View.VISIBLE);
                            holder.mBtnFuture.setBackgroundResource(R.drawable.intro_green_button);
                            ((TextView) holder.mBtnFuture.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.white));
                            if (isWorkout)
                            {
                                ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_done_workout));
                                holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        sendWorkoutStatus(WorkoutType.COMPLETED);
                                        FenrolixApplication.addTrack(mActivity, R.string.mix_panel_done);
                                    }
                                });
                            }
                            else
                            {
                                ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_done_meal));
                                holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        sendMealStatus(status, item.getMealLabel(), "", null);
                                    }
                                });
                            }
                        }
                        else
                        {
                            holder.mBtnFuture.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // On the swap pages, a white swap button sends the id stored for this page
                        // position, if there is one.
                        boolean isGone = holder.mBtnFuture.getVisibility() == View.GONE;
                        holder.mBtnFuture.setVisibility(View.VISIBLE);
                        ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_swap));
                        holder.mBtnFuture.setBackgroundResource(R.drawable.dashboard_white_button);
                        ((TextView) holder.mBtnFuture.getChildAt(0)).setTextColor(getResources().getColor(R.color.main_green));
                        if (isWorkout)
                        {
                            holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    if (mSwapIds.get(position) != null)
                                    {
                                        sendWorkoutSwapRequest(mSwapIds.get(position), isToday);
                                    }
                                }
                            });
                        }
                        else
                        {
                            holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    if (mSwapIds.get(position) != null)
                                    {
                                        sendMealSwapRequest(mSwapIds.get(position), item.getMealType(), isToday);
                                    }
                                }
                            });
                        }

                        // When the button appears on another day's last row, the list scrolls to
                        // it after 400 ms so the button comes into view.
                        if (isGone && !isToday && isLastItem)
                        {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (mActivity != null)
                                    {
                                        mListView.smoothScrollToPosition(mDashboardItems.size() - 1);
                                    }
                                }
                            }, 400);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

            // The listener fires only on later page changes, so the button is set up for the
            // opening page here: done for today, hidden for other days.
            holder.mBtnFuture.setBackgroundResource(R.drawable.intro_green_button);
            ((TextView) holder.mBtnFuture.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.white));

            if (isToday)
            {
                if (isWorkout)
                {
                    ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_done_workout));
                    holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            sendWorkoutStatus(WorkoutType.COMPLETED);
                        }
                    });
                }
                else
                {
                    ((TextView) holder.mBtnFuture.getChildAt(0)).setText(getResources().getString(R.string.dashboard_done_meal));
                    holder.mBtnFuture.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            sendMealStatus(status, item.getMealLabel(), "", null);
                        }
                    });
                }
            }
            else
            {
                holder.mBtnFuture.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows a row's panels. A chosen row expands: wake-up shows its description and, when
         * allowed, the adjust button; today's passed items show their result; others show the
         * pager with the time to the item or a now text. Unchosen rows of other days show the past
         * summary, and unchosen rows of today collapse.
         */
        private void setItemType(ViewHolder holder, DashboardItem item, boolean isToday, boolean isLastItem)
        {
            if (item.isChosen())
            {
                holder.mLlContainer.setBackgroundColor(getResources().getColor(isToday ? R.color.dashboard_item_bg_selected : R.color.calendar_day_light_pressed));
                holder.mLlContainer.setBackgroundColor(getResources().getColor(!isToday ? R.color.calendar_day_light_pressed : R.color.dashboard_item_bg_selected));
                // Only chosen rows animate their layout changes; unchosen rows drop the
                // transition.
                holder.mLlContainer.setLayoutTransition(new LayoutTransition());

                if (item.isWakeUp())
                {
                    holder.mRlFuture.setVisibility(View.GONE);
                    holder.mRlPast.setVisibility(View.VISIBLE);
                    holder.mRlPastInfo.setVisibility(View.VISIBLE);

                    holder.mImgvWakeUpClock.setVisibility(View.VISIBLE);
                    holder.mRlPastMeal.setVisibility(View.GONE);
                    holder.mLlOther.setVisibility(View.GONE);

                    holder.mTxtvPastTitle.setText(item.getDescription());
                    holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.toolbar_label));
                    holder.mTxtvPastTitle.setTypeface(RobotoRegular.getTypeface());
                    holder.mTxtvPastTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    if (item.isWakeUpAdjustPossible())
                    {
                        holder.mBtnWakeUp.setVisibility(View.VISIBLE);
                        holder.mBtnWakeUp.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                showWakeUpDialog();
                            }
                        });
                    }
                    else
                    {
                        holder.mBtnWakeUp.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.mTxtvPastTitle.setTypeface(RobotoBold.getTypeface());
                    holder.mTxtvPastTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    holder.mImgvWakeUpClock.setVisibility(View.GONE);
                    holder.mBtnWakeUp.setVisibility(View.GONE);

                    final DashboardItemType type = DateUtils.getItemType(item);
                    boolean isWorkout = item.isWorkout();

                    if (type == DashboardItemType.AFTER && isToday)
                    {
                        holder.mRlFuture.setVisibility(View.GONE);
                        holder.mRlPast.setVisibility(View.VISIBLE);

                        // Passed and not eaten: a red notice replaces the meal details.
                        if (item.getMealStatus() == ScenarioMealStatus.NOT_EATEN)
                        {
                            holder.mRlPastInfo.setVisibility(View.VISIBLE);
                            holder.mRlPastMeal.setVisibility(View.GONE);
                            holder.mLlOther.setVisibility(View.GONE);
                            holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_not_eaten));
                            holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.summary_red));
                        }
                        else if (item.getMealStatus() == ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME || item.getMealStatus() == ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME)
                        {
                            holder.mRlPastInfo.setVisibility(View.VISIBLE);
                            holder.mRlPastMeal.setVisibility(View.GONE);
                            holder.mLlOther.setVisibility(View.VISIBLE);
                            // Own meal: the box shows its name or a hint, and opens
                            // OwnMealFragment to edit it, with timing from isOnTime.
                            if (holder.mLlOther.getChildAt(0) != null && holder.mLlOther.getChildAt(0) instanceof TextView)
                            {
                                ((TextView) holder.mLlOther.getChildAt(0)).setText(
                                        !TextUtils.isEmpty(item.getDescription())
                                                ? item.getDescription()
                                                : getResources().getString(R.string.own_meal_hint));
                                ((TextView) holder.mLlOther.getChildAt(0)).setTypeface(RobotoLight.getTypeface());

                                holder.mLlOther.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        OwnMealFragment fragment = OwnMealFragment.getFragment(item.getDescription(), new EditMealListener()
                                        {
                                            @Override
                                            public void eatOtherMeal(String mealName, boolean onTime, String time)
                                            {
                                                ScenarioMealStatus status = isOnTime(item.getOffset()) ? ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME : ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
                                                sendMealStatus(status, item.getMealLabel(), mealName, time);
                                            }

                                            @Override
                                            public void eatRecommendedMeal(boolean onTime, String time)
                                            {

                                            }

                                            @Override
                                            public void eatCrisisMeal(boolean onTime, String time)
                                            {

                                            }

                                            @Override
                                            public void eatNothingMeal()
                                            {

                                            }
                                        });
                                        mActivity.setFragment(fragment, true);
                                    }
                                });
                            }
                            holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_meal_other));
                            holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.intro_text_grey));
                        }
                        else
                        {
                            // Remaining statuses show the details through displayPastItem.
                            displayPastItem(holder, item, true);
                        }
                    }
                    else
                    {
                        holder.mRlFuture.setVisibility(View.VISIBLE);
                        holder.mRlPast.setVisibility(View.GONE);

                        initViewPager(holder, isWorkout, item, isToday, isLastItem);

                        // Other days show no time and no button.
                        if (!isToday)
                        {
                            holder.mTxtvTimeFuture.setVisibility(View.GONE);
                            holder.mBtnFuture.setVisibility(View.GONE);
                        }
                        else if (type == DashboardItemType.BEFORE)
                        {
                            // Before its time, the row shows how long is left until the item.
                            holder.mTxtvTimeFuture.setText(DateUtils.getTimeToItem(item.getOffset(), isWorkout, false));
                        }
                        else
                        {
                            holder.mTxtvTimeFuture.setText(getResources().getString(isWorkout ? R.string.dashboard_now_workout : R.string.dashboard_now_meal));
                        }

                    }
                }
            }
            else
            {
                holder.mLlContainer.setLayoutTransition(null);
                if (!isToday)
                {
                    holder.mLlContainer.setBackgroundColor(getResources().getColor(R.color.dashboard_item_bg_selected));
                    if (item.isWakeUp())
                    {
                        holder.mRlPast.setVisibility(View.GONE);
                        holder.mRlFuture.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.mRlPast.setVisibility(View.VISIBLE);
                        holder.mRlFuture.setVisibility(View.GONE);
                        displayPastItem(holder, item, false);
                    }
                }
                else
                {
                    holder.mRlFuture.setVisibility(View.GONE);
                    holder.mRlPast.setVisibility(View.GONE);
                    holder.mLlContainer.setBackgroundColor(getResources().getColor(R.color.dashboard_item_bg_normal));
                }
            }
        }

        /**
         * Shows an item's result in the past panel. A workout not completed today gets a red
         * notice; otherwise the activity name, description and image. For a meal, the recommended
         * meal is shown when a FENROLIX meal was eaten or the day is not today; any other status
         * here shows the crisis meal, with its name in red.
         */
        private void displayPastItem(ViewHolder holder, final DashboardItem item, boolean isToday)
        {
            // Today's rows get half the large padding below; other days get none.
            holder.mRlPast.setPadding(mPaddingLarge, 0, mPaddingLarge, isToday ? (mPaddingLarge / 2) : 0);
            holder.mRlPastInfo.setVisibility(View.GONE);

            holder.mRlPastMeal.setVisibility(View.VISIBLE);
            holder.mTxtvMealInfo.setTypeface(RobotoRegular.getTypeface());

            if (item.isWorkout())
            {
                if (item.getWorkout().getStatus() != WorkoutType.COMPLETED && isToday)
                {
                    holder.mRlPastInfo.setVisibility(View.VISIBLE);
                    holder.mRlPastMeal.setVisibility(View.GONE);
                    holder.mLlOther.setVisibility(View.GONE);
                    holder.mTxtvPastTitle.setText(getResources().getString(R.string.dashboard_not_completed));
                    holder.mTxtvPastTitle.setTextColor(getResources().getColor(R.color.summary_red));
                }
                else
                {
                    holder.mTxtvMealInfo.setText(item.getDescription());
                    holder.mTxtvMealName.setText(item.getWorkout().getWorkoutActivity().getName());

                    if (item.getWorkout().getWorkoutActivity().getImage() != null && !TextUtils.isEmpty(item.getWorkout().getWorkoutActivity().getImage()))
                    {
                        loadImage(holder.mImgvMeal, ThumborUtils.getSmallImage(item.getWorkout().getWorkoutActivity().getImage()), true);
                    }
                    else
                    {
                        holder.mImgvMeal.setImageResource(R.drawable.placeholder_activity);
                    }

                    // Only a chosen row opens details: the tap posts a WorkoutEvent with the
                    // activity.
                    if (item.isChosen())
                    {
                        holder.mRlPastMeal.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                FenrolixApplication.getEventBus().post(new WorkoutEvent(
                                        item.getWorkout().getWorkoutActivity(),
                                        item.getWorkout().getWorkoutActivity().getName()));
                            }
                        });
                    }
                }
            }
            else
            {
                Meal meal;
                boolean isCrisis = false;
                if (item.getMealStatus() == ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME || item.getMealStatus() == ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME || !isToday)
                {
                    meal = mCurrentDay.getMeals().getMeal(item.getMealType());
                }
                else
                {
                    holder.mTxtvMealName.setTextColor(getResources().getColor(R.color.summary_red));
                    meal = mCurrentDay.getMeals().getMeal(ScenarioMealType.CRISIS_MEAL);
                    isCrisis = true;
                }

                holder.mTxtvMealName.setText(getWithUpperFirstLetter(meal.getName()));

                if (meal.getImageUrl() != null && !TextUtils.isEmpty(meal.getImageUrl()))
                {
                    loadImage(holder.mImgvMeal, ThumborUtils.getSmallImage(meal.getImageUrl()), false);
                }
                else
                {
                    holder.mImgvMeal.setImageResource(R.drawable.placeholder_meal);
                }

                holder.mTxtvMealInfo.setVisibility(View.VISIBLE);
                // The info line holds the crisis or recommended text with the rounded kcal, then
                // the first recipe's total time when a recipe exists. Example: 412.6 kcal and a
                // recipe time of 25 give 413 kcal, 25 and the minutes label.
                holder.mTxtvMealInfo.setText(getResources().getString(
                        isCrisis ? R.string.dashboard_meal_crisis : R.string.dashboard_meal_recommended,
                        Math.round(meal.getKcal()))
                        + " " + getResources().getString(R.string.dashboard_kcal)
                        + (meal.getRecipes() != null && meal.getRecipes().length != 0
                        ? ", " + meal.getRecipes()[0].getTotalTime() + " " + getResources().getString(R.string.dashboard_minutes)
                        : ""));

                // Taps post a MealEvent with type and label for the recommended meal, or a
                // CrisisMealEvent for the crisis meal.
                if (item.isChosen())
                {
                    final boolean finalIsCrisis = isCrisis;
                    final Meal finalMeal = meal;
                    holder.mRlPastMeal.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (!finalIsCrisis)
                            {
                                FenrolixApplication.getEventBus().post(new MealEvent(
                                        finalMeal,
                                        finalMeal.getName(),
                                        item.getMealType().getName(),
                                        item.getMealLabel().getName()));
                            }
                            else
                            {
                                FenrolixApplication.getEventBus().post(new CrisisMealEvent(
                                        finalMeal,
                                        finalMeal.getName()));
                            }
                        }
                    });
                }
            }
        }

        /**
         * Builds the drawer text: before its time, the name and the time until it; otherwise the
         * now text and the lower-cased name. The update is posted to the main looper.
         */
        private void setMainDrawerInfo(DashboardItem item)
        {
            String result = "";
            final DashboardItemType type = DateUtils.getItemType(item);
            boolean isWorkout = item.isWorkout();

            if (type == DashboardItemType.BEFORE)
            {
                result += item.getName()
                        + " "
                        + DateUtils.getTimeToItem(item.getOffset(), isWorkout, true);
            }
            else
            {
                result += getResources().getString(isWorkout ? R.string.dashboard_now_workout : R.string.dashboard_now_meal)
                        + " "
                        + item.getName().toLowerCase();
            }

            Handler handler = new Handler(Looper.getMainLooper());
            final String finalResult = result;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mActivity != null)
                    {
                        mActivity.setDrawerInfo(finalResult);
                    }
                }
            });
        }

        /**
         * Loads a small image, with the workout or meal placeholder.
         */
        private void loadImage(ImageView imageView, String url, boolean isWorkout)
        {
            ImageUtils.loadSmallByPicasso(url, isWorkout ? R.drawable.placeholder_activity : R.drawable.placeholder_meal, imageView);
        }

        /**
         * Binds the crystal area tap. Only today's non-wake-up rows whose time has passed get one:
         * a workout opens a completed or not-completed choice, and a meal opens the eaten dialog
         * with its planned time and four outcomes. Other rows clear the listener, so a recycled
         * row keeps no old handler.
         */
        private void setActionMore(final ViewHolder holder, final DashboardItem item, boolean isToday)
        {
            if (!isToday || item.isWakeUp())
            {
                holder.mRlCrystals.setOnClickListener(null);
            }
            else if (DateUtils.getItemType(item) == DashboardItemType.AFTER)
            {
                holder.mRlCrystals.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (item.isWorkout())
                        {
                            DoneActivityDialog dialog = DoneActivityDialog.getDialog(new EditWorkoutListener()
                            {
                                @Override
                                public void onCompleted()
                                {
                                    sendWorkoutStatus(WorkoutType.COMPLETED);
                                }

                                @Override
                                public void onNotCompleted()
                                {
                                    sendWorkoutStatus(WorkoutType.NOT_COMPLETED);
                                }
                            });
                            dialog.show(mActivity.getSupportFragmentManager(), "menu active dialog");
                        }
                        else
                        {
                            boolean isToday = mCurrentDay.getForDay().equals(DateUtils.getCurrentDate());

                            // The dialog's time comes from the planned offset, not the shown one,
                            // together with the day's weekend flag and wake-up time.
                            EatenMealDialog dialog = EatenMealDialog.getDialog(
                                    item.getMealLabel(),
                                    DateUtils.getTimeWithOffset(
                                            item.getCorrectOffset(),
                                            DateUtils.isWeekend(mCurrentDay.getForDay()),
                                            mCurrentDay.getWakeUpTime(),
                                            isToday,
                                            false),
                                    new EditMealListener()
                                    {
                                        @Override
                                        public void eatOtherMeal(String mealName, boolean onTime, String time)
                                        {
                                            // Each outcome maps the dialog's on-time flag to the
                                            // matching status, records a tracking event and sends
                                            // it; not eaten sends no time.
                                            ScenarioMealStatus status = onTime ? ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME : ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
                                            FenrolixApplication.addTrack(mActivity, R.string.mix_panel_change_eaten_meal);
                                            sendMealStatus(status, item.getMealLabel(), mealName, time);
                                        }

                                        @Override
                                        public void eatRecommendedMeal(boolean onTime, String time)
                                        {
                                            ScenarioMealStatus status = onTime ? ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME : ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME;
                                            FenrolixApplication.addTrack(mActivity, R.string.mix_panel_change_eaten_meal);
                                            sendMealStatus(status, item.getMealLabel(), "", time);
                                        }

                                        @Override
                                        public void eatCrisisMeal(boolean onTime, String time)
                                        {
                                            ScenarioMealStatus status = onTime ? ScenarioMealStatus.EATEN_CRISIS_MEAL_ON_TIME : ScenarioMealStatus.EATEN_CRISIS_MEAL_NOT_ON_TIME;
                                            FenrolixApplication.addTrack(mActivity, R.string.mix_panel_change_eaten_meal);
                                            sendMealStatus(status, item.getMealLabel(), "", time);
                                        }

                                        @Override
                                        public void eatNothingMeal()
                                        {
                                            ScenarioMealStatus status = ScenarioMealStatus.NOT_EATEN;
                                            FenrolixApplication.addTrack(mActivity, R.string.mix_panel_change_eaten_meal);
                                            sendMealStatus(status, item.getMealLabel(), "", null);
                                        }
                                    }, mActivity.mAppType);
                            dialog.show(mActivity.getSupportFragmentManager(), "meal past dialog");
                        }
                    }
                });
            }
            else
            {
                holder.mRlCrystals.setOnClickListener(null);
            }
        }

        /**
         * Reuses row views through ViewHolder tags. Binding is skipped while the list slides or
         * for a position past the data; otherwise the title, time, actions, icons and panels are
         * set from the item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup)
        {
            final ViewHolder viewHolder;
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(mLayout, viewGroup, false);
                viewHolder = new ViewHolder();

                viewHolder.mTxtvName = (TextView) convertView.findViewById(R.id.txtvDashboardItemName);
                viewHolder.mTxtvTime = (TextView) convertView.findViewById(R.id.txtvDashboardItemTime);

                viewHolder.mRlCrystals = (RelativeLayout) convertView.findViewById(R.id.rlDashboardItemCrystals);
                viewHolder.mImgvDiet = (ImageView) convertView.findViewById(R.id.imgvDashboardItemDiet);
                viewHolder.mImgvRegular = (ImageView) convertView.findViewById(R.id.imgvDashboardItemRegular);
                viewHolder.mImgvActive = (ImageView) convertView.findViewById(R.id.imgvDashboardItemActive);
                viewHolder.mRlTitle = (RelativeLayout) convertView.findViewById(R.id.rlDashboardItemTitle);

                viewHolder.mLlContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                viewHolder.mRlFuture = (LinearLayout) convertView.findViewById(R.id.rlDashboardItemFuture);
                viewHolder.mTxtvTimeFuture = (TextView) convertView.findViewById(R.id.txtvDashboardItemFutureTime);
                viewHolder.mBtnFuture = (LinearLayout) convertView.findViewById(R.id.btnDashboardItemFuture);

                viewHolder.mRlPast = (RelativeLayout) convertView.findViewById(R.id.rlDashboardItemPast);
                viewHolder.mRlPastInfo = (RelativeLayout) convertView.findViewById(R.id.rlDashboardItemPastInfo);
                viewHolder.mTxtvPastTitle = (TextView) convertView.findViewById(R.id.txtvDashboardItemPastTitle);
                viewHolder.mLlOther = (LinearLayout) convertView.findViewById(R.id.llDashboardItemOther);


                viewHolder.mRlPastMeal = (RelativeLayout) convertView.findViewById(R.id.rlDashboardItemPastMeal);
                viewHolder.mBtnWakeUp = (RelativeLayout) convertView.findViewById(R.id.btnDashboardWakeUp);

                viewHolder.mTxtvMealName = (TextView) convertView.findViewById(R.id.txtvDashboardItemPastMealName);
                viewHolder.mTxtvMealInfo = (TextView) convertView.findViewById(R.id.txtvDashboardItemPastMealInfo);
                viewHolder.mTxtvTest = (TextView) convertView.findViewById(R.id.txtvDashboardItemTest);
                viewHolder.mImgvMeal = (ImageView) convertView.findViewById(R.id.imgvDashboardItem);
                viewHolder.mImgvWakeUpClock = (ImageView) convertView.findViewById(R.id.imgvDashboardWakeUpClock);
                viewHolder.mViewPager = (ViewPager) convertView.findViewById(R.id.pagerMeal);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A row is bound only when no slide is running and the position lies inside the data.
            if (!mIsListAnimated && position <= mData.size() - 1)
            {
                boolean isToday = mCurrentDay.getForDay().equals(DateUtils.getCurrentDate());
                final DashboardItem item = mData.get(position);
                // Today's next item gets the selected title, a bold name and the drawer text.
                if (isToday && item.isNext())
                {
                    viewHolder.mRlTitle.setSelected(true);
                    viewHolder.mTxtvName.setTypeface(RobotoBold.getTypeface());
                    setMainDrawerInfo(item);

                    DateUtils.setTimeWithOffset(
                            item.getOffset(),
                            DateUtils.isWeekend(mCurrentDay.getForDay()),
                            mCurrentDay.getWakeUpTime(),
                            true,
                            viewHolder.mTxtvTime,
                            true);
                    viewHolder.mTxtvName.setText(item.getName());
                }
                else
                {
                    viewHolder.mRlTitle.setSelected(false);
                    viewHolder.mTxtvName.setTypeface(RobotoRegular.getTypeface());

                    DateUtils.setTimeWithOffset(
                            item.getOffset(),
                            DateUtils.isWeekend(mCurrentDay.getForDay()),
                            mCurrentDay.getWakeUpTime(),
                            true,
                            viewHolder.mTxtvTime,
                            false);
                    viewHolder.mTxtvName.setText(item.getName());
                }

                // The test label follows the system 12 or 24 hour setting.
                boolean is24hour = DateFormat.is24HourFormat(FenrolixApplication.getAppContext());
                viewHolder.mTxtvTest.setText(getResources().getString(
                        is24hour
                                ? R.string.dashboard_time_test_24
                                : R.string.dashboard_time_test_12));

                setActionMore(viewHolder, item, isToday);
                setCrystals(viewHolder, item, isToday);
                // The last-row flag lets a swap page scroll the list to its end.
                setItemType(viewHolder, item, isToday, position != mData.size() - 1 ? false : true);
            }

            return convertView;
        }

        /**
         * Upper-cases the first character. Example: soup becomes Soup. A string of one character
         * or none is returned as it is.
         */
        private String getWithUpperFirstLetter(String text)
        {
            return text.length() > 1 ? text.substring(0, 1).toUpperCase() + text.substring(1) : text;
        }

        /**
         * Holds the row's child views, found once per inflated row and stored as its tag.
         */
        private class ViewHolder
        {
            public TextView mTxtvName;
            public TextView mTxtvTime;
            public RelativeLayout mRlCrystals;
            public RelativeLayout mRlTitle;

            public ImageView mImgvDiet;
            public ImageView mImgvRegular;
            public ImageView mImgvActive;

            public LinearLayout mLlContainer;
            public LinearLayout mRlFuture;
            public TextView mTxtvTimeFuture;
            public LinearLayout mBtnFuture;

            public RelativeLayout mRlPast;
            public RelativeLayout mRlPastInfo;
            public TextView mTxtvPastTitle;
            public LinearLayout mLlOther;

            public RelativeLayout mBtnWakeUp;
            public ImageView mImgvWakeUpClock;
            public RelativeLayout mRlPastMeal;
            public TextView mTxtvMealName;
            public TextView mTxtvMealInfo;
            public TextView mTxtvTest;
            public ImageView mImgvMeal;

            public ViewPager mViewPager;
        }
    }
}
