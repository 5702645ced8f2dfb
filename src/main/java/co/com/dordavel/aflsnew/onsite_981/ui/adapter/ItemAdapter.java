/*
 * Shows a RecyclerView list of Item titles and forwards a tap on a row to an ItemListener, passing
 * the Item bound to that row. Each holder keeps the Item it was last bound to, so after recycling
 * a click reports the current item.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.util.Item;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>{

    private List<Item> listItem;
    private ItemListener mListener;

    public ItemAdapter(List<Item> listItem, ItemListener mListener) {
        this.listItem = listItem;
        this.mListener = mListener;
    }

    /**
     * Replaces the click listener; with null, taps on rows do nothing.
     */
    public void setListener(ItemListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(listItem.get(position));
    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public Item item;
        public TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder registers itself once as the click listener for the whole row.
            itemView.setOnClickListener(this);
            textView=itemView.findViewById(R.id.txt_title);
        }

        public void setData(Item item){
            // Replaced on every bind, because onClick reads this field to decide which Item to
            // report.
            this.item=item;
            this.textView.setText(item.getmTitle());
        }

        @Override
        public void onClick(View v) {
          if(mListener!=null){
              mListener.onItemClick(item);
          }
        }
    }
}
