/*
 * Shows the settings menu as seven icon-and-label rows with an app-version footer, and routes taps
 * to the matching screen. onViewCreated builds the rows with setAdapter, adds the footer, then
 * attaches the click listener. The listener maps each position to a settings fragment or, for the
 * last row, to goToGooglePlayApp. The row order in setAdapter and the cases in the switch must
 * stay in step; SettingsAdapter and ListItem only hold and render resource ids.
 */
package pl.fenrolix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.fenrolix.R;
import pl.fenrolix.activities.MainActivity;

import roboguice.inject.InjectView;

public class SettingsListFragment extends RoboEventFragment
{
    private MainActivity mActivity;

    @InjectView(R.id.lvSettingsList)
    private ListView mListView;

    private void setListeners()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
            {
                // Positions follow setAdapter's order, 0 for account through 6 for other apps;
                // moving a row there without changing its case opens the wrong screen.
                switch (pos)
                {
                    case 0:
                        mActivity.setFragment(new SettingsAccountFragment(), true);
                        break;
                    case 1:
                        mActivity.setFragment(new SettingsSubscriptionFragment(), true);
                        break;
                    case 2:
                        mActivity.setFragment(new SettingsLanguageFragment(), true);
                        break;
                    case 3:
                        mActivity.setFragment(new SettingsUnitsFragment(), true);
                        break;
                    case 4:
                        mActivity.setFragment(new SettingsNotificationFragment(), true);
                        break;
                    case 5:
                        mActivity.setFragment(new SettingsWakeUpFragment(), true);
                        break;
                    case 6:
                        mActivity.goToGooglePlayApp();
                        break;
                }
            }
        });
    }

    /**
     * Each ListItem pairs a drawable id with a string id; the adapter keeps this same list rather
     * than a copy.
     */
    private void setAdapter()
    {
        ArrayList<ListItem> list = new ArrayList<ListItem>();

        list.add(new ListItem(R.drawable.ic_settings_account, R.string.settings_account));
        list.add(new ListItem(R.drawable.ic_settings_subscription, R.string.settings_subscription));
        list.add(new ListItem(R.drawable.ic_settings_language, R.string.settings_language));
        list.add(new ListItem(R.drawable.ic_settings_units, R.string.settings_units));
        list.add(new ListItem(R.drawable.ic_settings_notifications, R.string.settings_notifications));
        list.add(new ListItem(R.drawable.ic_settings_hours, R.string.settings_hours));
        list.add(new ListItem(R.drawable.ic_cooklet_app, R.string.settings_other_apps));

        SettingsAdapter adapter = new SettingsAdapter(mActivity, list);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Footer text is the app name, a space, then the version name from the package manager.
     */
    private void addFooter()
    {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_settings, null, false);

        TextView txtvFooter = (TextView) footerView.findViewById(R.id.txtvFooter);

        try
        {
            // Looks up the app's own package; if it throws NameNotFoundException, the footer keeps
            // whatever text its layout defines.
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

            txtvFooter.setText(
                    getResources().getString(R.string.app_name) + " " +
                    packageInfo.versionName
            );
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // isSelectable false makes the footer unclickable, so its position never reaches the item
        // listener's switch.
        mListView.addFooterView(footerView, null, false);
    }

    private void setToolbarTitle()
    {
        // Uses the activity's setActionBarTitle, whereas the account and language screens call
        // setTitle.
        mActivity.setActionBarTitle(getResources().getString(R.string.menu_settings));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        setToolbarTitle();
        setAdapter();
        addFooter();
        setListeners();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof MainActivity)
        {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        
        mActivity = null;
    }

    /**
     * Adapter over ListItem rows; each row view is inflated once and recycled through a ViewHolder
     * kept in its tag.
     */
    private class SettingsAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<ListItem> mItems;

        public SettingsAdapter(Context context, ArrayList<ListItem> items)
        {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Every row reports id 0; the click listener routes by position, never by id.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            // A null convertView means there is no recycled row, so one is inflated and its
            // children are looked up once; recycled rows reuse the holder from their tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_row_settings, null);

                viewHolder = new ViewHolder();

                viewHolder.txtvName = (TextView) convertView.findViewById(R.id.txtvSettingsName);
                viewHolder.imgvIcon = (ImageView) convertView.findViewById(R.id.imgvSettingsIcon);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ListItem item = mItems.get(pos);

            // Both values are resource ids, resolved to text and image only at bind time.
            viewHolder.txtvName.setText(mContext.getResources().getString(item.getName()));
            viewHolder.imgvIcon.setImageResource(item.getIcon());

            return convertView;
        }

        private class ViewHolder
        {
            public TextView txtvName;
            public ImageView imgvIcon;
        }
    }

    /**
     * Holds one row's drawable id and string id; getName returns the string's id, not its text.
     */
    private class ListItem
    {
        int mDrawable;
        int mName;

        ListItem(int drawable, int name)
        {
            mDrawable = drawable;
            mName = name;
        }

        int getIcon()
        {
            return mDrawable;
        }

        int getName()
        {
            return mName;
        }
    }
}
