package pl.fenrolix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoLight;
import pl.fenrolix.fragments.IntroFragment;
import pl.fenrolix.fragments.RememberDayFragment;
import pl.fenrolix.net.push.GcmCredentialsManager;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Launcher. A saved access token goes straight on to MainActivity. Otherwise the splash stays
 * while the device registers for push messages (login and registration send the key), then the
 * intro pages show with the log-in and register buttons.
 */
@ContentView(R.layout.activity_intro)
public class IntroActivity extends RoboEventCompatActivity {

    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_REGISTER = 2;

    /**
     * Results of LoginActivity and RegisterActivity.
     */
    public static final int RESULT_LOGGED_IN = 4444;
    public static final int RESULT_REGISTERED = 4445;

    @InjectView(R.id.txtvIntroGotAccount)
    private TextView mTxtvGotAccount;

    @InjectView(R.id.viewIntroIndicator)
    private View mViewIndicator;

    @InjectView(R.id.pagerIntro)
    private ViewPager mPager;

    @InjectView(R.id.llIntroRegister)
    private LinearLayout mLlRegister;

    @InjectView(R.id.llIntroLogin)
    private LinearLayout mLlLogin;

    @InjectView(R.id.flIntroContainer)
    private FrameLayout mFlContainer;

    @InjectView(R.id.rlIntroSplash)
    private RelativeLayout mRlSplash;

    @InjectView(R.id.rlIntroContent)
    private RelativeLayout mRlContent;

    private final List<Fragment> mFragments = new ArrayList<>();

    private void setFonts() {
        mTxtvGotAccount.setTypeface(RobotoLight.getTypeface());
    }

    private void setPages() {
        mFragments.add(IntroFragment.createInstance(R.drawable.walkthrough_plan_1, getString(R.string.intro_1_title),
                getString(R.string.intro_1_content), Color.rgb(116, 176, 67)));
        mFragments.add(IntroFragment.createInstance(R.drawable.walkthrough_meal_1, getString(R.string.intro_2_title),
                getString(R.string.intro_2_content), Color.rgb(253, 155, 10)));
        mFragments.add(IntroFragment.createInstance(R.drawable.walkthrough_shoppinglist_1, getString(R.string.intro_3_title),
                getString(R.string.intro_3_content), Color.rgb(235, 104, 75)));
        mFragments.add(IntroFragment.createInstance(R.drawable.walkthrough_profile_1, getString(R.string.intro_4_title),
                getString(R.string.intro_4_content), Color.rgb(37, 154, 217)));

        mPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager()));
        // The indicator is one page's share of the screen width and slides along with the pages.
        mViewIndicator.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / mFragments.size();
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mViewIndicator.setTranslationX((position + positionOffset) * mViewIndicator.getWidth());
            }
        });
    }

    private void setListeners() {
        mLlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(IntroActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });
        mLlRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(IntroActivity.this, RegisterActivity.class), REQUEST_REGISTER);
            }
        });
    }

    /**
     * The push key is fetched once per app version; without Play services the key stays "no_key".
     */
    private void registerPushKey() {
        GcmCredentialsManager manager = GcmCredentialsManager.getInstance();
        if (manager.playServicesAvailable() && !manager.getRegistrationId().isPresent()) {
            manager.registerInBackground(new GcmCredentialsManager.OnGcmRegistrationFinishedListener() {
                @Override
                public void onGcmRegistrationFinished(boolean succeeded, @NonNull Optional<String> registrationId) {
                    showContent();
                }
            });
        } else {
            showContent();
        }
    }

    private void showContent() {
        mRlSplash.setVisibility(View.GONE);
        mRlContent.setVisibility(View.VISIBLE);
    }

    /**
     * A new account first sees the day its diet starts.
     */
    private void showRememberDay() {
        mRlContent.setVisibility(View.GONE);
        mFlContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flIntroContainer, new RememberDayFragment())
                .commit();
    }

    /**
     * Goes on to the main screen; the intro is not kept behind it.
     */
    public void finishActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!FenrolixApplication.loadUserToken().isEmpty()) {
            finishActivity();
            return;
        }

        setFonts();
        setPages();
        setListeners();
        registerPushKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_LOGGED_IN) {
            finishActivity();
        } else if (resultCode == RESULT_REGISTERED) {
            showRememberDay();
        }
    }

    /**
     * Pages come from the prebuilt mFragments list.
     */
    class FragmentsAdapter extends FragmentStatePagerAdapter {
        public FragmentsAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
