/*
 * Fills the archive calendar grid with one cell per ArchiveMonth and turns a tap on a cell into a
 * CalendarEvent posted on the application event bus. getView reuses cells through a ViewHolder
 * kept in the view tag and resets each cell. It then shows one large image for FENROLIX or SADDIE
 * months, or three crystal images for any other month. setCrystals picks the crystal images in a
 * background task through getProgressDrawable and applies them only if the holder still shows that
 * month.
 */
package pl.fenrolix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.events.CalendarEvent;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.net.enums.DayNoteType;
import pl.fenrolix.net.model.ArchiveMonth;

/**
 * Adapter displaying months cells in archive calendar.
 */
public class CalendarMonthAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Stored as the caller's list, not a copy; getCount, getItem, getView and the click listener
	 * all read this same list.
	 */
	private ArrayList<ArchiveMonth> mMonths;

	/**
	 * Indexed by month number minus one, so the array needs at least twelve entries for months 1
	 * to 12.
	 */
	private String[] mMonthNames;
	/**
	 * Fixed when the adapter is built, so an adapter kept past the end of a month still highlights
	 * the earlier month.
	 */
	private int mCurrentMonth;

	/**
	 * ProgressType enum used to display proper image resource.
	 */
	private enum ProgressType
	{
		/**
		 * Regular type.
		 */
		REGULAR,
		/**
		 * Diet type.
		 */
		DIET,
		/**
		 * Active type.
		 */
		ACTIVE
	}

	/**
	 * Adapter class constructor.
	 * @param context Context to acquire resources from.
	 * @param months ArrayList of all displayed months.
	 */
	public CalendarMonthAdapter(Context context, ArrayList<ArchiveMonth> months)
	{
		mMonths = months;

		// Calendar.MONTH is zero-based, so adding 1 gives 1..12, the same numbering that
		// ArchiveMonth.getMonth() uses.
		mCurrentMonth = GregorianCalendar.getInstance().get(Calendar.MONTH) + 1;

		mContext = context;

		// Loaded once here, so getView only indexes the array.
		mMonthNames = mContext.getResources().getStringArray(R.array.calendar_month);
	}

	/**
	 * Caches a cell's child views so a recycled cell is not searched again with findViewById.
	 */
	private class ViewHolder
	{
		public TextView monthView;
		public ImageView imgvRegular;
		public ImageView imgvDiet;
		public ImageView imgvActive;
		public ImageView imgvFenrolix;
		public ImageView imgvSaddie;
		/**
		 * Set by setCrystals before it starts a task; a finished task compares against it to tell
		 * whether the cell was bound to another month in the meantime.
		 */
		public ArchiveMonth month;
	}

	@Override
	public int getCount()
	{
		return mMonths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mMonths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		// No recycled cell to reuse: inflate a new one, look its views up once and keep the holder
		// in the tag for later binds.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_cell, null);

			viewHolder = new ViewHolder();
			viewHolder.monthView = (TextView) convertView.findViewById(R.id.txtvCellNumber);
			viewHolder.imgvRegular = (ImageView) convertView.findViewById(R.id.imgvRegular);
			viewHolder.imgvDiet = (ImageView) convertView.findViewById(R.id.imgvDiet);
			viewHolder.imgvActive = (ImageView) convertView.findViewById(R.id.imgvActive);
			viewHolder.imgvFenrolix = (ImageView) convertView.findViewById(R.id.imgvFenrolix);
			viewHolder.imgvSaddie = (ImageView) convertView.findViewById(R.id.imgvSaddie);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ArchiveMonth month = mMonths.get(position);

		// Resets the colour, typeface and images on every bind, because a recycled cell may still
		// carry the highlight of the current month or the images of another month's type.
		viewHolder.monthView.setTextColor(mContext.getResources().getColor(R.color.toolbar_label));
		viewHolder.monthView.setTypeface(Typeface.DEFAULT);
		viewHolder.imgvFenrolix.setVisibility(View.GONE);
		viewHolder.imgvRegular.setVisibility(View.GONE);
		viewHolder.imgvDiet.setVisibility(View.GONE);
		viewHolder.imgvActive.setVisibility(View.GONE);

		// FENROLIX and SADDIE months show one large image in imgvFenrolix. Any other type shows three
		// crystals.
		if(month.getType() == DayNoteType.FENROLIX)
		{
			// cell creation for Fenrolix or Saddie day type
			viewHolder.imgvFenrolix.setImageResource(R.drawable.summary_vbig_fenrolix);
			viewHolder.imgvFenrolix.setVisibility(View.VISIBLE);
		}
		else if(month.getType() == DayNoteType.SADDIE)
		{
			// cell creation for Fenrolix or Saddie day type
			viewHolder.imgvFenrolix.setImageResource(R.drawable.summary_vbig_saddie);
			viewHolder.imgvFenrolix.setVisibility(View.VISIBLE);
		}
		else
		{
			// cell creation for regular month with crystals
			viewHolder.imgvRegular.setVisibility(View.VISIBLE);
			viewHolder.imgvDiet.setVisibility(View.VISIBLE);
			viewHolder.imgvActive.setVisibility(View.VISIBLE);
			setCrystals(month, viewHolder);
		}

		// A new listener replaces the one set on the previous bind. It reads the month from the
		// list by the bound position at click time and posts that month's number and year.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArchiveMonth archiveMonth = mMonths.get(position);
				FenrolixApplication.getEventBus().post(new CalendarEvent(archiveMonth.getMonth(), archiveMonth.getYear()));
			}
		});

		// getMonth() runs 1 to 12, so March (3) reads index 2; a value outside that range throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.monthView.setText(mMonthNames[mMonths.get(position).getMonth() - 1]);

		// Only the month number is compared, not the year, so the same month of every year in the
		// list is highlighted. This runs after the reset above, so it overrides the default colour
		// and typeface.
		if(mMonths.get(position).getMonth() == mCurrentMonth)
		{
			viewHolder.monthView.setTextColor(mContext.getResources().getColor(R.color.main_green));
			viewHolder.monthView.setTypeface(RobotoMedium.getTypeface());
		}

		return convertView;
	}

	/**
	 * Sets crystal images for given month and view holder.
	 * @param month Month to acquire crystal percent.
	 * @param holder Container for views.
	 */
	private void setCrystals(ArchiveMonth month, ViewHolder holder)
	{
		// Works out the three drawable ids off the UI thread and applies them in onPostExecute on
		// the UI thread. Each bind starts a new task for the holder it was given, and a task only
		// applies them while the holder still shows its month.
		holder.month = month;
		// Each task has its own mDrawables. doInBackground fills it and onPostExecute reads it,
		// and AsyncTask makes the background writes visible on the UI thread.
		final AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>()
		{
			private int[] mDrawables = new int[3];

			@Override
			protected void onPostExecute(Void aVoid) {
				// Compared by reference: if a later bind stored a different ArchiveMonth in the
				// holder, these images belong to a month the cell no longer shows, so they are
				// dropped.
				if (holder.month != month) {
					return;
				}
				holder.imgvRegular.setImageResource(mDrawables[0]);
				holder.imgvDiet.setImageResource(mDrawables[1]);
				holder.imgvActive.setImageResource(mDrawables[2]);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Indexes 0, 1 and 2 map to the regular, diet and active image views in
				// onPostExecute.
				mDrawables[0] = getProgressDrawable(month.getRegularPercent(), ProgressType.REGULAR);
				mDrawables[1] = getProgressDrawable(month.getDietPercent(), ProgressType.DIET);
				mDrawables[2] = getProgressDrawable(month.getActivityPercent(), ProgressType.ACTIVE);

				return null;
			}
		};

		// execute() must be called on the UI thread. With AsyncTask's default serial executor,
		// tasks from many cells run one after another.
		loader.execute();
	}

	/**
	 * Method that returns proper progress image resource.
	 * @param progress Progress to be checked, must be in <0, 100> range.
	 * @param type ProgressType to be set.
	 * @return Valid image resource.
	 */
	private int getProgressDrawable(float progress, ProgressType type)
	{
		// Bands are tested top-down with <=, so each band covers values just above the previous
		// limit up to its own. A float such as 9.5 therefore lands in the <=14 band. This default
		// is what an exact zero returns for the regular type.
		int res = R.drawable.summary_vbig_regular_000;

		// Only an exact zero reaches this branch; a negative value fails this test and falls into
		// the <=9 band below.
		if(progress == 0)
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_000;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_000;
			else res = R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 9) // 5
		{
			// Branches that return at once and branches that set res give the same result, since
			// res is returned unchanged at the end. For 7, regular and active stay at 000 while
			// diet already shows 005.
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_000;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_005;
			else return R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 14) // 10
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_010;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_010;
			else res = R.drawable.summary_vbig_active_000;
		}
		else if (progress <= 19) // 15
		{
			// Regular images move in steps of ten, so each five-band reuses the lower ten: 17
			// gives regular_010, while diet has its own image and gives diet_015.
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_010;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_015;
			else return R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 24) // 20
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_020;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_020;
			else res = R.drawable.summary_vbig_active_000;
		}
		else if (progress <= 29) // 25
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_020;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_025;
			else return R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 34) // 30
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_030;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_030;
			else res = R.drawable.summary_vbig_active_000;
		}
		else if (progress <= 39) // 35
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_030;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_035;
			else return R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 44) // 40
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_040;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_040;
			else res = R.drawable.summary_vbig_active_000;
		}
		else if (progress <= 49) // 45
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_040;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_045;
			else return R.drawable.summary_vbig_active_000;
		}
		else if(progress <= 54) // 50
		{
			// Active images have three steps: 000 up to 49, 050 from just above 49 up to 99, and
			// 100 above that. So 49 gives active_000 and 50 gives active_050.
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_050;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_050;
			else res = R.drawable.summary_vbig_active_050;
		}
		else if(progress <= 59) // 55
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_050;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_055;
			else return R.drawable.summary_vbig_active_050;
		}
		else if(progress <= 64) // 60
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_060;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_060;
			else res = R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 69)
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_060;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_065;
			else return R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 74) // 70
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_070;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_070;
			else res = R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 79)
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_070;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_075;
			else return R.drawable.summary_vbig_active_050;
		}
		else if(progress <= 84) //80
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_080;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_080;
			else res = R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 89)
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_080;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_085;
			else return R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 94) //90
		{
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_090;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_090;
			else res = R.drawable.summary_vbig_active_050;
		}
		else if (progress <= 99)
		{
			if(type == ProgressType.REGULAR) return R.drawable.summary_vbig_regular_090;
			else if(type == ProgressType.DIET) return R.drawable.summary_vbig_diet_095;
			else return R.drawable.summary_vbig_active_050;
		}
		else
		{
			// Every value above 99 lands here, including 99.5 and values over 100 such as 120, and
			// gets the full image of each type.
			if(type == ProgressType.REGULAR) res = R.drawable.summary_vbig_regular_100;
			else if(type == ProgressType.DIET) res = R.drawable.summary_vbig_diet_100;
			else res = R.drawable.summary_vbig_active_100;
		}

		return res;
	}
}
