/*
 * Lets the user shift the stored weekly wake-up time, read from the "wake_up_week" setting as
 * HH:mm, in 15-minute steps on a slider, then picks the scenario that fits the new time.
 * onCreateDialog inflates the layout, reads the stored time into mDateTime and the slider origin
 * mMinDateTime, and then sets up the slider, whose listener keeps mDateTime and the time label in
 * step. Save looks up the scenario on a background task, dismisses the dialog and, when a scenario
 * matches, reports it to the listener. Instances need getDialog, since only it sets the listener
 * and the day.
 */
package pl.fenrolix.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.rey.material.widget.Slider;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.fenrolix.R;
import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.fonts.RobotoMedium;
import pl.fenrolix.listeners.ChangePlanListener;
import pl.fenrolix.net.model.Scenario;
import pl.fenrolix.net.model.ScenarioArray;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ObjectSerializer;

import roboguice.fragment.RoboDialogFragment;

public class WakeUpDialog extends RoboDialogFragment {

	/**
	 * Slider steps allowed before the stored wake-up time; with DIVIDER at 15 that is 330 minutes.
	 */
	private static final int BEFORE = 22;
	/**
	 * Slider steps allowed after the stored time: 33 × 15 = 495 minutes.
	 */
	private static final int AFTER = 33;
	/**
	 * Minutes per slider step.
	 */
	private static final int DIVIDER = 15;

	private TextView mTxtvCancel;
	private TextView mTxtvSave;
	private TextView mTxtvCurrent;
	private TextView mTxtvTitle;
	private Slider mSbTarget;
	private ImageView mImgvMinus;
	private ImageView mImgvPlus;

	/**
	 * Inserted into the title string by setContent.
	 */
	private String mDay;

	private ChangePlanListener mListener;
	private DateTimeFormatter mFormatter;

	/**
	 * Time at slider value 0, which is the stored time minus 22 steps, so a stored 07:00 gives
	 * 01:30.
	 */
	private DateTime mMinDateTime;
	/**
	 * Currently chosen time; its HH:mm text is passed to the listener on save.
	 */
	private DateTime mDateTime;

	/**
	 * Built in onCreateDialog; Cancel and the save task both close the dialog through it.
	 */
	private AlertDialog mDialog;

	private void findViews(View mainContainerView) {

		mTxtvCancel = (TextView) mainContainerView.findViewById(R.id.txtvDialogChangeTargetCancel);
		mTxtvSave = (TextView) mainContainerView.findViewById(R.id.txtvDialogChangeTargetSave);
		mTxtvCurrent = (TextView) mainContainerView.findViewById(R.id.txtvDialogChangeTargetCurrent);
		mTxtvTitle = (TextView) mainContainerView.findViewById(R.id.txtvDialogChangeTargetTitle);
		mImgvMinus = (ImageView) mainContainerView.findViewById(R.id.imgvTargetMinus);
		mImgvPlus = (ImageView) mainContainerView.findViewById(R.id.imgvTargetPlus);
		mSbTarget = (Slider) mainContainerView.findViewById(R.id.sbTarget);

	}

	private void setListeners() {

		mImgvPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mSbTarget.setValue(mSbTarget.getValue() + 1, true);

			}
		});

		mImgvMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mSbTarget.setValue(mSbTarget.getValue() - 1, true);

			}
		});

		mTxtvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				save();

			}
		});

		mTxtvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

	}

	private void save() {

		// Deserialization and the scenario search run off the UI thread, and onPostExecute returns
		// to the UI thread to dismiss and notify.
		AsyncTask<Void, Void, Scenario> loader = new AsyncTask<Void, Void, Scenario>() {
			@Override
			protected Scenario doInBackground(Void... params) {
				return getCorrectScenario();
			}

			@Override
			protected void onPostExecute(Scenario scenario) {

				mDialog.dismiss();

				// Null means there is no saved scenario array or no scenario accepts the offset;
				// the dialog then closes without notifying anyone.
				if (scenario != null) {

					mListener.onChange(scenario, scenario.isDefault(), mFormatter.print(mDateTime));

				}

			}
		};

		loader.execute();

	}

	private void setContent() {

		mTxtvCancel.setTypeface(RobotoMedium.getTypeface());
		mTxtvSave.setTypeface(RobotoMedium.getTypeface());

		mTxtvTitle.setText(FenrolixApplication.getAppContext().getResources()
				.getString(R.string.dashboard_dialog_wake_up_title, mDay));

		// Values run from 0 to 55, and 55 lands 825 minutes after mMinDateTime, so a stored 07:00
		// spans 01:30 to 15:15.
		mSbTarget.setValueRange(0, AFTER + Math.abs(BEFORE), false);
		mSbTarget.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
			@Override
			public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {

				// Maps a slider value to a time; with origin 01:30, value 22 gives 07:00 and value
				// 24 gives 07:30.
				mDateTime = mMinDateTime.plusMinutes(newValue * DIVIDER);
				setProgressOnViews();

			}
		});

		mSbTarget.setValue(getDefaultValue(), false);

		setProgressOnViews();

	}

	// Picks the slider step whose time of day is closest to the current time
	private int getDefaultValue() {

		DateTime now = DateTime.now();
		DateTime windowStart = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(),
									 mMinDateTime.getHourOfDay(), mMinDateTime.getMinuteOfHour());

		int closestValue = 0;
		int minDistance = Minutes.minutesBetween(windowStart, DateTime.now()).getMinutes();


		// Scans every step and keeps the smallest absolute distance, and on a tie the earlier step
		// stays; with a window start of 01:30 and now at 08:10, step 27 (08:15, 5 minutes off)
		// beats step 26 (08:00, 10 minutes off).
		for (int i = 0; i <= AFTER + Math.abs(BEFORE); i++) {

			int minutes = Math.abs(Minutes.minutesBetween(windowStart.plusMinutes(i * DIVIDER), DateTime.now()).getMinutes());

			if (minutes < minDistance) {

				minDistance = minutes;
				closestValue = i;

			}

		}

		return closestValue;

	}

	private void setDefaultValue() {

		mFormatter = DateTimeFormat.forPattern("HH:mm");
		// Parsing throws if the setting is not in HH:mm form, so this value has to be saved before
		// the dialog opens.
		mDateTime = mFormatter.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));

		mMinDateTime = mDateTime.minusMinutes(Math.abs(BEFORE) * DIVIDER);

	}

	private void setProgressOnViews() {

		DateUtils.setCorrectly24Hour(mTxtvCurrent, mDateTime, R.color.toolbar_label);

	}

	private Scenario getCorrectScenario() {

		Optional<Object> optArray = ObjectSerializer.getInstance()
				.deserialize(FenrolixApplication.loadStringFromSettings("scenario_array"));

		if (optArray.isPresent()) {

			// The cast expects the serialized object to be a ScenarioArray.
			ScenarioArray array = (ScenarioArray) optArray.get();
			DateTime wakeUpDateTime = mFormatter.parseDateTime(FenrolixApplication.loadStringFromSettings("wake_up_week"));

			// Offset of the chosen time from the stored one; both come from parsing the same
			// setting, so it ranges from -330 to 495, e.g. 30 for 07:30 against 07:00.
			int minutesTime = Minutes.minutesBetween(wakeUpDateTime, mDateTime).getMinutes();

			for (Scenario scenario : array.getScenarios()) {

				// The first scenario in array order that accepts the offset wins.
				if (scenario.isCorrectScenario(minutesTime)) {

					return scenario;

				}

			}

		}

		return null;

	}

	/**
	 * Listener and day are only assigned here, so instances should be built through this factory;
	 * one recreated by the system has neither and closes itself.
	 */
	public static WakeUpDialog getDialog(ChangePlanListener listener, String day) {

		WakeUpDialog dialog = new WakeUpDialog();
		dialog.mListener = listener;
		dialog.mDay = day;

		return dialog;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (mListener == null) {
			dismiss();
		}

	}

	@Override
	@NonNull
	public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {

		View mainContainerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wake_up, null, false);
		findViews(mainContainerView);
		setListeners();
		// Must run before setContent, which reads mMinDateTime and mDateTime for the slider and
		// the label.
		setDefaultValue();
		setContent();

		mTxtvTitle.setTypeface(RobotoMedium.getTypeface());

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(mainContainerView);
		mDialog = dialogBuilder.create();
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// Clearing these flags lets the dialog window take focus and work with the input method.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		return mDialog;

	}

}
