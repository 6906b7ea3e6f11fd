/*
 * Lets the user pick Polish or English and saves the choice to the server. On view creation, the
 * two radio buttons are checked from the stored language or the device locale, and only then given
 * listeners that keep them mutually exclusive. A Save action view in the toolbar calls
 * saveLanguage. It sends a PUT while a progress dialog shows and, on success, stores the language,
 * resets AppCache's seven-day entry, confirms with a toast and goes back. onAttach and onDetach
 * set and clear mActivity, which the network callbacks check before touching the UI.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.RadioButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.cache.AppCache;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.requests.UserSettingsLanguageRequest;
import pl.fenrolix.utils.DateUtils;

import roboguice.inject.InjectView;

public class SettingsLanguageFragment extends RoboEventFragment
{
    /**
     * Language codes compared with Locale.getLanguage() and stored in settings; ENGLISH is also
     * the choice for any code other than POLISH.
     */
    private static final String POLISH = "pl";
    private static final String ENGLISH = "en";

    private MainActivity mActivity;

    @InjectView(R.id.rlLanguagePolish)
    private RadioButton mRlPolish;
    @InjectView(R.id.rlLanguageEnglish)
    private RadioButton mRlEnglish;

    /**
     * Each button's listener receives the other button, so checking one clears the other.
     */
    private void setListeners()
    {
        mRlEnglish.setOnCheckedChangeListener(getListener(mRlPolish));
        mRlPolish.setOnCheckedChangeListener(getListener(mRlEnglish));
    }

    /**
     * Acts only on a check; the cleared button's own listener fires with isChecked false and
     * returns, so the pair never loops. Example: tapping Polish runs Polish's listener, which
     * unchecks English, and English's listener then sees false and stops.
     */
    private CompoundButton.OnCheckedChangeListener getListener(final RadioButton secondView)
    {
        return new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    secondView.setChecked(false);
                }
            }
        };
    }

    /**
     * A stored choice wins over the device locale; an empty value means nothing has been saved
     * yet. Example: with nothing saved on a device whose locale language is "de", "de" is not
     * "pl", so English is checked.
     */
    private void loadDefaultLanguage()
    {
        String language = FenrolixApplication.loadStringFromSettings("profile_language");

        if (TextUtils.isEmpty(language))
        {
            language = Locale.getDefault().getLanguage();
        }

        if (language.equals(POLISH))
        {
            mRlPolish.setChecked(true);
        }
        else
        {
            mRlEnglish.setChecked(true);
        }
    }

    private void saveLanguage()
    {
        // Both listeners hide this dialog, on success and on error, but only while the fragment is
        // still attached.
        mActivity.showDialog();

        // One button is always checked after loadDefaultLanguage, so "not Polish" means English.
        final String language = mRlPolish.isChecked() ? POLISH : ENGLISH;

        // The request body is built by UserSettingsLanguageRequest from the selected code.
        JSONObject jsonObject = UserSettingsLanguageRequest.getJson(mActivity, language);

        JsonRequest objectRequest = new JsonRequest(
                Request.Method.PUT,
                "https://api2.service.example/api/user/settings",
                jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (mActivity != null)
                        {
                            // The code is stored only after the server accepts it, so a failed
                            // request leaves the previous choice for loadDefaultLanguage.
                            FenrolixApplication.saveToSettings("profile_language", language);

                            AppCache.getInstance().setSevenDays(null);

                            mActivity.hideDialog();
                            // The toast reads the resources before Back detaches this fragment.
                            mActivity.showToast(getResources().getString(R.string.settings_wake_up_success));

                            // Returns to the previous screen once the change is confirmed.
                            mActivity.onBackPressed();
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

                            // A missing connection gets its own message; any other failure shows
                            // the generic one and, when the server sent a body, logs it as text
                            // decoded with the platform default charset.
                            if (error instanceof NoConnectionError)
                            {
                                mActivity.showToast(getResources().getString(R.string.register_data_internet_failure));
                            }
                            else
                            {
                                mActivity.showToast(getResources().getString(R.string.register_data_error_default));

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
                        // Same headers as the profile request: the stored token and the device
                        // time, read when Volley asks for them.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                        headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                        return headers;
                    }
                };

        FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setToolbarTitle()
    {
        mActivity.setTitle(getResources().getString(R.string.settings_language));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings_language, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle();
        loadDefaultLanguage();
        setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment and the Save
        // action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // A custom TextView serves as the item's action view, so taps reach its click listener
        // rather than onOptionsItemSelected; it is built with the attached activity as context.
        TextView textView = new TextView(mActivity);
        textView.setText(getResources().getString(R.string.menu_save));
        textView.setTextColor(getResources().getColor(R.color.main_green));
        textView.setBackgroundResource(R.drawable.menu_drawer_bg);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveLanguage();
            }
        });

        int padding = (int) getResources().getDimension(R.dimen.padding_default);

        // The right padding is doubled; example: a default of 16 px gives 16, 16, 32 and 16 for
        // left, top, right and bottom.
        textView.setPadding(padding, padding, padding * 2, padding);
        textView.setTypeface(RobotoMedium.getTypeface());
        // setTextSize(float) reads the integer as scaled pixels.
        textView.setTextSize(getResources().getInteger(R.integer.menu_text_size));

        // SHOW_AS_ACTION_ALWAYS keeps Save in the toolbar instead of the overflow menu.
        menu.add(Menu.NONE, getResources().getInteger(R.integer.menu_id), 1, R.string.menu_save)
                .setActionView(textView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof MainActivity)
        {
            // Only a MainActivity host is kept, since the code calls its showDialog, hideDialog
            // and showToast.
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        
        // Cleared so the request callbacks above see null after detach.
        mActivity = null;
    }
}
