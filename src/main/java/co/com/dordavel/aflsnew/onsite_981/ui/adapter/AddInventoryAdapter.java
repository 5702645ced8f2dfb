/*
 * Binds each stock product in the data source to a row of layout_item_add_inventory, reusing
 * recycled rows through a ViewHolder kept in the view's tag. Products whose type equals QUANTITY
 * show their name, with the SKU in parentheses in the second text view. All other products show
 * the SKU folded into the description and the serial number in the second text view.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.BaseListAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;

public class AddInventoryAdapter extends BaseListAdapter {
	/**
	 * Product type value that selects the name-plus-SKU layout in getView; any other type gets the
	 * name-plus-serial layout.
	 */
	private final int QUANTITY = 0;

	public AddInventoryAdapter(final Context context,
			final List<StockProduct> dataSource) {
		super(context, dataSource);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		TextView description;
		TextView serailNumberSku;
		View inflatedView = convertView;

		// A new row is inflated without attaching it to the parent, given list layout params, and
		// its two text views are cached in a ViewHolder tag so recycled rows skip findViewById.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			inflatedView = inflater.inflate(
					R.layout.layout_item_add_inventory, parent, false);
			inflatedView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			description = (TextView) inflatedView
					.findViewById(R.id.txtDescription);
			serailNumberSku = (TextView) inflatedView
					.findViewById(R.id.txtNumber);
			final ViewHolder holder = new ViewHolder(description,
					serailNumberSku);
			inflatedView.setTag(holder);
		} else {
			// Recycled rows always come from the branch above, so the tag is always a ViewHolder
			// here.
			final ViewHolder holder = (ViewHolder) inflatedView.getTag();
			description = holder.description;
			serailNumberSku = holder.serailNumberSku;
		}
		StockProduct itemProduct = (StockProduct) dataSource.get(position);
		// The description colour is reapplied on every bind, since a recycled row may come from
		// any position.
		AppUtils.changeColorText(description);
		if (itemProduct != null && itemProduct.getProductType() == QUANTITY) {
			description.setText(itemProduct.getNameStockProduct());
			// A null or empty SKU clears the second view rather than showing "()", so a recycled
			// row keeps no stale text.
			if (itemProduct.getProductSku() != null
					&& !itemProduct.getProductSku().isEmpty()) {
				serailNumberSku.setText("("
						+ itemProduct.getProductSku() + ")");
			} else {
				serailNumberSku.setText("");
			}
		} else {
			// descriptionText is built before the SKU check but is only used when the SKU is
			// non-empty; otherwise only the plain name is shown.
			String descriptionText = itemProduct.getNameStockProduct().concat(
					" (" + itemProduct.getProductSku() + ") ");
			description.setText(itemProduct.getProductSku() != null
					&& !itemProduct.getProductSku().isEmpty() ? descriptionText
					: itemProduct.getNameStockProduct());
			// With no serial the text is cleared so a recycled row does not keep the previous
			// product's serial.
			if (itemProduct.getProductSerial() != null) {
				serailNumberSku.setText(itemProduct.getProductSerial());
			} else {
				serailNumberSku.setText("");
			}
		}
		return inflatedView;
	}

	private static class ViewHolder {
		public final TextView description;
		public final TextView serailNumberSku;

		private ViewHolder(final TextView descriptionView,
				final TextView serailNumberSkuView) {
			description = descriptionView;
			serailNumberSku = serailNumberSkuView;
		}
	}

}
