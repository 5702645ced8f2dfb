/*
 * Fills a ListView with stock products, showing the name, SKU or serial number, available quantity
 * and measure. The context and data list come from BaseListAdapter, and rows are recycled through
 * a ViewHolder kept in the view tag. For a product type other than 0, the adapter asks
 * WorkOrdersProducts whether the serial is assigned; if it is not, a green free label is added to
 * the name, and the description is rendered as HTML.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.text.Html;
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

/**
 * This class shows the detail of products and the number of units of each. This is a adapter to
 * inflate a listview showing the inventory.
 */
public class MyInventoryTotalAdapter extends BaseListAdapter {


    /**
     * Constructor to get data.
     *
     * @param context  Context
     * @param stockProducts  A list of stock products
     */
    public MyInventoryTotalAdapter(Context context, List<StockProduct> stockProducts) {

        super(context, stockProducts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        TextView description;
        TextView quantity;
        TextView number;
        TextView units;

        // A null convertView means no row can be reused, so the layout is inflated and its four
        // views are cached in the tag. The else branch relies on every view from this adapter
        // carrying that tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_item_total_inventory, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            description = view.findViewById(R.id.txtDescription);
            number = view.findViewById(R.id.txtnumber);
            quantity = view.findViewById(R.id.txtQuantity);
            units = view.findViewById(R.id.txtUnits);


            ViewHolder holder = new ViewHolder(description, number, quantity, units);
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            description = holder.descriptionHolder;
            number = holder.number;
            quantity = holder.quantity;
            units = holder.units;
        }

        // The cast relies on the constructor having passed a list of StockProduct.
        StockProduct product = (StockProduct) dataSource.get(position);

        String sku = "";
        String freeLabel = "";

        // Null and empty SKUs both leave sku empty, so the later checks only need isEmpty.
        if (product.getProductSku() != null && !product.getProductSku().isEmpty()) {
            sku = product.getProductSku();
        }

        AppUtils.changeColorText(description);

        // Type 0 shows the plain name and puts the SKU in brackets in the number field. Other
        // types put the SKU into the description and show the serial number in the number field.
        if (product.getProductType() == 0 ) {
            description.setText(product.getNameStockProduct());
            if (!sku.isEmpty()) {
                number.setText("(".concat(sku).concat(")"));
            } else {
                number.setText("");
            }
        } else {
            // Example: name "Cable" and SKU "A1" give "Cable (A1) ", encoded so that characters
            // such as < or & in the name display literally.
            String descriptionWithSku = TextUtils.htmlEncode(product.getNameStockProduct()
                    .concat(" (" + sku + ") "));

            // Checked on every bind with the product serial; an unassigned serial adds the green
            // free label.
            if(!WorkOrdersProducts.getInstance().checkIsAssigned(product.getProductSerial())){
                freeLabel = "<font color=#8CC63F>" +
                           context.getResources().getString(R.string.label_free) + "</font>";
            }

            // The whole text goes through Html.fromHtml for the free label, so the name and SKU
            // are escaped first.
            description.setText(Html.fromHtml(sku.isEmpty()
                    ?
                    TextUtils.htmlEncode(String.valueOf(product.getNameStockProduct())) + freeLabel
                    : descriptionWithSku + freeLabel));


            // Cleared when there is no serial, so a recycled row doesn't show the serial of
            // another product.
            if (product.getProductSerial() != null) {
                number.setText(product.getProductSerial());
            } else {
                number.setText("");
            }
        }
        // Quantity and measure are set for every product type.
        quantity.setText(String.valueOf(product.getStockProductQtyAvailable()));
        AppUtils.changeColorText(quantity);
        units.setText(product.getProductMeasure());
        return view;
    }

    /**
     * Caches the four row views found at inflation, so reused rows skip findViewById.
     */
    private static class ViewHolder {
        private final TextView descriptionHolder;
        private final TextView quantity;
        private final TextView number;
        private final TextView units;

        public ViewHolder(TextView descriptionHolder, TextView number, TextView quantity,
                          TextView units) {
            this.descriptionHolder = descriptionHolder;
            this.number = number;
            this.quantity = quantity;
            this.units = units;
        }
    }

}
