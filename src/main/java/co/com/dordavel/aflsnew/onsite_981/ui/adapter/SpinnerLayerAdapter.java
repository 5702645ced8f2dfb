/*
 * Supplies a Spinner of map layers: the closed spinner shows only a rounded, white-backed icon,
 * and the drop-down shows one row per Layer. Drop-down rows flagged to show the first label show
 * just the tinted icon, while the others show name and separator. The row at itemSelected gets a
 * light grey background. Rows are recycled through ViewHolder tags. Data-set observers are not
 * kept, so this adapter never notifies the spinner of changes.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Layer;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;

public class SpinnerLayerAdapter implements SpinnerAdapter {

    protected final Context context;
    protected List<Layer> dataSource;

    /**
     * Drop-down position to highlight, 0 until setItemSelected is called; since the highlight
     * needs a value above 0, position 0 is never highlighted.
     */
    private int itemSelected;

    public SpinnerLayerAdapter(final Context context, List<Layer> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView txtNameLayer;
        ImageView imageLayer;
        View viewSeparator;
        RelativeLayout relativeLayoutPpal;

        // New rows cache their four views in a ViewHolder; recycled rows read them back from the
        // tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_spinner_layer, parent, false);

            txtNameLayer = convertView.findViewById(R.id.item);
            imageLayer = convertView.findViewById(R.id.imageLayer);
            viewSeparator = convertView.findViewById(R.id.view_separator);
            relativeLayoutPpal = convertView.findViewById(R.id.relativePpal);

            convertView.setTag(new ViewHolder(txtNameLayer,
                    imageLayer,
                    viewSeparator,
                    relativeLayoutPpal));
        } else {

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            txtNameLayer = viewHolder.txtNameLayer;
            imageLayer = viewHolder.imageLayer;
            viewSeparator = viewHolder.viewSeparator;
            relativeLayoutPpal = viewHolder.relativeLayoutPpal;
        }

        Layer layerItem = dataSource.get(position);
        // A first-label row shows only the icon: name and separator are hidden.
        if(layerItem.isShowFirstLabel()) {
            // Below Lollipop on tablets the icon is hidden too, so such a row shows neither icon
            // nor name there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && AppUtils.isTablet(context)) {
                imageLayer.setVisibility(View.GONE);
            } else {
                imageLayer.setVisibility(View.VISIBLE);
                AppUtils.changeColorImage(imageLayer);
                // The background is a white rounded rectangle with corner radius 10 px, passed
                // through AppUtils.changeColorImage before it is set.
                final GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.White));
                gradientDrawable.setCornerRadius(10);

                imageLayer.setBackground(AppUtils.changeColorImage(gradientDrawable));
            }
            txtNameLayer.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.GONE);
        } else {
            // Normal rows hide the icon and show name and separator, undoing any first-label state
            // left on a recycled row.
            imageLayer.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.VISIBLE);
            txtNameLayer.setVisibility(View.VISIBLE);
        }
        // The name is set even when hidden, so the text is current if the row is later reused for
        // a normal layer.
        txtNameLayer.setText(layerItem.getName());

        // E.g. itemSelected 2 highlights only row 2; every other row is reset to the transparent
        // colour, which clears a highlight left on a recycled row.
        if(itemSelected > 0 && itemSelected == position) {
            relativeLayoutPpal.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey));
        } else {
            relativeLayoutPpal.setBackgroundColor(ContextCompat.getColor(context, R.color.white_transparent));
        }

        return convertView;
    }

    /**
     * Observers are not stored, so none are ever told about data changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id; hasStableIds returns false to match.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    /**
     * The closed spinner's view ignores the position and draws the same icon background whatever
     * is selected.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ImageView imageIcon;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_spinner_view, viewGroup, false);

            imageIcon = convertView.findViewById(R.id.imageLayer);
            convertView.setTag(new ConvertViewSpinner(imageIcon));
        } else {
            ConvertViewSpinner viewHolder = (ConvertViewSpinner) convertView.getTag();
            imageIcon = viewHolder.imageIcon;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.White));
        gradientDrawable.setCornerRadius(10);

        imageIcon.setBackground(AppUtils.changeColorImage(gradientDrawable));
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return dataSource.isEmpty();
    }

    /**
     * Only changes the stored position; rows pick it up the next time getDropDownView binds them.
     */
    public void setItemSelected(int itemSelected) {
        this.itemSelected = itemSelected;
    }

    private static class ViewHolder {
        final TextView txtNameLayer;
        final ImageView imageLayer;
        final View viewSeparator;
        final RelativeLayout relativeLayoutPpal;

        public ViewHolder(final TextView txtNameLayer,
                          final ImageView imageLayer,
                          final View viewSeparator,
                          final RelativeLayout relativeLayout) {
            this.txtNameLayer = txtNameLayer;
            this.imageLayer = imageLayer;
            this.viewSeparator = viewSeparator;
            this.relativeLayoutPpal = relativeLayout;
        }
    }

    /**
     * Tag for the closed-spinner view, caching its single icon so recycled views skip the lookup.
     */
    private static class ConvertViewSpinner {
        ImageView imageIcon;

        public ConvertViewSpinner(final ImageView imageIcon) {
            this.imageIcon = imageIcon;
        }
    }
}
