/*
 * Fills one row per work-order product for a list view, reusing recycled rows through a tagged
 * holder of four text views. Each row compares the product's requested quantity with the total
 * stock that the StockProducts singleton reports for its product id, and labels the row with the
 * available or not_available text. Products of type "0" show the name, "quantity of stock" and the
 * SKU in brackets. All other types show the name with the SKU appended, the bare quantity and the
 * serial number. The availability label and the measure share the last text view.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.BaseListAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;

public class TodayItemInventoryAdapter  extends BaseListAdapter {

    public TodayItemInventoryAdapter(Context context, List<WorkOrdersProduct> datasource) {
        super(context, datasource);
    }

    /**
     * Keeps the row's text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public final TextView descriptionHolder;
        public final TextView units;
        public final TextView number;
        public final TextView enable;

        public ViewHolder(TextView description, TextView units, TextView number, TextView enable) {
            this.descriptionHolder = description;
            this.units = units;
            this.number = number;
            this.enable = enable;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView description;
        TextView units;
        TextView number;
        TextView enable;

        // A null convertView means there is no row to reuse: inflate one, look up its views once
        // and store them in the tag; otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_inventory, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            description = (TextView) convertView.findViewById(R.id.txtDescription);
            units = (TextView) convertView.findViewById(R.id.txtUnits);
            number = (TextView) convertView.findViewById(R.id.txtnumber);
            enable = (TextView) convertView.findViewById(R.id.txtEnable);

            convertView.setTag(new ViewHolder(description, units, number, enable));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            description = viewHolder.descriptionHolder;
            units = viewHolder.units;
            number = viewHolder.number;
            enable = viewHolder.enable;
        }

        final WorkOrdersProduct item = (WorkOrdersProduct) dataSource.get(position);

        // Looked up on every bind, so the row shows the stock count at the moment it is drawn.
        int currentQuantityTotalStock = StockProducts.getInstance().getQuantityTotalStock(item.getIdProduct());

        String sku = "";
        if (item.getSku() != null && !item.getSku().isEmpty()) {
            sku = item.getSku();
        }

        // Only a quantity strictly above stock counts as unavailable: 5 requested with 3 in stock
        // reads not_available, while 3 with 3 reads available.
        String availabilityText = item.getQuantity() > currentQuantityTotalStock ? context.getResources().getString(R.string.not_available) : context.getResources().getString(R.string.available);

        AppUtils.changeColorText(description);
        AppUtils.changeColorText(units);

        // Both branches write the description, units and number views, so a recycled row never
        // keeps text from an item of the other type.
        if (item.getProductType().equalsIgnoreCase("0")) {
            description.setText(item.getNameProduct());
            units.setText(item.getQuantity() + " " + context.getResources().getString(R.string.of) + " " + currentQuantityTotalStock);
            if (!sku.isEmpty()) {
                number.setText("(" + sku + ")");
            } else {
                number.setText("");
            }
        } else {
            // With name "Cable" and SKU "A1" this gives "Cable (A1) ", trailing space included;
            // when the SKU is empty the plain name is used instead.
            String descriptionWitSKU = item.getNameProduct().concat(" (" + sku + ") ");
            description.setText(sku.isEmpty() ? item.getNameProduct() : descriptionWitSKU);

            units.setText(String.valueOf(item.getQuantity()));
            if (item.getSerialNumber() != null) {
                number.setText(item.getSerialNumber());
            } else {
                number.setText("");
            }
        }

        // The font tag wraps only the label and the " - " separator, so the measure appended after
        // it keeps the view's own colour; AppUtils.fromHtml turns the markup into styled text.
        String stringForHtml = "<font color=#B3B3B3>" + availabilityText + " - " + "</font>";
        enable.setText(AppUtils.fromHtml(stringForHtml + item.getMeasure()));

        return convertView;
    }

}
