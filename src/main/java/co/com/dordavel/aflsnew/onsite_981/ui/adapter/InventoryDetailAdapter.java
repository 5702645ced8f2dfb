/*
 * Fills a ListView with one row per work order product, showing its name, quantity, SKU or serial
 * number, and whether the total stock for that product covers the quantity. getView reuses
 * recycled rows through a ViewHolder kept in the view tag, then rebinds every field so that no
 * value from an earlier row stays visible. Selection is owned by the caller: the adapter only
 * reads the given TreeSet of positions, so the caller must call notifyDataSetChanged after
 * changing it. remove hands each given product to the WorkOrdersProducts singleton and then asks
 * the list to redraw.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;
import java.util.TreeSet;

/**
 * This class shows the detail of products and the number of units of each. This is a adapter to
 * inflate a listview showing the occupied inventory.
 */
public class InventoryDetailAdapter extends BaseAdapter {

    private Context context;
    private List<WorkOrdersProduct> dataSource;
    /**
     * Row positions selected by the caller, read on every bind; null is allowed and means no row
     * shows as selected.
     */
    private TreeSet<Integer> selectedPositions;

    /**
     * Constructor to get data.
     *
     * @param context  Context
     * @param products  A list of work order products
     * @param selectedPositions     Positions of the selected items
     */
    public InventoryDetailAdapter(Context context,
                                  List<WorkOrdersProduct> products,
                                  TreeSet<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.dataSource = products;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the work order product id, not the row position.
        return this.dataSource.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        TextView description;
        TextView units;
        TextView number;
        TextView enable;
        ImageView iconImage;
        RelativeLayout relativeLayout;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached in the tag. The else branch relies on every view
        // from this adapter carrying a ViewHolder tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_item_detail_inventory, parent, false);
            // Explicit list layout params make each row fill the width and wrap its content
            // height.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            description = view.findViewById(R.id.txtDescription);
            units = view.findViewById(R.id.txtUnits);
            number = view.findViewById(R.id.txtnumber);
            enable = view.findViewById(R.id.txtEnable);
            iconImage = view.findViewById(R.id.imageInventory);
            relativeLayout = view.findViewById(R.id.relativePpal);

            ViewHolder holder = new ViewHolder(description, units, number, enable, iconImage,
                    relativeLayout);
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            description = holder.descriptionHolder;
            units = holder.units;
            number = holder.number;
            enable = holder.enable;
            iconImage = holder.image;
            relativeLayout = holder.relativeLayout;
        }

        WorkOrdersProduct product = dataSource.get(position);
        // Total stock across the stock list for this product id, looked up on every bind.
        int totalStock =
                StockProducts.getInstance().getQuantityTotalStock(product.getIdProduct());
        String sku = "";
        String availabilityText;

        // Null and empty SKUs both leave sku empty, so the later checks only need isEmpty.
        if (product.getSku() != null && !product.getSku().isEmpty()) {
            sku = product.getSku();
        }
        // Example: quantity 5 with total stock 3 shows not available; equal values, such as 3 and
        // 3, show available.
        if (product.getQuantity() > totalStock) {
            availabilityText = context.getResources().getString(R.string.not_available);
        } else {
            availabilityText = context.getResources().getString(R.string.available);
        }

        AppUtils.changeColorText(description);
        AppUtils.changeColorText(units);

        // Type "0", compared ignoring case, keeps the plain name and shows the SKU in brackets in
        // the number field. Any other type puts the SKU into the description and shows the serial
        // number instead.
        if (product.getProductType().equalsIgnoreCase("0")) {
            description.setText(product.getNameProduct());
            units.setText(String.valueOf(product.getQuantity()));
            if (!sku.isEmpty()) {
                number.setText("(".concat(sku).concat(")"));
            } else {
                number.setText("");
            }
        } else {
            // Example: name "Cable" and SKU "A1" give "Cable (A1) ", with a trailing space; this
            // text is only used when a SKU is present.
            String descriptionWithSku = product.getNameProduct()
                    .concat(" (" + sku + ") ");

            description.setText(sku.isEmpty() ? product.getNameProduct() : descriptionWithSku);
            units.setText(String.valueOf(product.getQuantity()));
            if (product.getSerialNumber() != null) {
                number.setText(product.getSerialNumber());
            } else {
                number.setText("");
            }
        }

        // The availability label is drawn grey and followed by the measure, and the whole string
        // is parsed as HTML by AppUtils.fromHtml.
        String colorEnableAvailability = "<font color=#B3B3B3>" + availabilityText + " - </font>";
        enable.setText(AppUtils.fromHtml(colorEnableAvailability + product.getMeasure()));

        relativeLayout.setBackgroundColor(
                ContextCompat.getColor(context, R.color.White));
        // Both branches set the icon and background because a recycled row may have been drawn as
        // selected for another position.
        if (selectedPositions != null && selectedPositions.contains(position)) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(R.drawable.ic_selected);
            relativeLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.grey));
        } else {
            iconImage.setVisibility(View.GONE);
            relativeLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.White));
        }
        return view;
    }

    /**
     * For each product, its id, work order id, product id and serial are passed to
     * WorkOrdersProducts.updateIdWorkOrder. The redraw then shows whatever the list given to the
     * constructor holds at that point.
     */
    public void remove(List<WorkOrdersProduct> data) {
        for (WorkOrdersProduct workOrdersProduct : data) {
            WorkOrdersProducts.getInstance().updateIdWorkOrder(
                    workOrdersProduct.getId(),
                    workOrdersProduct.getIdWorkOrder(),
                    workOrdersProduct.getIdProduct(),
                    workOrdersProduct.getSerialNumber());
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches the six row views found at inflation, so getView skips findViewById when a row is
     * reused.
     */
    private static class ViewHolder {
        public final TextView descriptionHolder;
        public final TextView units;
        public final TextView number;
        public final TextView enable;
        public final ImageView image;
        public final RelativeLayout relativeLayout;

        public ViewHolder(TextView descriptionHolder, TextView units, TextView number,
                          TextView enable, ImageView image, RelativeLayout relativeLayout) {
            this.descriptionHolder = descriptionHolder;
            this.units = units;
            this.number = number;
            this.enable = enable;
            this.image = image;
            this.relativeLayout = relativeLayout;
        }

    }
}
