/*
 * Shows DashboardPagerItem pages in a pager, inflating a layout per page and handing its views,
 * position and day string to the item, which loads its own content. Through a listener, items can
 * append or remove pager items; both change mData and the cached mCount before
 * notifyDataSetChanged. getItemPosition uses the item in each page's tag to decide which pages
 * stay.
 */
package pl.fenrolix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.fenrolix.R;
import pl.fenrolix.listeners.AddPagerItemListener;

public class DashboardPagerAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;

	/**
	 * The caller's list itself, so adds and removes made through the listener change that list
	 * too.
	 */
	private List<DashboardPagerItem> mData;
	/**
	 * Cached size returned by getCount; it must be updated after each change to mData before
	 * notifyDataSetChanged, as PagerAdapter expects the count to change only alongside that call.
	 */
	private int mCount;
	private String mForDay;


	public DashboardPagerAdapter(Context context, List<DashboardPagerItem> pagerItems, String forDay)
	{
		mData = pagerItems;
		mCount = mData.size();
		mForDay = forDay;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		RelativeLayout pagingLayout = (RelativeLayout) mInflater.inflate(R.layout.view_swap_meal, null);

		ProgressBar mainProgressBar = (ProgressBar) pagingLayout.findViewById(R.id.progressBar);
		RelativeLayout rlContent = (RelativeLayout) pagingLayout.findViewById(R.id.rlContent);

		ImageView image = (ImageView) pagingLayout.findViewById(R.id.imgvDashboardItem);
		TextView txtvName = (TextView) pagingLayout.findViewById(R.id.txtvDashboardItemPastMealName);
		TextView txtvInfo = (TextView) pagingLayout.findViewById(R.id.txtvDashboardItemPastMealInfo);
		TextView txtvOther = (TextView) pagingLayout.findViewById(R.id.txtvDashboardSwapOther);


		DashboardPagerItem item = mData.get(position);
		item.setForDay(mForDay);
		item.setPosition(position);
		item.setViews(mainProgressBar, image, txtvInfo, txtvName, txtvOther, rlContent);
		item.setPagerListener(new AddPagerItemListener() {
			@Override
			public void addItem(DashboardPagerItem item)
			{
				// Appends only while the list holds 20 or fewer items, so it can grow to 21: at
				// size 20 an add goes through, at 21 it is ignored.
				if(mData.size() <= 20){
					mData.add(mData.size(), item);
					mCount = mData.size();
					notifyDataSetChanged();
				}
			}

			@Override
			public void removeItem(DashboardPagerItem item)
			{
				mData.remove(item);
				mCount = mData.size();

				notifyDataSetChanged();
			}
		});

		item.loadView();

		container.addView(pagingLayout);
		// getItemPosition reads the item back from this tag.
		pagingLayout.setTag(item);

		return pagingLayout;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page stays only while its item is still at the position it was made for; the page of
		// a removed item goes, and pages of the items after it are made again at their new
		// positions.
		DashboardPagerItem item = (DashboardPagerItem) ((View) object).getTag();
		return mData.indexOf(item) == item.getPosition() ? POSITION_UNCHANGED : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The page object is the inflated layout itself, since instantiateItem returns it.
		return view.equals(o);
	}
}
