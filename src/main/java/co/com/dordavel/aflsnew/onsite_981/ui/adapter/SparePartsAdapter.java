/*
 * Shows spare parts in a list, one row each with name, quantity and measure unit. Rows are
 * recycled: a new row is inflated only when none is passed in. Its text views are cached in a
 * ViewHolder tag that later calls read back. The context and the list come from BaseListAdapter.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.SparePart;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.BaseListAdapter;

import java.util.List;

public class SparePartsAdapter extends BaseListAdapter {

	public SparePartsAdapter(Context context, List<SparePart> dataSource) {
		super(context, dataSource);
	}

	@Override
	public View getView(int position, View pConvertView, ViewGroup viewGroup) {
		TextView nameSparePart;
		TextView quantity;
		TextView unit;

		if (pConvertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			pConvertView = inflater.inflate(R.layout.spare_part_list_item, viewGroup, false);
			pConvertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			nameSparePart = (TextView) pConvertView.findViewById(R.id.txtNameSparePart);
			quantity = (TextView) pConvertView.findViewById(R.id.txtQuantity);
			unit = (TextView) pConvertView.findViewById(R.id.txtUnits);
			
			pConvertView.setTag(new ViewHolder(nameSparePart,
					                           quantity,
					                           unit));
		} else {
			
			// A recycled row carries the holder that was set when it was first inflated, so no
			// view lookups repeat.
			ViewHolder viewHolder = (ViewHolder) pConvertView.getTag();
			
			nameSparePart = viewHolder.nameSparePart;
			quantity = viewHolder.quantity;
			unit = viewHolder.unit;
		}

		// Items are cast to SparePart, so the inherited list must hold only SparePart objects.
		SparePart sparePart = (SparePart) super.getDataSource().get (position);

		nameSparePart.setText(sparePart.getName());
		// Prefixing an empty string turns the values into text, so setText gets a string rather
		// than a number, which setText(int) would read as a resource id.
		quantity.setText("" + sparePart.getQuantity());
		unit.setText("" + sparePart.getMeasure());

		return pConvertView;
	}

	/**
	 * Row tag holding the three text views found once at inflation.
	 */
	private static class ViewHolder {
		public final TextView nameSparePart;
	    public final TextView quantity;
	    public final TextView unit;
	    
	    private ViewHolder(TextView nameSparePart, TextView quantity, TextView unit) {
	    	this.nameSparePart = nameSparePart;
	    	this.quantity = quantity;
	    	this.unit = unit;
	    }
	}
}
