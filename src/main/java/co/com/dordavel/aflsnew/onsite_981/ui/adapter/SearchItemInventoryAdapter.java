/*
 * Lists inventory items in a RecyclerView, each row showing name, serial number, SKU and an
 * inventory date. A tap stores the row's position and asks for the previous and the tapped row to
 * be rebound. It then hands the ItemInventory to the ItemListener. Binding itself does not read
 * the stored position, so rows look the same whether selected or not.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.ItemInventory;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;

import java.util.ArrayList;

public class SearchItemInventoryAdapter extends RecyclerView.Adapter<SearchItemInventoryAdapter.ViewHolderInventory> {
    private ArrayList<ItemInventory> listInventoryItem;
    private ItemListener itemListener;
    /**
     * Position of the last tapped row, NO_POSITION until a tap is handled while a listener is set.
     */
    private int selectedPosition;

    public SearchItemInventoryAdapter(final ArrayList<ItemInventory> listInventoryItem, final ItemListener itemListener) {
        this.listInventoryItem = listInventoryItem;
        this.itemListener = itemListener;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public ViewHolderInventory onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_item_search_inventory, parent, false);
        return new ViewHolderInventory(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderInventory holder, final int position) {
        ItemInventory itemInventory = listInventoryItem.get(position);
        holder.txtName.setText(itemInventory.getName());
        holder.txtSnNumber.setText(itemInventory.getSerialNum());
        holder.txtSkuNumber.setText(itemInventory.getSku());
        // A null or empty date clears txtDate.
        if(itemInventory.getDateInventory() != null && !itemInventory.getDateInventory().isEmpty()) {
            holder.txtDate.setText(itemInventory.getDateInventory());
        } else {
            holder.txtDate.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return listInventoryItem.size();
    }

    /**
     * Public so the adapter can be typed on it; each holder is also its own row's click listener.
     */
    public class ViewHolderInventory extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtName;
        private TextView txtSnNumber;
        private TextView txtSkuNumber;
        private TextView txtDate;

        private ViewHolderInventory(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtName = itemView.findViewById(R.id.txtName);
            txtSnNumber = itemView.findViewById(R.id.txtSnNumber);
            txtSkuNumber = itemView.findViewById(R.id.txtSkuNumber);
            txtDate = itemView.findViewById(R.id.txtDateIn);
        }

        @Override
        public void onClick(final View v) {
            // Without a listener, taps are ignored and selectedPosition keeps its value.
            if (itemListener != null) {
                // A holder with no adapter position, for example during removal, cannot be mapped
                // to an item, so the tap is dropped.
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The old position is notified before it is overwritten and the new one after, so
                // both rows are rebound.
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                notifyItemChanged(selectedPosition);
                itemListener.onItemClick(listInventoryItem.get(selectedPosition));
            }
        }
    }
}
