/*
 * Lists map layers, each with a sync checkbox, a delete button, an optional last-update date and a
 * label for inactive layers. At most one layer is checked. The adapter keeps that layer's id in
 * optionCheckSelected, redraws all rows when it changes, and onBindViewHolder derives each
 * checkbox state from that id. The binding flag makes the checkbox listener ignore states set
 * during binding. Check changes and confirmed deletions go to a CheckBoxListener; a deletion first
 * asks for confirmation in a dialog on the current activity, then removes the layer and its points
 * through the Layers and LayerPoints singletons.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.app.AlertDialog;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LayerPoints;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Layers;
import co.com.dordavel.aflsnew.onsite_981.entity.Layer;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.util.List;

public class MapLayerAdapter extends RecyclerView.Adapter<MapLayerAdapter.ViewHolderLayer> {

    private List<Layer> dataSource;
    private CheckBoxListener itemListener;
    /**
     * Adapter position of the last row checked by the user; -1 before any check.
     */
    private int selectedPosition;
    /**
     * Tint colors are resolved once from the application context and applied to the delete icon on
     * each bind.
     */
    private int colorEnable;
    private int colorDisabled;
    /**
     * Id of the checked layer, compared with layer ids, not positions; -1 means no layer is
     * checked.
     */
    private long optionCheckSelected;
    /**
     * True while onBindViewHolder sets the check state, so the holder listener ignores it.
     */
    private boolean binding;

    /**
     * Save all layers
     *
     * @param myDataSource List of layers
     * @param itemListener Checkbox and delete listener
     */
    public MapLayerAdapter(List<Layer> myDataSource, CheckBoxListener itemListener) {
        this.dataSource = myDataSource;
        this.itemListener = itemListener;
        selectedPosition = -1;
        optionCheckSelected = -1;
        colorEnable = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb);
        colorDisabled = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.color_cccccc);
    }

    /**
     * onCLickListener receives a layer id and its new checked state; deleteLayerListener is called
     * after a confirmed deletion.
     */
    public interface CheckBoxListener {
        void onCLickListener(long layerId, boolean isCheck);
        void deleteLayerListener();
    }

    @Override
    public ViewHolderLayer onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_layer_layout, parent, false);
        return new ViewHolderLayer(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderLayer holder, int position) {
        /**.
         * get layer by position
         */
        Layer layerItem = dataSource.get(position);
        /**.
         *  Show data on listview.
         */
        holder.txtName.setText(layerItem.getName());

        // The check state is set on every bind because recycled holders keep the old state.
        // setChecked fires the listener attached in the holder, which ignores changes made here.
        binding = true;
        if (layerItem.getId() == optionCheckSelected) {
            holder.checkBoxSync.setChecked(true);
        } else {
            holder.checkBoxSync.setChecked(false);
        }
        binding = false;
        // Looked up on every bind. A stored layer gets an enabled green delete icon and a disabled
        // checkbox; any other layer gets a grey, disabled delete icon and an enabled checkbox.
        boolean bExits = Layers.getInstance().existLayer(layerItem.getId());
        if (bExits) {

            holder.delete.setEnabled(true);
            holder.delete.setColorFilter(colorEnable);
        } else {
            holder.delete.setEnabled(false);
            holder.delete.setColorFilter(colorDisabled);
        }
        if (bExits) {
            holder.checkBoxSync.setEnabled(false);
        } else {
            holder.checkBoxSync.setEnabled(true);
        }

        // A layer with a modified date always ends with an enabled checkbox, overriding the
        // stored-layer choice above.
        if (layerItem.getModifiedDate() != null) {
            holder.txtDateUpdate.setVisibility(View.VISIBLE);
            String formatModifiedDate = DateUtils.convertDateToStringLocaleES(layerItem.getModifiedDate());
            String labelDateUpdate = FieldServiceApplication.getCurrentActivity().getString(R.string.lbl_layer_date_update);
            labelDateUpdate = labelDateUpdate + " " + formatModifiedDate;
            // The SPANNABLE buffer type makes getText return a Spannable, which the cast on the
            // next line depends on.
            holder.txtDateUpdate.setText(labelDateUpdate, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) holder.txtDateUpdate.getText();
            // The span starts at the space before the date. Example: a label of length 7 and a
            // formatted date of length 10 give a text of length 18, so start is 18 - 10 - 1 = 7
            // and end is 18.
            int start = labelDateUpdate.length() - formatModifiedDate.length() - 1;
            int end = labelDateUpdate.length();
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FieldServiceApplication.getCurrentActivity(),
                    R.color.black010101)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.checkBoxSync.setEnabled(true);
        } else {
            holder.txtDateUpdate.setVisibility(View.GONE);
        }
        // Both branches set the visibility so that a recycled row doesn't keep the label of an
        // inactive layer.
        if(!layerItem.isActive()){
            holder.txtDelete.setVisibility(View.VISIBLE);
        }else {
            holder.txtDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Set the id of the checked layer
     *
     * @param option
     */
    public void setOptionCheckSelected(long option) {
        // Only stores the id; rows show the new state the next time they are bound.
        this.optionCheckSelected = option;
    }

    class ViewHolderLayer extends RecyclerView.ViewHolder {

        private TextView txtName;
        private CheckBox checkBoxSync;
        private ImageView delete;
        private TextView txtDateUpdate;
        private TextView txtDelete;

        private ViewHolderLayer(View view) {

            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            delete = (ImageView) view.findViewById(R.id.btnDelete);
            checkBoxSync = (CheckBox) view.findViewById(R.id.checkboxSync);
            txtDateUpdate = (TextView) view.findViewById(R.id.txtDateUpdate);
            txtDelete = (TextView) view.findViewById(R.id.txtdelete);

            /**.
             * Adding checked Listener to checkbox.
             **/
            checkBoxSync.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (binding) {
                    return;
                }
                if (isChecked) {
                    if (itemListener != null) {
                        if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Kept for the lookups below, so both reports use the same row.
                        selectedPosition = this.getAdapterPosition();
                        // The row checked before is unchecked by the redraw below, so its layer is
                        // reported as unchecked here.
                        if (optionCheckSelected != -1) {
                            itemListener.onCLickListener(optionCheckSelected, false);
                        }
                        // The new id is stored before the full redraw, so every row rebinds
                        // against it. Binding unchecks the earlier row with binding set, so that
                        // change is not reported again.
                        optionCheckSelected = dataSource.get(selectedPosition).getId();
                        notifyDataSetChanged();
                        itemListener.onCLickListener(dataSource.get(selectedPosition).getId(), isChecked);
                    }
                } else {
                    // A user uncheck clears the checked id and reports the row's layer as
                    // unchecked.
                    optionCheckSelected = -1;
                    itemListener.onCLickListener(dataSource.get(this.getAdapterPosition()).getId(), isChecked);
                }
            });

            delete.setOnClickListener(v -> {
                // Taps on a holder that has no adapter position are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The layer is read before the dialog opens, so confirming deletes this layer
                    // even if positions change meanwhile.
                    final Layer layer = dataSource.get(getAdapterPosition());
                    AlertDialog.Builder alertDialogBuilder
                            = new AlertDialog.Builder(FieldServiceApplication.getCurrentActivity())
                            .setTitle(FieldServiceApplication.getCurrentActivity().getResources()
                                    .getString(R.string.lbl_layer_dialog_delete) + " " + layer.getName() + "?");
                    alertDialogBuilder.setPositiveButton(R.string.btnAccept, (dialog, which) -> {
                        // The layer is removed first, then its points. The rows are rebound on a
                        // later layout pass, so they already see the cleared checked id. Deleting
                        // any layer clears the check, whichever layer was checked.
                        Layers.getInstance().deleteLayer(layer.getId());
                        LayerPoints.getInstance().removeLayerPointByLayerId(layer.getId());
                        notifyDataSetChanged();
                        optionCheckSelected = -1;
                        itemListener.deleteLayerListener();
                    });
                    // Cancel closes the dialog and changes nothing.
                    alertDialogBuilder.setNegativeButton(R.string.btnCancel, (dialog, which) -> dialog.cancel());
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }
    }
}
