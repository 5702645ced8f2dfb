/*
 * Lists reviews in two sections for a ListView, each led by its own inflated header row: the first
 * list (dataSource) under the today header, then the second (dataSourceOther) under the other
 * header. getCount and getView share one position scheme that drops a section and its header when
 * its list is empty. getCell builds a fresh row on each call. It fills the row with the comment, a
 * public marker, a creation time shortened for today's dates, and an author icon and name. The
 * icon and name are chosen from the client flag and the signed-in specialist's full name.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewsAdapter extends BaseAdapter {

	protected Context context;
	/**
	 * Reviews shown under the first header; add() puts new reviews at the front of this same list
	 * object, which the caller passed in.
	 */
	protected List<Review> dataSource;
	/**
	 * Reviews shown under the second header; only getCell reads from it.
	 */
	protected List<Review> dataSourceOther;
	
	public ReviewsAdapter(Context context, List<Review> dataSource, List<Review> dataSourceOther) {
		this.context = context;
		this.dataSource = dataSource;
		this.dataSourceOther = dataSourceOther;
	}

	/**
	 * Each non-empty list adds one header row plus its rows; e.g. 2 today and 3 other give 1+2+1+3
	 * = 7, and two empty lists give 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (!dataSource.isEmpty()) count += (1 + dataSource.size());
		if (!dataSourceOther.isEmpty()) {
			count++;
			count += dataSourceOther.size();
		}

		Log.d("ADAPTADOR_REVIEWS", " COUNT -> " + count);
		return count;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View cell = null;

		// Row 0 is always a header: the today header when the first list has rows, otherwise the
		// other header because the first section is skipped.
		if (position == 0) {
			if (!dataSource.isEmpty()) {
				return getHeaderToday();
			}
			return getHeaderOther();
		}

		// With no today rows there is only one header, so position p maps to other-list index p-1.
		if (dataSource.isEmpty()) {
			cell = getCell(position - 1, convertView, viewGroup, false);
		} else {
			if (position <= dataSource.size()) {
				cell = getCell(position - 1, convertView, viewGroup, true);
			} else {
				if (position == (dataSource.size() + 1)) {
					return getHeaderOther();
				} else {
					// Past the today rows and the second header, both headers and the today rows
					// are subtracted; with 2 today rows, position 4 gives other index 4-(2+2) = 0
					// and position 6 gives 2.
					cell = getCell((position - (dataSource.size() + 2)), convertView, viewGroup, false);
				}
			}
		}
		return cell;
	}

	/**
	 * Puts the review at index 0 by copying the list, clearing it and re-adding the old items
	 * behind the new one, so the caller's list changes in place; no observer is notified here.
	 */
	public void add(Review review) {
		List<Review> tempSource = new ArrayList<>();
		tempSource.addAll(dataSource);
		dataSource.clear();
		dataSource.add(review);
		dataSource.addAll(tempSource);
	}

	public View getHeaderToday() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.header_today_comment, null);
	}

	public View getHeaderOther() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.header_other_commnets, null);
	}

	/**
	 * position is an index into the chosen list, not a ListView position. A new row is inflated on
	 * every call in place of the passed convertView, so the holder is created and read back within
	 * the same call.
	 */
	public View getCell(int position, View convertView, ViewGroup viewGroup, boolean isFromToday) {
		LayoutInflater inflater = LayoutInflater.from(context);
		convertView = inflater.inflate(R.layout.comment_list_item, viewGroup, false);
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		TextView txt_description = convertView.findViewById(R.id.txt_description);
		txt_description.setMovementMethod(ScrollingMovementMethod.getInstance());

		TextView txt_creation_date = convertView.findViewById(R.id.txt_creation_date);
		TextView txt_name = convertView.findViewById(R.id.txt_name);
		final TextView txtPublic = convertView.findViewById(R.id.txt_public_note);
		final ImageView imageViewType = convertView.findViewById(R.id.image_type);

		convertView.setTag(new ViewHolder(txt_description,
				txt_creation_date,
				txt_name,
				txtPublic,
				imageViewType));

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		Review review = isFromToday ? dataSource.get(position) : dataSourceOther.get(position);

		viewHolder.txt_description.setText(review.getComment());

		// Only the value 1 marks a review public; any other value hides the label with INVISIBLE,
		// so the row keeps the label's space.
		if (review.getIsPublic() == 1) {
			viewHolder.txt_isPublic.setVisibility(View.VISIBLE);
			viewHolder.txt_isPublic.setText(context.getString(R.string.title_review_is_public));
		}else {
			viewHolder.txt_isPublic.setVisibility(View.INVISIBLE);
		}

		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

		// The converted date string must split on spaces into at least three parts, taken in order
		// as date, hour and AM/PM marker.
		String dateTimeS = DateUtils.convertDateToString(review.getCreationDate());
		String date [] = dateTimeS.split(" ");
		String dateWithoutHour = date [0];
		String hour = date [1];
		String medidaAmOrPm = date [2];
		Date dateDate = null;

		try {

			// DateFormat.parse reads only the leading yyyy/MM/dd part and ignores the rest of the
			// text; if it fails, the stack trace is printed and dateDate stays null.
			dateDate = formatter.parse(dateTimeS);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Reviews dated today show only hour and marker; unparsed or other dates show date, hour
		// and marker.
		if ( dateDate != null && DateUtils.isForToday(dateDate) ) {
			viewHolder.txt_creation_date.setText(hour + " " + medidaAmOrPm);
		} else {
			viewHolder.txt_creation_date.setText(dateWithoutHour + " " +hour + " " + medidaAmOrPm);
		}

		// A client flag of 1 shows the client icon and the stored author; any other value leads to
		// the tinted specialist or dispatcher icon below.
		if (review.getIsClient() == 1) {
			viewHolder.image_type.setImageResource(R.drawable.icon_client);
			viewHolder.txt_name.setText(review.getAuthor());
		} else {
			// Si el usuario que hizo el review es el mismo técnico, tomar los datos del usuario
			if (review.getAuthor().equalsIgnoreCase(
					AccountsFacade.getUserAccount().getSpecialistFullName())) {
				AppUtils.changeColorImage(viewHolder.image_type).setImageResource(R.drawable.ic_specialist);
				// The name comes from the account rather than the review, so its letter case
				// follows the account.
				viewHolder.txt_name.setText(AccountsFacade.getUserAccount().getSpecialistFullName());
			} else {
				AppUtils.changeColorImage(viewHolder.image_type).setImageResource(R.drawable.ic_dispatcher);
				viewHolder.txt_name.setText(review.getAuthor());
			}
		}

		return convertView;
	}
	
	/**
	 * Holds the row's views as the row tag; getCell reads it back right after setting it.
	 */
	private static class ViewHolder {
		public final TextView txt_description;
	    public final TextView txt_creation_date;
	    public final TextView txt_name;
        public final TextView txt_isPublic;
		public final ImageView image_type ;
	    
	 
	    private ViewHolder(TextView description, TextView creation_date, TextView author, TextView txtIsPublic, ImageView image_type) {
	    	this.txt_description = description;
	    	this.txt_creation_date = creation_date;
	    	this.txt_name = author;
            this.txt_isPublic = txtIsPublic;
	    	this.image_type = image_type;
	    }
	}
	
}
