/*
 * Renders a list of additional-time requests, one row per AddTime, showing the day, the time, an
 * icon and a description. Each request's date string is split into day, time and AM/PM parts, and
 * its day part is parsed to label today's and yesterday's entries. The action id and minute count
 * select the icon and description resources. getDescriptionRequest also stores the status label in
 * timeRequestStatus, which getView reads right after it for the status text, so those two steps
 * must stay in that order.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.AddTime;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for the list of additional time.
 */
public class AddTimeAdapter extends ArrayAdapter<AddTime> {
	/**
	 * The same list handed to the ArrayAdapter superclass; getView reads rows from it by position.
	 */
	private ArrayList<AddTime> items;
	/**
	 * String resource id of the status label, written by getDescriptionRequest and read by getView
	 * for the same row.
	 */
	private int timeRequestStatus;

	public AddTimeAdapter(final Context context, final int textViewResourceId,
			final ArrayList<AddTime> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			final LayoutInflater ins = (LayoutInflater) FieldServiceApplication
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = ins.inflate(R.layout.layout_item_add_time, null);
		}
		final TextView dayWeek = (TextView) view.findViewById(R.id.lblDayAdd);
		final TextView dayTime = (TextView) view
				.findViewById(R.id.lblHourTimeAdd);
		final ImageView imageTime = (ImageView) view
				.findViewById(R.id.iconPreviewTime);
		final TextView description = (TextView) view
				.findViewById(R.id.lblDescription);
		final TextView status = (TextView) view.findViewById(R.id.lblStatus);
		final AddTime addTime = items.get(position);

		if (addTime != null) {

			final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",
					Locale.US);
			// The date string is expected to hold at least three space-separated parts: day, time
			// and AM/PM marker.
			String[] separated = addTime.getDate().split(" ");
			final String dtNoHour = separated[0];
			final String timePart = separated[1];
			final String amPmMarker = separated[2];
			Date date = null;
			try {
				// SimpleDateFormat.parse(String) stops after the pattern, so only the leading
				// yyyy/MM/dd part is read and the time is ignored.
				date = format.parse(addTime.getDate());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// For a request made today, only the time is shown beside the today label; for
			// yesterday, the full date is repeated with the time; otherwise the day text is the
			// date itself.
			if (date != null && DateUtils.isForToday(date)) {
				dayWeek.setText(R.string.todayUpperCase);
				dayTime.setText(timePart + " " + amPmMarker);
			} else if (date != null && isForYesterday(date)) {
				dayWeek.setText(R.string.lbl_yesterday);
				dayTime.setText(dtNoHour + " " + timePart + " "
						+ amPmMarker);
			} else {
				dayWeek.setText(dtNoHour);
				dayTime.setText(timePart + " " + amPmMarker);
			}

			imageTime.setImageResource(getImageByStatus(
					addTime.getActionId().intValue(), addTime.getTimeAdd()));
			// Action ids 1 and 2 are the approved states that get the regular icons, so only those
			// icons are recoloured.
			if (addTime.getActionId() == 1 || addTime.getActionId() == 2) {
				AppUtils.changeColorImage(imageTime);
			}
			if (description != null) {
				description.setText(getDescriptionRequest(
						addTime.getActionId().intValue(), addTime.getTimeAdd()));
			}
			// timeRequestStatus was just set by getDescriptionRequest for this row, which is why
			// this step comes after the description.
			if (status != null) {
				status.setText(getContext().getResources().getText(
						timeRequestStatus));
			}
		}
		return view;
	}

	/**
	 * Adds one day and asks whether the result is today; for example, a date of yesterday plus one
	 * day lands on today and returns true.
	 */
	private static boolean isForYesterday(final Date date) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		return DateUtils.isForToday(calendar.getTime());
	}

	/**
	 * Obtains a numeric reference to the description of the additional request
	 * time.
	 * 
	 * @param actionId
	 *            id state of additional time
	 * @param minutes
	 *            number of minutes of additional
	 * @return the numerical reference to the description
	 */

	public int getDescriptionRequest(final int actionId,final int minutes) {
		// Minute values other than 15, 30, 45 or 60 leave the result at 0.
		int descriptionId = 0;

		// -1 selects pending texts, 0 rejected texts, and 1 or 2 approved texts. For any other id,
		// 0 is returned and timeRequestStatus keeps its previous value.
		if (actionId == -1) {
			if (minutes == 15) {
				descriptionId = R.string.lbl_pending_15_min;
			} else if (minutes == 30) {
				descriptionId = R.string.lbl_pending_30_min;
			} else if (minutes == 45) {
				descriptionId = R.string.lbl_pending_45_min;
			} else if (minutes == 60) {
				descriptionId = R.string.lbl_pending_60_min;
			}
			timeRequestStatus = R.string.lbl_request_time_pending;
		} else if (actionId == 0) {
			if (minutes == 15) {
				descriptionId = R.string.lbl_rejected_15_min;
			} else if (minutes == 30) {
				descriptionId = R.string.lbl_rejected_30_min;
			} else if (minutes == 45) {
				descriptionId = R.string.lbl_rejected_45_min;
			} else if (minutes == 60) {
				descriptionId = R.string.lbl_rejected_60_min;
			}
			timeRequestStatus = R.string.lbl_request_time_rejected;
		} else if (actionId == 1  || actionId == 2 ){
			if (minutes == 15) {
				descriptionId = R.string.lbl_add_15_min;
			} else if (minutes == 30) {
				descriptionId = R.string.lbl_add_30_min;
			} else if (minutes == 45) {
				descriptionId = R.string.lbl_add_45_min;
			} else if (minutes == 60) {
				descriptionId = R.string.lbl_add_60_min;
			}
			timeRequestStatus = R.string.lbl_request_time_approved;
		}
		return descriptionId;
	}

	/**
	 * Obtains a numeric reference to the image of the additional request time.
	 * 
	 * @param actionId
	 *            id state of additional time
	 * @param minutes
	 *            number of minutes of additional
	 * @return the numerical reference to the image
	 */

	public int getImageByStatus(final int actionId, final int minutes) {
		// Returns 0 for any action id or minute count not matched below.
		int idImage = 0;

		// Pending (-1) and rejected (0) requests share the "off" icons; approved (1, 2) requests
		// use the regular ones.
		if (actionId == -1 || actionId == 0) {
			if (minutes == 15) {
				idImage = R.drawable.ic_15_off;
			} else if (minutes == 30) {
				idImage = R.drawable.ic_30_off;
			} else if (minutes == 45) {
				idImage = R.drawable.ic_45_off;
			} else if (minutes == 60) {
				idImage = R.drawable.ic_60_off;
			}
		} else if (actionId == 1  || actionId == 2 ) {
			if (minutes == 15) {
				idImage = R.drawable.ic_15m;
			} else if (minutes == 30) {
				idImage = R.drawable.ic_30;
			} else if (minutes == 45) {
				idImage = R.drawable.ic_45;
			} else if (minutes == 60) {
				idImage = R.drawable.ic_60;
			}
		}
		return idImage;
	}
}
