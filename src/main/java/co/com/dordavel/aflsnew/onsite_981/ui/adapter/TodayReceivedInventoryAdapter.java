/*
 * Fills one row per stock product with the product name, its SKU or serial, today's receipts and
 * issues and the unit of measure, reusing recycled rows through a tagged holder. Products whose
 * type equals QUANTITY (0) show the plain name, with the SKU in the number field. Other types show
 * the name with the SKU appended, HTML-encoded, and the serial in the number field. For those
 * types a coloured free label is added when the WorkOrdersProducts singleton reports the serial as
 * not assigned, and the whole name goes through AppUtils.fromHtml.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.BaseListAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;

public class TodayReceivedInventoryAdapter extends BaseListAdapter {

    /**
     * Product type code compared with StockProduct.getProductType(); only this value takes the
     * plain-name branch.
     */
    private final int QUANTITY = 0;

    public TodayReceivedInventoryAdapter(Context context, List<StockProduct> datasource) {
        super(context, datasource);
    }

    private static class ViewHolder {
        public final TextView descriptionHolder;
        public final TextView number;
        public final TextView quantityTotal;
        public final TextView quantity;
        public final TextView units;

        public ViewHolder(TextView description, TextView number, TextView quantityTotal, TextView quantity, TextView units) {
            this.descriptionHolder = description;
            this.number = number;
            this.quantityTotal = quantityTotal;
            this.quantity = quantity;
            this.units = units;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView description;
        TextView number;
        TextView quantityTotal;
        TextView quantity;
        TextView units;

        // A fresh row looks up its five views once and keeps them in the tag; a recycled row reads
        // them back in the order the holder's constructor takes them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_received_inventory, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

            description = (TextView) convertView.findViewById(R.id.txtDescription);
            number = (TextView) convertView.findViewById(R.id.txtnumber);
            quantityTotal = (TextView) convertView.findViewById(R.id.txtQuantityTotal);
            quantity = (TextView) convertView.findViewById(R.id.txtQuantity);
            units = (TextView) convertView.findViewById(R.id.txtUnits);

            convertView.setTag(new ViewHolder(description, number, quantityTotal, quantity, units));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            description = viewHolder.descriptionHolder;
            number = viewHolder.number;
            quantityTotal = viewHolder.quantityTotal;
            quantity = viewHolder.quantity;
            units = viewHolder.units;
        }

        final StockProduct item = (StockProduct) dataSource.get(position);

        // Null and empty SKUs both end up as "", so later checks only need isEmpty.
        String sku = "";
        if (item.getProductSku() != null && !item.getProductSku().isEmpty()) {
            sku = item.getProductSku();
        }

        AppUtils.changeColorText(description);
        AppUtils.changeColorText(description);

        if (item.getProductType() == QUANTITY) {
            description.setText(item.getNameStockProduct());

            if (!sku.isEmpty()) {
                number.setText("(" + sku + ")");
            } else {
                number.setText("");
            }
        } else {
            // Encoding happens before the text goes through fromHtml, so characters such as < or &
            // in a product name show as they are instead of being read as markup. The free label
            // is appended after encoding, so its font tag stays markup.
            String descriptionWitSKU = TextUtils.htmlEncode(item.getNameStockProduct().concat(" (" + sku + ") "));
            String free;

            // checkIsAssigned is asked about the serial: an unassigned serial adds the label, an
            // assigned one adds nothing.
            free = !WorkOrdersProducts.getInstance().checkIsAssigned(item.getProductSerial())
                    ? "<font color=#8CC63F>" + context.getResources().getString(R.string.label_free) + "</font>" : "";

            description.setText(AppUtils.fromHtml(!sku.isEmpty() ? descriptionWitSKU + free : TextUtils.htmlEncode(String.valueOf(item.getNameStockProduct())) + free));
            if (item.getProductSerial() != null) {
                number.setText(item.getProductSerial());
            } else {
                number.setText("");
            }
        }

        AppUtils.changeColorText(quantityTotal);
        // Shows " + 4" for four receipts today; the issues view below reads " - 2" for two issues.
        quantityTotal.setText(String.valueOf(" + " + item.getTodayReceiptsQuantity()));

        quantity.setText(String.valueOf(" - " + item.getTodayIssuesQuantity()));

        units.setText(item.getProductMeasure());

        return convertView;
    }
}
