/*
 * Lists inventory locations with name, address and address detail, and keeps at most one row
 * highlighted through the view's selected state. The adapter owns selectedPosition. A tap in a
 * holder changes it, asks RecyclerView to redraw the old and new rows, and reports the tapped
 * location to the ItemListener. onBindViewHolder then marks as selected only the row whose
 * position matches.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;

import java.util.ArrayList;

public class ListInventoryLocationAdapter extends
        RecyclerView.Adapter<ListInventoryLocationAdapter.ViewHolderInventoryLocation> {

    private ArrayList<InventoryLocation> listInventoryLocation;
    private ItemListener itemListener;
    /**
     * Adapter position of the highlighted row, -1 until the first tap. It is a position, not a
     * location, so it stays with the row index if the list changes.
     */
    private int selectedPosition;

    /**
     * Constructor by parameters
     *
     * @param listInventoryLocation List Inventory Location
     * @param itemListener          item click
     */
    public ListInventoryLocationAdapter(ArrayList<InventoryLocation> listInventoryLocation,
                                        ItemListener itemListener) {
        this.listInventoryLocation = listInventoryLocation;
        this.itemListener = itemListener;
        this.selectedPosition = -1;
    }

    @Override
    public ListInventoryLocationAdapter.ViewHolderInventoryLocation onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_inventory_location, parent, false);
        return new ViewHolderInventoryLocation(view);
    }

    @Override
    public void onBindViewHolder(
            ListInventoryLocationAdapter.ViewHolderInventoryLocation holder, int position) {

        /**.
         *  get inventoryLocation by position
         */
        InventoryLocation inventoryLocation = listInventoryLocation.get(position);

        holder.txtName.setText(inventoryLocation.getName());
        holder.txtAddress.setText(inventoryLocation.getAddress());
        holder.txtAddressDetail.setText(inventoryLocation.getDetailAddress());
        // Set on every bind so that a recycled holder drops the highlight from the row it showed
        // before.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return listInventoryLocation.size();
    }

    public class ViewHolderInventoryLocation extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView txtName;
        private TextView txtAddress;
        private TextView txtAddressDetail;

        /**
         * Constructor with view for field inventory location.
         *
         * @param view view to conteiner fields
         */
        private ViewHolderInventoryLocation(View view) {
            super(view);
            view.setOnClickListener(this);

            this.txtName = (TextView) view.findViewById(R.id.txt_name);
            this.txtAddress = (TextView) view.findViewById(R.id.txt_address);
            this.txtAddressDetail = (TextView) view.findViewById(R.id.txt_description_address);
        }

        @Override
        public void onClick(View view) {

            // Without a listener, a tap neither changes the selection nor reports anything.
            if (itemListener != null) {
                // NO_POSITION is returned while the holder is being removed or an update is
                // pending; using it would index the list out of range.
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Updating old as well as new positions
                notifyItemChanged(selectedPosition);
                selectedPosition = this.getAdapterPosition();
                notifyItemChanged(selectedPosition);
                itemListener.onItemClick(listInventoryLocation.get(selectedPosition));
            }
        }
    }

}
